/*
 * Robolectric tests that open channel "museum" in ARELViewActivity and check what it shows and
 * does. Server.start runs once for the class. Before each test, Server.cleanStorage runs, the
 * activity is set up from the intent ChannelOpenTest.open builds for NewChannelActivity, its
 * private mWebView is read by reflection, and the main looper is drained. The tests assert on
 * toasts, preference counters and JSON lists, started intents, the WebView's URLs and files on
 * storage.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaria.tianyan.main.ARELViewActivity;
import com.jalvaria.tianyan.main.LocationDemo;
import com.jalvaria.tianyan.main.MainActivity;
import com.jalvaria.tianyan.main.NewChannelActivity;
import com.metaio.cloud.plugin.view.WebViewActivity;
import com.metaio.sdk.jni.IMetaioSDKAndroid;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ARELViewActivityTest
{
	/**
	 * Kept after setup so that pinAmong can take the activity through stop and restart.
	 */
	private ActivityController<ARELViewActivity> controller;
	private ARELViewActivity arel;
	private WebView web;

	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Before
	public void openMuseum() throws Exception
	{
		Server.cleanStorage();
		controller = Robolectric.buildActivity(ARELViewActivity.class, ChannelOpenTest.open(NewChannelActivity.class, "museum"))
				.setup();
		arel = controller.get();
		web = ReflectionHelpers.getField(arel, "mWebView");
		// Runs the tasks posted to the main looper, so work queued during setup is done before any
		// test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs(String name)
	{
		return arel.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Opens the menu, then clicks the item at position, passing position as the id too. The tests
	 * use 0 refresh, 1 collect, 2 light, 3 photo, 4 camera side and 5 home channel.
	 */
	private void menu(int position)
	{
		arel.findViewById(R.id.newchannel_menu).performClick();
		ListView items = ReflectionHelpers.getField(arel, "listView");
		items.performItemClick(null, position, position);
	}

	private Camera camera()
	{
		return IMetaioSDKAndroid.getCamera(arel);
	}

	@Test
	public void showsTheChannelPageItsTitleAndVersion()
	{
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>博物馆</h2>"));
		// The page HTML arrives through loadDataWithBaseURL, and the last URL loaded passes
		// version "2.0" to the page.
		assertEquals("javascript:giveCurrentVersion('2.0')", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, arel.findViewById(R.id.ready_frame).getVisibility());
		assertTrue(arel.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertFalse(new File("/sdcard/tianyan/museum/museum.xml").exists() || new File("/sdcard/tianyan/museum/home.html").exists());
		TextView title = arel.findViewById(R.id.newchannel_title_title);
		assertEquals("频道", title.getText());
		// The title stays "频道" until the page reports one; "channelName博物馆" shows as "博物馆",
		// without the prefix.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "channelName博物馆");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("博物馆", title.getText());
	}

	@Test
	public void menuCollectsLightsPhotographsSwitchesCameraSetsHomeAndRefreshes()
	{
		// Collects twice: the first press puts museum at the front of the JSON list and sets the
		// count to 1, and the second only shows a toast.
		menu(1);
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs("collectCode").getInt("collectCode", 0));
		assertTrue(prefs("collect_channel").getString("collect_channel", "").startsWith("[\"museum\""));
		menu(1);
		assertEquals("该频道已被收藏", ShadowToast.getTextOfLatestToast());

		menu(2);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
		menu(2);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());

		menu(3);
		// The photo is taken once autofocus reports back, and its file appears in
		// sdcard/DCIM/TianYan after the looper runs.
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File("sdcard/DCIM/TianYan").list().length > 0);

		menu(4);
		assertEquals("javascript:arel.Scene.startCamera(arel.Camera.FACE_FRONT)", shadowOf(web).getLastLoadedUrl());
		menu(4);
		assertEquals("javascript:arel.Scene.startCamera(arel.Camera.FACE_BACK)", shadowOf(web).getLastLoadedUrl());

		menu(5);
		assertEquals("设置为主页频道", ShadowToast.getTextOfLatestToast());
		// Setting home writes SwitchCode 0 together with the channel id; a second press only shows
		// a toast.
		assertEquals(0, prefs("SwitchCode").getInt("SwitchCode", 1));
		assertEquals("museum", prefs("SwitchCode").getString("mChannel", ""));
		menu(5);
		assertEquals("当前频道已是主页频道", ShadowToast.getTextOfLatestToast());

		menu(0);
		// Refresh starts NewChannelActivity for the same id and finishes this screen.
		Intent refresh = shadowOf(arel).getNextStartedActivity();
		assertEquals(NewChannelActivity.class.getName(), refresh.getComponent().getClassName());
		assertEquals("museum", refresh.getStringExtra(".CHANNELID"));
		assertTrue(arel.isFinishing());
	}

	@Test
	public void pinSharesAScreenshotStopsAudioWhenTheScreenGoesOffAndGoesBack()
	{
		arel.findViewById(R.id.newchannel_top).performClick();
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs("TopCode").getInt("TopCode", 0));
		assertTrue(prefs("Top_channel").getString("Top_channel", "").startsWith("[\"museum\""));
		// Pinning also puts museum first in the collected list.
		assertTrue(prefs("collect_channel").getString("collect_channel", "").startsWith("[\"museum\""));
		arel.findViewById(R.id.newchannel_top).performClick();
		assertEquals("该频道已被置顶", ShadowToast.getTextOfLatestToast());

		arel.findViewById(R.id.newchannel_share).performClick();
		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		// Sharing also waits for autofocus; the started intent is a chooser that holds the
		// ACTION_SEND intent in EXTRA_INTENT.
		Intent share = shadowOf(arel).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String shot = share.getParcelableExtra(Intent.EXTRA_STREAM).toString();
		shadowOf(Looper.getMainLooper()).idle();
		// The stream Uri points at a screenshot file, which is non-empty once the main looper has
		// run.
		assertTrue(new File(android.net.Uri.parse(shot).getPath()).length() > 0);

		arel.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		// A screen-off broadcast makes the page run stopAudio().
		assertEquals("javascript:stopAudio()", shadowOf(web).getLastLoadedUrl());

		prefs("SwitchCode").edit().putBoolean("HomeChannel", true).commit();
		arel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(arel).getNextStartedActivity().getComponent().getClassName());
		assertTrue(arel.isFinishing());
	}

	@Test
	public void pinAndCollectionsHaveTheirLimits() throws Exception
	{
		// a collected channel counts once when it is pinned
		menu(1);
		arel.findViewById(R.id.newchannel_top).performClick();
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs("TopCode").getInt("TopCode", 0));

		// The counter alone decides the pin limit: TopCode 3 with an empty list is refused, and
		// nothing is written.
		prefs("TopCode").edit().putInt("TopCode", 3).commit();
		prefs("Top_channel").edit().clear().commit();
		arel.findViewById(R.id.newchannel_top).performClick();
		assertEquals("超出置顶上限", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs("Top_channel").contains("Top_channel"));
		prefs("collect_channel").edit().clear().commit();
		// In the same way, collectCode 10 reaches the collect limit even with the list cleared.
		prefs("collectCode").edit().putInt("collectCode", 10).commit();
		menu(1);
		assertEquals("超出收藏上限！", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs("collect_channel").contains("collect_channel"));

		// with ten collected channels a pin needs the channel among them, and the count stays ten
		String[] ten = { "c0", "c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9" };
		prefs("TopCode").edit().putInt("TopCode", 0).commit();
		// c0 to c9 fill all ten places without museum, so the pin would need an eleventh place and
		// is refused.
		pinAmong(ten);
		assertEquals("超出收藏上限！", ShadowToast.getTextOfLatestToast());
		assertEquals(10, prefs("collectCode").getInt("collectCode", 0));
		ten[4] = "museum";
		pinAmong(ten);
		assertEquals("置顶成功", ShadowToast.getTextOfLatestToast());
		// With museum at index 4 of the collected list, the pin succeeds and Top_channel also
		// holds museum at index 4.
		assertEquals("museum", new JSONArray(prefs("Top_channel").getString("Top_channel", "")).getString(4));
	}

	/** Comes back to the channel with these collected channels, then pins it. */
	private void pinAmong(String[] collected) throws Exception
	{
		prefs("collect_channel").edit().putString("collect_channel", new JSONArray(Arrays.asList(collected)).toString()).commit();
		// The round trip through stop, restart and resume brings the activity back after the list
		// is written, as when a user returns to the channel.
		controller.pause().stop().restart().start().resume();
		arel.findViewById(R.id.newchannel_top).performClick();
	}

	@Test
	public void pageBridgeOpensChannelsRoutesVideosAndSites() throws Exception
	{
		// EDITOR is the JavaScript interface the page calls; the test gets only an Object, so it
		// finds the methods by reflection.
		Object editor = shadowOf(web).getJavascriptInterface("EDITOR");
		Method sendRoute = editor.getClass().getMethod("sendRoute", String.class);
		sendRoute.invoke(editor, "{\"longtitude\":\"116.397\",\"latitude\":\"39.909\"}");
		Intent route = shadowOf(arel).getNextStartedActivity();
		assertEquals(LocationDemo.class.getName(), route.getComponent().getClassName());
		// sendRoute's string fields become double extras, so latitude "39.909" arrives as 39.909.
		assertEquals(39.909, route.getDoubleExtra("latitude", 0), 1e-9);

		Method video = editor.getClass().getMethod("playOnlineVideo", String.class);
		video.invoke(editor, "https://www.app-service.example/media/tour.mp4");
		Intent player = shadowOf(arel).getNextStartedActivity();
		// A URL ending in .mp4 opens a player with type video/mp4, while one without an extension,
		// such as .../guide, opens WebViewActivity.
		assertEquals("video/mp4", player.getType());
		video.invoke(editor, "https://www.app-service.example/tyjk/get/guide");
		assertEquals(WebViewActivity.class.getName(), shadowOf(arel).getNextStartedActivity().getComponent().getClassName());
		editor.getClass().getMethod("openWebsite", String.class).invoke(editor, "https://www.app-vendor.example");
		Intent site = shadowOf(arel).getNextStartedActivity();
		// openWebsite passes the address under the package name plus ".URL".
		assertEquals("https://www.app-vendor.example", site.getStringExtra(arel.getPackageName() + ".URL"));

		editor.getClass().getMethod("sendChannel", String.class).invoke(editor, "12");
		Intent channel = shadowOf(arel).getNextStartedActivity();
		assertEquals(NewChannelActivity.class.getName(), channel.getComponent().getClassName());
		// sendChannel turns "12" into an int extra, not a String, and finishes this screen.
		assertEquals(12, channel.getIntExtra(".CHANNELID", 0));
		assertTrue(arel.isFinishing());
	}
}
