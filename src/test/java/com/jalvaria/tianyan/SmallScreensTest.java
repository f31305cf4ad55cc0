/*
 * Covers three small screens: the details screen opened from a row of the main list, the route
 * screen and the about screen's vendor link. The main list comes from the server, and in this data
 * its first group is a channel and its second a folder. Each check clicks a view and inspects the
 * intent the screen started, feeding that intent to a new activity where the flow goes on.
 */
package com.jalvaria.tianyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvaria.tianyan.main.DetailedActivity;
import com.jalvaria.tianyan.main.LocationDemo;
import com.jalvaria.tianyan.main.MainActivity;
import com.jalvaria.tianyan.main.NewChannelActivity2;
import com.jalvaria.tianyan.menu.AboutActivity;
import com.metaio.cloud.plugin.view.WebViewActivity;

import android.widget.ExpandableListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest
{
	@BeforeClass
	public static void server() throws Exception
	{
		Server.start();
	}

	@Test
	public void detailsOfAListRowShowTheWholeTextAndEnterTheChannel() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExpandableListView list = main.findViewById(R.id.list);
		// The adapter is set only once the channel list has arrived, so the test polls for it.
		Server.await("the channel list", () -> list.getExpandableListAdapter() != null);
		// getGroupView builds a fresh row view, with no view to reuse, and its detail view's click
		// starts DetailedActivity.
		list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.group_detailed_tv).performClick();
		// Building the details screen from main's intent hands it the row's extras.
		DetailedActivity details = Robolectric.buildActivity(DetailedActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("星空", ((TextView) details.findViewById(R.id.detailed_title)).getText());
		assertEquals("夜空里的星座，一个个指给你看。", ((TextView) details.findViewById(R.id.detailed_message)).getText());
		details.findViewById(R.id.detailed_enter).performClick();
		Intent enter = shadowOf(details).getNextStartedActivity();
		assertEquals(NewChannelActivity2.class.getName(), enter.getComponent().getClassName());
		// The first row's channel enters by its id "1001".
		assertEquals("1001", enter.getStringExtra(".CHANNELID"));
		details.findViewById(R.id.detailed_fanhui).performClick();
		assertTrue(details.isFinishing());

		// a folder has no channel to enter
		list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.group_detailed).performClick();
		DetailedActivity folder = Robolectric.buildActivity(DetailedActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// GONE hides the enter button so no channel can be started.
		assertEquals(View.GONE, folder.findViewById(R.id.detailed_enter).getVisibility());
	}

	@Test
	public void routeShowsThePlaceAndHandsItToAMapApp()
	{
		// The extra keys are spelled as the screen reads them, including "longtitude".
		LocationDemo route = Robolectric.buildActivity(LocationDemo.class, new Intent().putExtra("longtitude", 116.397)
				.putExtra("latitude", 39.909)).setup().get();
		// bmapView here is a TextView showing the longitude and latitude on two lines.
		assertEquals("经度 116.397\n纬度 39.909", ((TextView) route.findViewById(R.id.bmapView)).getText());
		route.findViewById(R.id.button1).performClick();
		Intent map = shadowOf(route).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI puts latitude first, the reverse of the extras' order, and repeats the point
		// as the query.
		assertEquals("geo:39.909,116.397?q=39.909,116.397", map.getDataString());
	}

	@Test
	public void aboutLinkOpensTheVendorsSite()
	{
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.about_7).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://www.app-vendor.example",
				site.getStringExtra(RuntimeEnvironment.getApplication().getPackageName() + ".URL"));
	}
}
