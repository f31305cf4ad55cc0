/*
 * Robolectric tests for the ChannelView activity, opened on channel 7, covering its layout, camera
 * focus, menu actions, pinning, sharing, the back key and the page's JavaScript bridge. Before
 * each test, openChannel offers the shared camera auto and continuous-picture focus, builds the
 * activity through setup, and drains the main looper. It then reads the private GUI and web views
 * by reflection. Tests act through clicks, menu item clicks and reflective calls on the bridge
 * object. They check results in toasts, shared preferences, private fields and the intents the
 * activity started. The focus-mode checks only work because the camera's modes are set before the
 * activity is built.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaria.tianyan.main.ChannelView;
import com.jalvaria.tianyan.main.LocationDemo;
import com.jalvaria.tianyan.main.NewChannelActivity;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelViewTest
{
	/**
	 * Kept so a test can drive further lifecycle steps (pause, stop, restart, destroy) after setup
	 * has brought the activity to resumed.
	 */
	private ActivityController<ChannelView> controller;
	private ChannelView channel;
	private View gui;
	private WebView web;

	@Before
	public void openChannel()
	{
		// Must come before open(): the check that the activity switched to continuous-picture
		// focus can only pass because that mode is offered here.
		focusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		controller = open();
		channel = controller.get();
		// Runs the tasks the activity posted while starting, so the views, the web page and the
		// camera state checked later are in place.
		shadowOf(Looper.getMainLooper()).idle();
		// Private fields read by name, so renaming them in ChannelView breaks these tests when
		// they run, not when they compile.
		gui = ReflectionHelpers.getField(channel, "mGUIView");
		web = ReflectionHelpers.getField(channel, "mWebView");
	}

	private static ActivityController<ChannelView> open()
	{
		// The extras give channel id 7 as an int, plus title, message and icon name; setup takes
		// the activity through create, start and resume.
		return Robolectric.buildActivity(ChannelView.class,
				new Intent(RuntimeEnvironment.getApplication(), ChannelView.class).putExtra(".CHANNELID", 7)
						.putExtra(".TITLE", "云频道").putExtra(".MESSAGE", "m").putExtra(".URL", "default_icon"))
				.setup();
	}

	/** What the camera offers; it starts in auto focus. */
	private static void focusModes(String... modes)
	{
		// Called with no activity. The tests rely on this being the same camera that camera()
		// later returns for the channel, because parameters set here show up there.
		Camera camera = IMetaioSDKAndroid.getCamera(null);
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFocusModes(modes);
		// Starting in auto focus means a continuous-picture mode seen later can only have been set
		// by the activity.
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);
	}

	private Camera camera()
	{
		return IMetaioSDKAndroid.getCamera(channel);
	}

	@Test
	public void aCameraWithoutContinuousFocusKeepsItsOwn()
	{
		// The first activity is torn down so a second one can be opened with only auto focus
		// offered.
		controller.pause().stop().destroy();
		focusModes(Camera.Parameters.FOCUS_MODE_AUTO);
		open();
		shadowOf(Looper.getMainLooper()).idle();
		// With continuous-picture not offered, the activity leaves the camera in the auto mode set
		// by focusModes.
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera().getParameters().getFocusMode());
	}

	@Test
	public void loadsTheChannelThenItsMenuPinShareAndBackWork()
	{
		assertEquals(View.GONE, gui.findViewById(R.id.channel_frame).getVisibility());
		assertEquals("云频道", ((TextView) gui.findViewById(R.id.channel_title_title)).getText());
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera().getParameters().getFocusMode());
		// After loading, the activity sends the page a javascript: URL that calls
		// giveCurrentVersion, and this is the last URL the web view loaded.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:giveCurrentVersion("));

		gui.findViewById(R.id.channel_menu).performClick();
		ListView items = ReflectionHelpers.getField(channel, "listView");
		// Menu position 1 collects the channel: a toast confirms it and the collect_channel JSON
		// array now starts with "7". Position 5 then stores the id under mChannel in SwitchCode.
		items.performItemClick(null, 1, 1);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(channel.getSharedPreferences("collect_channel", Context.MODE_PRIVATE).getString("collect_channel", "").startsWith("[\"7\""));
		items.performItemClick(null, 5, 5);
		assertEquals("7", channel.getSharedPreferences("SwitchCode", Context.MODE_PRIVATE).getString("mChannel", ""));

		gui.findViewById(R.id.channel_top).performClick();
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		assertTrue(channel.getSharedPreferences("Top_channel", Context.MODE_PRIVATE).getString("Top_channel", "").startsWith("[\"7\""));

		gui.findViewById(R.id.channel_share).performClick();
		// Sharing waits for autofocus. Firing the callback with success lets the activity take the
		// shot and start a chooser, whose EXTRA_INTENT holds the share intent with the picture's
		// URI.
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		Intent share = shadowOf(channel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shot = android.net.Uri.parse(share.getParcelableExtra(Intent.EXTRA_STREAM).toString()).getPath();
		// Lets pending main-looper work finish before the file size is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(shot).length() > 0);

		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(channel.isFinishing());
	}

	@Test
	public void comesBackAfterAStopWithItsTitleAndMenu()
	{
		// A full stop-and-return cycle; the title, the attached GUI, the web view's parent and the
		// collect action must all survive it.
		controller.pause().stop().restart().start().resume();
		assertEquals("云频道", ((TextView) gui.findViewById(R.id.channel_title_title)).getText());
		assertTrue(gui.isAttachedToWindow() && web.getParent() != null);
		gui.findViewById(R.id.channel_menu).performClick();
		ListView items = ReflectionHelpers.getField(channel, "listView");
		items.performItemClick(null, 1, 1);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(channel.getSharedPreferences("collect_channel", Context.MODE_PRIVATE).getString("collect_channel", "").startsWith("[\"7\""));
	}

	@Test
	public void aCollectedChannelPinsOnceThenTwoMoreFitAndAFourthIsRefused() throws Exception
	{
		Object editor = shadowOf(web).getJavascriptInterface("EDITOR");
		gui.findViewById(R.id.channel_menu).performClick();
		((ListView) ReflectionHelpers.getField(channel, "listView")).performItemClick(null, 1, 1);
		// Each pin is followed by sendChannel to the next id, so the three pins go to 7, 8 and 9.
		// Channel 10 would then be the fourth pin and is refused.
		for (String next : new String[] { "8", "9", "10" })
		{
			gui.findViewById(R.id.channel_top).performClick();
			assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
			// The bridge object is only reachable as the one registered under the name EDITOR, so
			// its method is looked up by reflection.
			editor.getClass().getMethod("sendChannel", String.class).invoke(editor, next);
		}
		// TopCode counts the pins: 3 after three successful ones.
		assertEquals(3, channel.getSharedPreferences("TopCode", Context.MODE_PRIVATE).getInt("TopCode", 0));
		assertTrue(channel.getSharedPreferences("Top_channel", Context.MODE_PRIVATE).getString("Top_channel", "").startsWith("[\"7\",\"8\",\"9\""));
		gui.findViewById(R.id.channel_top).performClick();
		assertEquals("超出置顶上限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageBridgeSwitchesCloudChannelsOrOpensOthers() throws Exception
	{
		ShadowToast.reset();
		Object editor = shadowOf(web).getJavascriptInterface("EDITOR");
		// A numeric id switches this same activity to channel 8. A non-numeric one ("museum")
		// starts NewChannelActivity with the id as a string extra.
		editor.getClass().getMethod("sendChannel", String.class).invoke(editor, "8");
		assertEquals(8, (int) ReflectionHelpers.getField(channel, "channelID"));
		editor.getClass().getMethod("sendChannel", String.class).invoke(editor, "museum");
		Intent other = shadowOf(channel).getNextStartedActivity();
		assertEquals(NewChannelActivity.class.getName(), other.getComponent().getClassName());
		assertEquals("museum", other.getStringExtra(".CHANNELID"));
		// A route JSON with longtitude and latitude (keys spelled as the app reads them) starts
		// LocationDemo.
		editor.getClass().getMethod("sendRoute", String.class).invoke(editor, "{\"longtitude\":\"1.5\",\"latitude\":\"2.5\"}");
		assertEquals(LocationDemo.class.getName(), shadowOf(channel).getNextStartedActivity().getComponent().getClassName());
	}
}
