package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalvaria.tianyan.main.MainActivity;
import com.jalvaria.tianyan.main.NewChannelActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.main.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private static SharedPreferences prefs(String name)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static Intent startAfterSplash()
	{
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartClearsSavedSettingsThenOpensTheMainScreen()
	{
		prefs("SwitchCode").edit().putInt("SwitchCode", 0).putString("mChannel", "ty1001").commit();
		prefs("collect_channel").edit().putString("collect_channel", "[\"museum\"]").commit();

		assertEquals(MainActivity.class.getName(), startAfterSplash().getComponent().getClassName());
		assertEquals(1, prefs("SwitchCode").getInt("SwitchCode", 1));
		assertFalse(prefs("collect_channel").contains("collect_channel"));
		assertFalse(prefs("first_pref").getBoolean("isFirstIn", true));
	}

	@Test
	public void homeChannelSwitchOpensThatChannel()
	{
		prefs("first_pref").edit().putBoolean("isFirstIn", false).commit();
		prefs("SwitchCode").edit().putInt("SwitchCode", 0).putString("mChannel", "ty1001").putString("SwitchTitle", "星空")
				.commit();
		Intent ty = startAfterSplash();
		assertEquals(NewChannelActivity2.class.getName(), ty.getComponent().getClassName());
		assertEquals("1001", ty.getStringExtra(".CHANNELID"));
		assertEquals("星空", ty.getStringExtra(".TITLE"));
		assertTrue(prefs("SwitchCode").getBoolean("HomeChannel", false));

		prefs("SwitchCode").edit().putString("mChannel", "museum").commit();
		Intent other = startAfterSplash();
		assertEquals(NewChannelActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("museum", other.getStringExtra(".CHANNELID"));

		prefs("SwitchCode").edit().putInt("SwitchCode", 1).commit();
		assertEquals(MainActivity.class.getName(), startAfterSplash().getComponent().getClassName());
	}
}
