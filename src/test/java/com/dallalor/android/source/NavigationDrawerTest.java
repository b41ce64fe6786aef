/*
 * Tests the app's navigation drawer. groups() turns the drawer's ExpandableListView into one
 * string, so a test can compare group sizes and which groups are open in a single assert. Taps are
 * made with performItemClick on flat list positions. The tests cover the drawer inside
 * MainActivity, the groups NavigationSlide gives for each container name, and a button that links
 * outside the app.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the drawer's groups (Home first, one per container) and what a tap on a button does. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

	private static ExpandableListView list(LinearLayout navigation) {
		return (ExpandableListView) navigation.getChildAt(0);
	}

	private static String groups(ExpandableListView list) {
		StringBuilder out = new StringBuilder();
		// One entry per group: its child count, with "+" in front when expanded. Groups of 1 and 5
		// buttons with the second open give "1 +5". trim() drops the trailing space, and no groups
		// give an empty string.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			out.append(list.isGroupExpanded(g) ? "+" : "").append(list.getExpandableListAdapter().getChildrenCount(g)).append(" ");
		}
		return out.toString().trim();
	}

	@Test
	public void drawerButtonsOpenTheirScreens() throws Exception {
		final MainActivity main = AppStartTest.startHome(new Intent(Intent.ACTION_MAIN));
		LinearLayout drawer = (LinearLayout) main.findViewById(R.id.left_drawer);
		ExpandableListView list = list((LinearLayout) drawer.getChildAt(0));
		// Home, then News (open: the home screen's container), Weather, Sports, Community, Live
		assertEquals("1 +5 6 3 6 1", groups(list));

		// Flat positions count group headers plus the children of expanded groups only. Home is 0
		// and News is 1, with its buttons at 2 to 6. Then come Weather 7, Sports 8, Community 9
		// and Live 10, so position 3 is News's second button.
		list.performItemClick(null, 3, 0);
		Intent local = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewHeadlines.class.getName(), local.getComponent().getClassName());
		assertEquals("/news/local", local.getStringExtra("path"));
		assertEquals("News", local.getStringExtra("container"));
		// A headlines button starts its screen without finishing the home screen.
		assertFalse(main.isFinishing());

		// Position 10 is the Live header, whose single button runs on the tap. Position 0, the
		// Home header, starts MainActivity with exactly FLAG_ACTIVITY_CLEAR_TOP.
		list.performItemClick(null, 10, 0);
		assertEquals("live-1", shadowOf(main).getNextStartedActivity().getStringExtra("upload_id"));
		list.performItemClick(null, 0, 0);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());

		// Station Guide: a .pdf link downloads to Downloads with a notification
		list.performItemClick(null, 6, 0);
		// Notification 0 first reads "Download in progress", so the wait lasts until its text
		// changes; the link starts no activity.
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		AppTestSupport.waitUntil("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(0);
				return n != null && !"Download in progress".equals(shadowOf(n).getContentText());
			}
		});
		assertEquals("Download complete", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
		File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "station_guide.pdf");
		assertTrue(pdf.length() > 0);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void groupsFollowTheCurrentContainer() throws Exception {
		AppTestSupport.startServers();
		// A plain Activity hosts these drawers, so only the container name passed to getView
		// decides which group opens.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// an empty database gives just the Home group
		assertEquals("1", groups(list(new NavigationSlide(screen).getView(""))));

		AppStartTest.startSplash(new Intent(Intent.ACTION_MAIN));
		// After startSplash all six groups appear; for "Weather" the third group opens.
		assertEquals("1 5 +6 3 6 1", groups(list(new NavigationSlide(screen).getView("Weather"))));
		// a one-button group stays closed (a tap on it is the button)
		assertEquals("1 5 6 3 6 1", groups(list(new NavigationSlide(screen).getView("Live"))));
		// on "home" there is no Home group and nothing opens
		assertEquals("5 6 3 6 1", groups(list(new NavigationSlide(screen).getView("home"))));
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("expandNavBar", true).commit();
		// expandNavBar opens every group of several buttons as the list draws them
		ExpandableListView all = list(new NavigationSlide(screen).getView("Weather"));
		// Measuring and laying out at 600 by 4000 makes the list draw its groups, which is when
		// expandNavBar takes effect; the one-button Home and Live groups stay closed.
		all.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		all.layout(0, 0, 600, 4000);
		assertEquals("1 +5 +6 +3 +6 1", groups(all));
	}

	@Test
	public void externalLinkOpensTheBrowserAndLeavesTheScreen() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ButtonSetup btn = new ButtonSetup();
		btn.setTitle("Partner");
		btn.setAction("action_get_url");
		btn.setData("http://www.partnersite.example/");
		btn.setExtra("true");
		btn.setContainer("News");
		btn.setAdZone("");
		// An action_get_url button with extra "true" is handed to the browser as ACTION_VIEW on
		// its data URL, and the hosting screen finishes.
		new NavigationSlide(screen).performBtnClick(btn);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.partnersite.example/", browser.getDataString());
		assertTrue(screen.isFinishing());
	}
}
