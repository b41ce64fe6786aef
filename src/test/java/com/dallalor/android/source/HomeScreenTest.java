/*
 * Checks the home screen: its tile and banner texts, taps on tiles, the landscape layout, search
 * and menu items, the screens opened by launch extras, the fallback ad and when scheduled banners
 * appear. Most tests start through AppStartTest's helpers, then wait until the weather tile has
 * three children before reading anything. bannerLinks taps every ResizableImageView in the main
 * layout and takes each started intent's "url". Each tap therefore uses up that intent, and the
 * order of links follows layout order. The banner-window test writes its banners straight into the
 * app's data source before MainActivity starts.
 */
package com.dallalor.android.source;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the home screen's tiles, banners, weather tile, search, menu and launch extras. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void homeShowsTilesBannersAndWeatherTile() throws Exception {
		final MainActivity main = AppStartTest.startHome(new Intent(Intent.ACTION_MAIN));
		final RelativeLayout tile = (RelativeLayout) main.findViewById(R.id.main_layout).findViewWithTag("weather_tile");
		AppTestSupport.waitUntil("the weather tile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The tile counts as loaded when it holds three children.
				return tile.getChildCount() == 3;
			}
		});
		List<String> texts = new ArrayList<String>();
		AppTestSupport.visibleTexts(main.findViewById(R.id.main_layout), texts);
		// The full list of visible texts in layout order. The weather tile contributes the place
		// and the temperature.
		assertEquals("[Top Stories, College Station, TX, 68°F, Weather, Radar, Video, Scores, Community, Recipes, Closings]",
				texts.toString());
		// After the weather loads, the stored weather_alert preference must begin with "Severe
		// Thunderstorm".
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getString("weather_alert", "").startsWith("Severe Thunderstorm"));
		// the closings banner (its module's screen) above the scheduled banner in its window
		List<String> links = bannerLinks(main);
		assertEquals("http://www.stationnews.example/weather/closings", links.get(0));
		assertEquals("http://www.stationnews.example/contests", links.get(1));

		// the first tile, then the weather tile, open their screens
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.main_layout);
		((ViewGroup) layout.getChildAt(links.size())).getChildAt(0).performClick();
		// Banners fill the first links.size() children of the layout, so the click above hit the
		// first child of the first row after them, the first tile.
		Intent news = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewHeadlines.class.getName(), news.getComponent().getClassName());
		assertEquals("/home/headlines", news.getStringExtra("path"));
		// The tracker string is "Home Screen/" followed by the tile's label.
		assertEquals("Home Screen/Top Stories", news.getStringExtra("trackerString"));
		tile.performClick();
		assertEquals(ViewWeather.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePairsEveryTileAndAddsHighLowToTheWeatherTile() throws Exception {
		final MainActivity main = AppStartTest.startHome(new Intent(Intent.ACTION_MAIN));
		final RelativeLayout tile = (RelativeLayout) main.findViewById(R.id.main_layout).findViewWithTag("weather_tile");
		AppTestSupport.waitUntil("the weather tile", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tile.getChildCount() == 3;
			}
		});
		List<String> texts = new ArrayList<String>();
		AppTestSupport.visibleTexts(tile, texts);
		// In landscape the weather tile adds a high | low line.
		assertEquals("[College Station, TX, 68°F, 74°F | 55°F]", texts.toString());
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.main_layout);
		// The fourth child from the end of the layout is checked as a tile row, which in landscape
		// must hold two tiles.
		ViewGroup firstRow = (ViewGroup) layout.getChildAt(layout.getChildCount() - 4);
		assertEquals(2, firstRow.getChildCount());
	}

	@Test
	public void searchAndMenuOpenTheirScreens() throws Exception {
		MainActivity main = AppStartTest.startHome(new Intent(Intent.ACTION_MAIN));
		((SearchView) main.toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(" storm damage ", true);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewHeadlines.class.getName(), search.getComponent().getClassName());
		assertEquals("storm+damage", search.getStringExtra("path"));
		assertEquals("true", search.getStringExtra("search"));

		// The menu handler is called directly with the toolbar's items rather than by tapping
		// them.
		main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.menu_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(main.toolbar.getMenu().findItem(R.id.menu_inbox));
		assertEquals(InboxView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchExtrasOpenStoryClosingsOrModule() throws Exception {
		// The intent startSplash returns is the base each launch below adds its extras to.
		Intent home = AppStartTest.startSplash(new Intent(Intent.ACTION_MAIN));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(home).putExtra("sid", "1001").putExtra("st", "Lead").putExtra("mn", "autoSevere")).setup().get();
		Intent story = shadowOf(main).getNextStartedActivity();
		assertEquals(ScreenSlideActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("1001", story.getStringExtra("sid"));
		assertEquals("Lead", story.getStringExtra("title"));
		// A story opened from launch extras carries sid, the title taken from "st", and saved set
		// to "true".
		assertEquals("true", story.getStringExtra("saved"));

		main = Robolectric.buildActivity(MainActivity.class, new Intent(home).putExtra("mn", "autoClosings")).setup().get();
		// The closings module opens its URL with ?hideNav=yes appended.
		assertEquals("http://www.stationnews.example/weather/closings?hideNav=yes",
				shadowOf(main).getNextStartedActivity().getStringExtra("url"));

		main = Robolectric.buildActivity(MainActivity.class, new Intent(home).putExtra("mn", "Watch Live")).setup().get();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewVideoPlayer.class.getName(), live.getComponent().getClassName());
		assertEquals("live-1", live.getStringExtra("upload_id"));
	}

	@Test
	public void failedAdShowsTheDefaultImageThatOpensThePartnerSite() throws Exception {
		// Restarts the servers and Glide, because this test builds MainActivity directly instead
		// of through AppStartTest.
		AppTestSupport.startServers();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RelativeLayout strip = (RelativeLayout) main.findViewById(R.id.adview);
		AppTestSupport.waitUntil("the default ad", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return strip.findViewWithTag("backup_ad_image") != null;
			}
		});
		// The banner container can appear before its image is set, so a second wait lasts until a
		// drawable is present.
		AppTestSupport.waitUntil("the default ad image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Glide may answer from its cache of an earlier test, so the picture shown is checked.
				ViewGroup backup = (ViewGroup) strip.findViewWithTag("backup_ad_image");
				return ((ImageView) backup.getChildAt(0)).getDrawable() != null;
			}
		});
		((ViewGroup) strip.findViewWithTag("backup_ad_image")).getChildAt(0).performClick();
		Intent partner = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), partner.getComponent().getClassName());
		assertEquals("http://www.partnersite.example", partner.getStringExtra("url"));
		// The partner link opens WebViewActivity with openExternal set to "true".
		assertEquals("true", partner.getStringExtra("openExternal"));
	}

	@Test
	public void bannersShowOnlyInsideTheirWindows() throws Exception {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String today = new SimpleDateFormat("EEEE", Locale.US).format(now.getTime());
		now.add(Calendar.DAY_OF_YEAR, -1);
		String yesterday = day.format(now.getTime());
		// otherDays names the six days other than today. On a Tuesday, for example, it reads
		// "Sunday,Monday,X,Wednesday,Thursday,Friday,Saturday".
		String otherDays = "Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday".replace(today, "X");
		now.add(Calendar.DAY_OF_YEAR, 2);
		String tomorrow = day.format(now.getTime());
		boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
		// notNow is a time window that excludes the current hour: 12:00:00 to 23:59:59 before
		// noon, otherwise 00:00:00 to 11:59:59.
		String[] notNow = morning ? new String[] {"12:00:00", "23:59:59"} : new String[] {"00:00:00", "11:59:59"};

		SetupDataSource db = MainAppDelegate.getDataSource();
		// Each banner gets a cid, a link that names the case, a repeat type, a date range, a time
		// range and weekdays. The date range runs from yesterday to tomorrow unless ended.
		banner(db, "1", "daily", "DAILY", yesterday, tomorrow, "00:00:00", "23:59:59", "");
		banner(db, "2", "daily-other-hours", "DAILY", yesterday, tomorrow, notNow[0], notNow[1], "");
		banner(db, "3", "weekly-today", "WEEKLY", yesterday, tomorrow, "00:00:00", "23:59:59", "Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday");
		banner(db, "4", "weekly-other-days", "WEEKLY", yesterday, tomorrow, "00:00:00", "23:59:59", otherDays);
		banner(db, "5", "weekly-no-days", "WEEKLY", yesterday, tomorrow, notNow[0], notNow[1], "");
		// This banner's date range ended yesterday.
		banner(db, "6", "ended", "ONCE", "2020-01-01", yesterday, "00:00:00", "23:59:59", "");
		// Reuses cid "1" from the first banner.
		banner(db, "1", "same-cid", "ONCE", yesterday, tomorrow, "00:00:00", "23:59:59", "");
		// Times without seconds.
		banner(db, "7", "no-seconds", "ONCE", yesterday, tomorrow, "00:00", "23:59", "");
		banner(db, "101010", "closings-slot", "ONCE", yesterday, tomorrow, "00:00:00", "23:59:59", "");
		AppTestSupport.startServers();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Of all the banners written above, only these three links must appear, in this order.
		assertEquals("[daily, weekly-today, weekly-no-days]", bannerLinks(main).toString());
	}

	private static void banner(SetupDataSource db, String cid, String link, String type, String start, String end,
			String startTime, String endTime, String days) {
		// Only the cid, link, type, dates, times and days vary, and every other field is an empty
		// string.
		db.createBanner(cid, "", "", "", "", link, "", type, start, end, startTime, endTime, days);
	}

	/** Taps each banner above the tiles and returns the link each one opened. */
	static List<String> bannerLinks(MainActivity main) {
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.main_layout);
		List<String> links = new ArrayList<String>();
		// Walks the layout in order, tapping each ResizableImageView. A banner whose tap starts no
		// activity would make getNextStartedActivity return null and throw.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof ResizableImageView) {
				child.performClick();
				links.add(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
			}
		}
		return links;
	}
}
