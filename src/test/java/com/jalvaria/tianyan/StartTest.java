/*
 * Tests the start routing of SplashActivity and how the screens react when the AR libraries fail
 * to load. The splash waits 3 seconds and then opens the main screen, or, when SwitchCode is 0,
 * the saved home channel; on the first start it clears saved settings first. The subclasses
 * override loadNativeLibs to throw UnsatisfiedLinkError, and each such screen must show an error
 * dialog and finish once its button is pressed.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.jalvaria.tianyan.main.ChannelView;
import com.jalvaria.tianyan.main.MainActivity;
import com.jalvaria.tianyan.main.NewChannelActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.main.SplashActivity;
import com.jalvaria.tianyan.menu.SettingActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private static SharedPreferences prefs(String name)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Advances the main looper's clock by 2900 ms and checks nothing has started, then 100 ms
	 * more, so the start must happen at 3000 ms and not before.
	 */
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
		// Settings a first start must clear.
		prefs("SwitchCode").edit().putInt("SwitchCode", 0).putString("mChannel", "ty1001").commit();
		prefs("collect_channel").edit().putString("collect_channel", "[\"museum\"]").commit();

		assertEquals(MainActivity.class.getName(), startAfterSplash().getComponent().getClassName());
		// The default here is also 1, so this passes whether SwitchCode was reset to 1 or removed.
		assertEquals(1, prefs("SwitchCode").getInt("SwitchCode", 1));
		assertFalse(prefs("collect_channel").contains("collect_channel"));
		// isFirstIn is stored as false, so later starts skip the clearing.
		assertFalse(prefs("first_pref").getBoolean("isFirstIn", true));
	}

	@Test
	public void homeChannelSwitchOpensThatChannel()
	{
		// Marks the start as not the first, so the saved switch and channel survive.
		prefs("first_pref").edit().putBoolean("isFirstIn", false).commit();
		prefs("SwitchCode").edit().putInt("SwitchCode", 0).putString("mChannel", "ty1001").putString("SwitchTitle", "星空")
				.commit();
		Intent ty = startAfterSplash();
		assertEquals(NewChannelActivity2.class.getName(), ty.getComponent().getClassName());
		assertEquals("1001", ty.getStringExtra(".CHANNELID"));
		assertEquals("星空", ty.getStringExtra(".TITLE"));
		// HomeChannel is recorded as true when the splash opens the home channel.
		assertTrue(prefs("SwitchCode").getBoolean("HomeChannel", false));

		// An id without "ty" goes to NewChannelActivity unchanged.
		prefs("SwitchCode").edit().putString("mChannel", "museum").commit();
		Intent other = startAfterSplash();
		assertEquals(NewChannelActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("museum", other.getStringExtra(".CHANNELID"));

		// Switching to 1 turns the home channel off, so the main screen opens.
		prefs("SwitchCode").edit().putInt("SwitchCode", 1).commit();
		assertEquals(MainActivity.class.getName(), startAfterSplash().getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheDelayOpensNothing()
	{
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Leaving and destroying the splash during the delay must drop its pending start: idling
		// the full 3000 ms then starts nothing.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
	}

	/** The screens that load the AR libraries, on a device where they are missing. */
	public static class SplashWithoutLibs extends SplashActivity
	{
		@Override
		protected void loadNativeLibs()
		{
			// The error System.loadLibrary gives when a library cannot be found.
			throw new UnsatisfiedLinkError("no AR libraries");
		}
	}

	public static class MainWithoutLibs extends MainActivity
	{
		@Override
		protected void loadNativeLibs()
		{
			throw new UnsatisfiedLinkError("no AR libraries");
		}
	}

	public static class SettingsWithoutLibs extends SettingActivity
	{
		@Override
		protected void loadNativeLibs()
		{
			throw new UnsatisfiedLinkError("no AR libraries");
		}
	}

	public static class ChannelWithoutLibs extends ChannelView
	{
		@Override
		protected void loadNativeLibs()
		{
			throw new UnsatisfiedLinkError("no AR libraries");
		}
	}

	@Test
	public void withoutTheArLibrariesEachScreenSaysSoAndCloses()
	{
		// Four screens, each built fresh in turn.
		for (Class<? extends Activity> screen : Arrays.asList(SplashWithoutLibs.class, MainWithoutLibs.class,
				SettingsWithoutLibs.class, ChannelWithoutLibs.class))
		{
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Gives the dialog shown last, which in each pass is the one the screen just built.
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("无法加载AR组件，天眼不能在这台设备上运行。", shadowOf(error).getMessage());
			// Pressing the positive button and idling the looper lets the click handler finish the
			// screen.
			error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
	}
}
