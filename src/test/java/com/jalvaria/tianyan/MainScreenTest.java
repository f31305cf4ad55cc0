/*
 * Tests MainActivity: the channel list built from a config into a ThreeLevelExpandableAdapter, the
 * channels each level opens, folder heights, the cached config used offline, pinned channels,
 * drawer entries, the update dialog and the back key. Server.start runs once for the class, and
 * Server.cleanStorage runs before each test. launch() builds the activity and waits until the list
 * has an adapter, because that arrives after the config does. nextStarted() turns the latest
 * started intent into one line of the screen's simple name, channel id and, if given, URL, so a
 * check is a single string comparison.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaria.tianyan.adapter.ThreeLevelExpandableAdapter;
import com.jalvaria.tianyan.main.MainActivity;
import com.jalvaria.tianyan.menu.AboutActivity;
import com.jalvaria.tianyan.menu.CollectionActivity;
import com.jalvaria.tianyan.menu.SettingActivity;
import com.jalvaria.tianyan.menu.SuggestActivity;
import com.jalvaria.tianyan.model.Level1;
import com.jalvaria.tianyan.model.Level2;
import com.jalvaria.tianyan.model.Level3;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	private MainActivity main;
	private ExpandableListView list;

	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Before
	public void storage()
	{
		Server.cleanStorage();
	}

	private ThreeLevelExpandableAdapter adapter()
	{
		return (ThreeLevelExpandableAdapter) list.getExpandableListAdapter();
	}

	private void launch() throws InterruptedException
	{
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = main.findViewById(R.id.list);
		// The adapter is set only after the config has been handled, so this polls until it is
		// there.
		Server.await("the channel list", () -> list.getExpandableListAdapter() != null);
	}

	private String nextStarted()
	{
		Intent intent = shadowOf(main).getNextStartedActivity();
		String screen = intent.getComponent().getClassName();
		// For example "NewChannelActivity2 1001", or "WebViewActivity null" followed by the page
		// address. The channel extra key is bare, while the URL key is prefixed with the package
		// name.
		return screen.substring(screen.lastIndexOf('.') + 1) + " " + intent.getStringExtra(".CHANNELID")
				+ (intent.hasExtra(getPackageName() + ".URL") ? " " + intent.getStringExtra(getPackageName() + ".URL") : "");
	}

	private static String getPackageName()
	{
		return RuntimeEnvironment.getApplication().getPackageName();
	}

	private String groupTitle(int position)
	{
		return ((Level1) adapter().getGroup(position)).getTitle();
	}

	@Test
	public void configFillsTheScreenAndEachLevelOpensItsChannel() throws Exception
	{
		launch();
		// With Robolectric's default network the activity warns that a data network, not WiFi, is
		// in use.
		assertEquals("当前为数据网络，建议更换为WIFI网络", ShadowToast.getTextOfLatestToast());
		assertTrue(((TextView) main.findViewById(R.id.json_introduction)).getText().toString().startsWith("天眼"));
		// "新版频道" asks for a newer app and is left out; the folder after it still gets its own entries
		assertEquals(3, adapter().getGroupCount());
		assertEquals("星空 城市 博物馆", groupTitle(0) + " " + groupTitle(1) + " " + groupTitle(2));
		// Group 1 holds both a channel (ty1003 at child 0) and a folder (child 1), whose first
		// third-level entry is street.
		assertEquals("ty1003", ((Level2) adapter().getChild(1, 0)).getChannel());
		assertEquals("street", ((Level3) adapter().getGrandChild(1, 1, 0)).getChannel());

		// Ids with the ty prefix open NewChannelActivity2 with the prefix removed; other ids open
		// NewChannelActivity unchanged.
		adapter().getGroupView(0, false, null, list).findViewById(R.id.group_fl_click).performClick();
		assertEquals("NewChannelActivity2 1001", nextStarted());
		adapter().getGroupView(2, false, null, list).findViewById(R.id.group_fl_click).performClick();
		assertEquals("NewChannelActivity museum", nextStarted());
		((ViewGroup) adapter().getChildView(1, 0, false, null, list)).getChildAt(0).findViewById(R.id.second_fl_click)
				.performClick();
		assertEquals("NewChannelActivity2 1003", nextStarted());

		// a second-level folder opens to its third level on a tap; drawing those rows opens nothing
		((ViewGroup) adapter().getChildView(1, 1, false, null, list)).getChildAt(0).performClick();
		// After the tap, the same child view comes back with the folder row plus its two
		// third-level rows, three children in all.
		ViewGroup rows = (ViewGroup) adapter().getChildView(1, 1, false, null, list);
		assertEquals(3, rows.getChildCount());
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals("步行街", ((TextView) rows.getChildAt(1).findViewById(R.id.three_title)).getText());
		rows.getChildAt(1).performClick();
		assertEquals("NewChannelActivity street", nextStarted());
		rows.getChildAt(2).performClick();
		assertEquals("NewChannelActivity2 1001", nextStarted());
	}

	@Test
	public void foldersMakeRoomForTheirRowsWhichKeepTheirTexts() throws Exception
	{
		launch();
		// The activity sets the list's height itself. It grows when a group opens and grows again
		// for a third level, and closing group 1 restores the exact closed height.
		int closed = list.getLayoutParams().height;
		list.expandGroup(1);
		int opened = list.getLayoutParams().height;
		assertTrue(opened > closed);
		// a channel row hides its arrow; its title and message still get the row's width
		View row = ((ViewGroup) adapter().getChildView(1, 0, false, null, list)).getChildAt(0);
		// Width exactly 480. A spec of 0 is UNSPECIFIED, so the row picks its own height.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		assertEquals(View.GONE, row.findViewById(R.id.second_arrow).getVisibility());
		assertTrue(row.findViewById(R.id.second_title).getWidth() > 100);
		assertTrue(row.findViewById(R.id.second_message).getWidth() > 100);

		((ViewGroup) adapter().getChildView(1, 1, false, null, list)).getChildAt(0).performClick();
		assertTrue(list.getLayoutParams().height > opened);
		list.collapseGroup(1);
		assertEquals(closed, list.getLayoutParams().height);
	}

	@Test
	public void withoutNetworkTheCachedConfigIsUsed() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// No active network makes the activity fall back to the config cached under "config" in
		// Request, which isRequest marks as present.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.getSharedPreferences("Request", Context.MODE_PRIVATE).edit().putBoolean("isRequest", true).putString("config",
				"{\"information\":{\"summary\":\"缓存\",\"contentUrl\":\"u\",\"version\":\"2.0\",\"picture\":\"p\"},"
						+ "\"channelList\":[{\"title\":\"旧频道\",\"description\":\"d\",\"icon\":\"default_icon\","
						+ "\"version\":\"1.0\",\"channel\":\"ty7\"},{\"title\":\"短号\",\"description\":\"d\","
						+ "\"icon\":\"default_icon\",\"version\":\"1.0\",\"channel\":\"5\"}]}").commit();
		launch();
		assertEquals(2, adapter().getGroupCount());
		assertEquals("旧频道", groupTitle(0));
		assertEquals("缓存", ((TextView) main.findViewById(R.id.json_introduction)).getText());
		// a one-character channel id opens like any other
		adapter().getGroupView(1, false, null, list).findViewById(R.id.group_fl_click).performClick();
		// "5" has no ty prefix, so it goes to NewChannelActivity like a named channel.
		assertEquals("NewChannelActivity 5", nextStarted());
	}

	@Test
	public void pinnedChannelsStandFirst() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		for (String[] pin : new String[][] { { "Top_title", "博物馆" }, { "Top_msg", "m" }, { "Top_url", "default_icon" },
				{ "Top_channel", "museum" } })
		{
			// Mode 0 is MODE_PRIVATE. Each Top_ array holds one pin, for museum.
			app.getSharedPreferences(pin[0], 0).edit().putString(pin[0], "[\"" + pin[1] + "\"]").commit();
		}
		launch();
		// The pinned entry may move to the top after the adapter is first set, so the test waits
		// for group 0 to report isTop.
		Server.await("the pinned channel first", () -> ((Level1) adapter().getGroup(0)).isTop());
		assertEquals("博物馆 星空 城市", groupTitle(0) + " " + groupTitle(1) + " " + groupTitle(2));
		View row = adapter().getGroupView(0, false, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.group_top_tv).getVisibility());
		assertEquals("顶", ((TextView) row.findViewById(R.id.group_top_tv)).getText());
	}

	@Test
	public void drawerEntries() throws Exception
	{
		launch();
		ListView drawer = main.findViewById(R.id.left_drawer);
		// The drawer's background is fully opaque (255) and the image_alpha overlay is partly
		// transparent (150).
		assertEquals(255, drawer.getBackground().getAlpha());
		assertEquals(150, main.findViewById(R.id.image_alpha).getBackground().getAlpha());
		// Positions 0, 1, 4 and 6 open these screens in order. Position 3 and the guide image open
		// WebViewActivity, position 5 checks the version, and position 2 clears stored data.
		int[] screens = { 0, 1, 4, 6 };
		Class<?>[] expected = { CollectionActivity.class, SettingActivity.class, SuggestActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++)
		{
			drawer.performItemClick(null, screens[i], screens[i]);
			assertEquals(expected[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		drawer.performItemClick(null, 3, 3);
		assertEquals("WebViewActivity null https://www.app-service.example/tyjk/get/faq", nextStarted());
		main.findViewById(R.id.image_guide).performClick();
		assertEquals("WebViewActivity null https://www.app-service.example/tyjk/get/guide", nextStarted());

		drawer.performItemClick(null, 5, 5);
		// The version check answers through a toast after the network reply, hence the wait.
		Server.await("the version answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Files are planted in both download folders, in the cache directory and in the down
		// preferences. Clearing must remove the folders themselves, the cache file and the key.
		File channel = new File("/sdcard/tianyan/museum/museum.xml");
		channel.getParentFile().mkdirs();
		assertTrue(channel.createNewFile());
		File zip = new File("/sdcard/tydown/1001.zip");
		zip.getParentFile().mkdirs();
		assertTrue(zip.createNewFile());
		File cached = new File(main.getCacheDir(), "cached.png");
		assertTrue(cached.createNewFile());
		main.getSharedPreferences("down", Context.MODE_PRIVATE).edit().putString("1001", "Sun, 13 Dec 2026 03:37:25 GMT").commit();
		drawer.performItemClick(null, 2, 2);
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertFalse(new File("/sdcard/tianyan").exists() || new File("/sdcard/tydown").exists() || cached.exists());
		assertFalse(main.getSharedPreferences("down", Context.MODE_PRIVATE).contains("1001"));
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception
	{
		// A lower installed version than the 2.0 in the config makes the activity offer the
		// update.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(getPackageName()).versionName = "1.9";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Server.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted, which starts the ACTION_VIEW intent for the
		// download.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://www.app-vendor.example/download/tianyan-2.0.apk", download.getDataString());
	}

	@Test
	public void aFirstBackPressAsksForASecond() throws Exception
	{
		launch();
		// One press only shows the toast asking for a second press, and the activity does not
		// finish.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
