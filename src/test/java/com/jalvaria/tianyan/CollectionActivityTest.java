/*
 * Tests CollectionActivity's list of collected channels. The list is kept as parallel JSON arrays
 * in shared preferences, each stored under a key equal to its file name, with counts under
 * collectCode and TopCode. Before each test, three collected channels are saved with the third one
 * pinned, and the activity is built. Tests press the pin, delete and open controls on rows taken
 * straight from the adapter. They then check the stored arrays and counts, the confirm and cancel
 * buttons of the delete dialog, and the intents started.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaria.tianyan.main.NewChannelActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.menu.CollectionActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest
{
	private CollectionActivity screen;
	private ListView list;

	private static SharedPreferences prefs(String name)
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Writes the values as one JSON array string under a key named like the preferences file,
	 * which is how the activity reads them back.
	 */
	private static void save(String name, String... values)
	{
		prefs(name).edit().putString(name, new JSONArray(java.util.Arrays.asList(values)).toString()).commit();
	}

	/** Three collected channels; the third ("street") is pinned. */
	@Before
	public void collected()
	{
		prefs("collectCode").edit().putInt("collectCode", 3).commit();
		save("collect_title", "星空", "博物馆", "步行街");
		save("collect_msg", "a", "b", "c");
		save("collect_url", "default_icon", "default_icon", "default_icon");
		save("collect_channel", "ty1001", "museum", "street");
		// The Top_ arrays are positional: each index matches the collect arrays, with an empty
		// string where a row is not pinned.
		save("Top_title", "", "", "步行街");
		save("Top_msg", "", "", "c");
		save("Top_url", "", "", "default_icon");
		save("Top_channel", "", "", "street");
		prefs("TopCode").edit().putInt("TopCode", 1).commit();
		screen = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		list = screen.findViewById(R.id.collect_list);
	}

	private View row(int position)
	{
		// Builds a fresh row with no view to reuse, so each call binds a new view for that
		// position and clicks act on it.
		return list.getAdapter().getView(position, null, list);
	}

	private static String pinned() throws Exception
	{
		return new JSONArray(prefs("Top_channel").getString("Top_channel", "[]")).toString();
	}

	@Test
	public void listPinDeleteAndOpen() throws Exception
	{
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.collect_fl).getVisibility());
		assertEquals("博物馆", ((TextView) row(1).findViewById(R.id.collect_list_title)).getText());

		// Pinning row 0 raises TopCode from 1 to 2, puts "ty1001" at index 0 of Top_channel and
		// sets TopBool in TopRefresh. A second press unpins it, bringing TopCode back to 1 and
		// leaving "" at index 0.
		row(0).findViewById(R.id.collect_list_top).performClick();
		assertEquals(2, prefs("TopCode").getInt("TopCode", 0));
		assertTrue(pinned().startsWith("[\"ty1001\""));
		assertTrue(prefs("TopRefresh").getBoolean("TopBool", false));
		row(0).findViewById(R.id.collect_list_top).performClick();
		assertEquals(1, prefs("TopCode").getInt("TopCode", 0));
		assertTrue(pinned().startsWith("[\"\""));

		// deleting row 1 after the confirmation moves the rows below it, and their pins, up by one
		row(1);
		row(2); // the list draws its rows before a tap
		// Deleting "museum" at index 1 lowers collectCode from 3 to 2. The titles shift to
		// ["星空","步行街",null], and street's pin moves from index 2 to 1 while TopCode stays 1.
		row(1).findViewById(R.id.collect_list_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_confir).performClick();
		assertEquals(2, prefs("collectCode").getInt("collectCode", 0));
		assertEquals("[\"星空\",\"步行街\",null]", prefs("collect_title").getString("collect_title", ""));
		assertEquals("street", new JSONArray(pinned()).getString(1));
		assertEquals(1, prefs("TopCode").getInt("TopCode", 0));
		assertEquals(2, list.getAdapter().getCount());

		// A ty-prefixed id opens NewChannelActivity2 with the prefix removed ("ty1001" gives
		// "1001") and the list stays open. Any other id opens NewChannelActivity and the list
		// finishes.
		row(0).findViewById(R.id.collect_frame).performClick();
		Intent ty = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewChannelActivity2.class.getName(), ty.getComponent().getClassName());
		assertEquals("1001", ty.getStringExtra(".CHANNELID"));
		assertFalse(screen.isFinishing());
		row(1).findViewById(R.id.collect_frame).performClick();
		assertEquals(NewChannelActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void noMoreThanThreePinsAndCancelKeepsTheRow() throws Exception
	{
		// A TopCode of 3 is the limit: the pin is refused with a toast and the count is unchanged.
		prefs("TopCode").edit().putInt("TopCode", 3).commit();
		row(0).findViewById(R.id.collect_list_top).performClick();
		assertEquals("超出置顶上限", ShadowToast.getTextOfLatestToast());
		assertEquals(3, prefs("TopCode").getInt("TopCode", 0));

		row(0).findViewById(R.id.collect_list_delete).performClick();
		// Cancelling the confirmation deletes nothing, so all three rows remain.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_cancel).performClick();
		assertEquals(3, list.getAdapter().getCount());
	}
}
