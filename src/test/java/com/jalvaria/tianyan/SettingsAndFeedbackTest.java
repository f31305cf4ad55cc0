/*
 * Checks the settings screen's home-channel switch and the feedback screen. The first test writes
 * the SwitchCode preferences directly between clicks to see which screen textView1 opens for each
 * form of mChannel and for each switch state. The second posts feedback through the server and
 * reads the server's feedback.txt to see what arrived, then checks that empty text sends nothing.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.jalvaria.tianyan.main.NewChannelActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.menu.SettingActivity;
import com.jalvaria.tianyan.menu.SuggestActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndFeedbackTest
{
	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Test
	public void homeChannelSwitchAndOpeningTheHomeChannel()
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SwitchCode", Context.MODE_PRIVATE);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.textView1).performClick();
		// With no channel saved, the click only shows this toast.
		assertEquals("当前未设置主页频道", ShadowToast.getTextOfLatestToast());

		settings.findViewById(R.id.setting_swt).performClick();
		// The first switch click stores 0; the default of 1 makes the check fail if nothing was
		// written.
		assertEquals(0, prefs.getInt("SwitchCode", 1));
		prefs.edit().putString("mChannel", "ty1003").putString("SwitchTitle", "老街").commit();
		// A "ty" id opens NewChannelActivity2 with the prefix stripped ("ty1003" gives "1003") and
		// SwitchTitle as the title.
		settings.findViewById(R.id.textView1).performClick();
		Intent ty = shadowOf(settings).getNextStartedActivity();
		assertEquals(NewChannelActivity2.class.getName(), ty.getComponent().getClassName());
		assertEquals("1003", ty.getStringExtra(".CHANNELID"));
		assertEquals("老街", ty.getStringExtra(".TITLE"));
		// Any other id opens NewChannelActivity.
		prefs.edit().putString("mChannel", "museum").commit();
		settings.findViewById(R.id.textView1).performClick();
		assertEquals(NewChannelActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		prefs.edit().putString("mChannel", "7").commit();
		settings.findViewById(R.id.textView1).performClick();
		// An id without the "ty" prefix is passed on unchanged.
		assertEquals("7", shadowOf(settings).getNextStartedActivity().getStringExtra(".CHANNELID"));

		// A second click turns the switch back to 1, after which textView1 starts nothing even
		// though mChannel is still saved.
		settings.findViewById(R.id.setting_swt).performClick();
		assertEquals(1, prefs.getInt("SwitchCode", 0));
		settings.findViewById(R.id.textView1).performClick();
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSentWithTheVersionAndEmptyTextKeepsTheScreenOpen() throws Exception
	{
		SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		((EditText) suggest.findViewById(R.id.suggest_et)).setText("  频道很好看  ");
		suggest.findViewById(R.id.suggest_title_submit).performClick();
		// The screen finishes only after the server's answer arrives, and the thanks toast comes
		// from that answer's describe text.
		Server.await("the server's answer", suggest::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"));
		// The server appends one line per feedback: the version parameter, a tab, then the
		// content; so this line shows version 20 and the text with its outer spaces trimmed.
		assertTrue(Files.readAllLines(Paths.get("target/server-store/feedback.txt"), StandardCharsets.UTF_8)
				.contains("20\t频道很好看"));

		SuggestActivity empty = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		// Cleared so that shownToastCount counts only what the empty submit shows.
		ShadowToast.reset();
		empty.findViewById(R.id.suggest_title_submit).performClick();
		// Waits long enough for a request to come back, if one had been sent, before running its
		// callbacks and checking that the screen stayed open and silent.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(empty.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
