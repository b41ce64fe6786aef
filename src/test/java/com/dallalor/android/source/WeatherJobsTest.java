/*
 * Tests of the weather screens, run under Robolectric against stub servers. Before each test,
 * setUp starts the servers, reads the app's default preferences and runs the launcher through
 * downloadSetup. That stores the station setup, keeps the home Intent and clears the request log.
 * Each test builds its Intent with action, which asks ActionHandler for the Intent of a weather
 * action, and starts the screen with startWeather, which waits until the loading view is gone.
 * Assertions then read views, the preferences, MainAppDelegate's data source and the stub servers'
 * request log, which feedRequests counts.
 */
package com.dallalor.android.source;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.server.StubServers;
import stubs.station.WeatherPaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Weather jobs: the weather screen from the home tile and the four weather actions, refresh, units, alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherJobsTest.ZipGeocoder.class)
public class WeatherJobsTest {

	/** Geocoder placing a postal code where the stand-in's zip list puts it (the platform's geocoder service is absent here). */
	@Implements(Geocoder.class)
	public static class ZipGeocoder {
		/**
		 * Returns at most one address. A row counts only when its first column equals the
		 * looked-up name exactly; columns one and two are parsed as latitude and longitude. Any
		 * other name yields an empty list, so a postal code missing from the list geocodes to
		 * nothing.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> list = new ArrayList<Address>();
			String[] row = WeatherPaths.nearestZip(name);
			// Without the equality check, a row that nearestZip returns for a different code would
			// place the name at that row's position.
			if (row != null && row[0].equals(name)) {
				Address address = new Address(Locale.US);
				address.setPostalCode(row[0]);
				address.setLatitude(Double.parseDouble(row[1]));
				address.setLongitude(Double.parseDouble(row[2]));
				list.add(address);
			}
			return list;
		}
	}

	/**
	 * The app's default preferences, read again before each test; tests both seed keys here and
	 * assert on what the screens stored.
	 */
	SharedPreferences prefs;
	/**
	 * The Intent the launcher started for the home screen, kept so the home-tile test can build
	 * MainActivity exactly as the launcher opens it.
	 */
	Intent homeIntent;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServers();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Runs before every test, so each test starts with the station setup stored and an empty
		// request log.
		homeIntent = downloadSetup();
	}

	/** Runs the launcher so the station setup is stored; returns the Intent of the home screen it opens. */
	static Intent downloadSetup() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		// If the launcher left a dialog showing, its negative button is clicked so the launcher
		// goes on to start the home screen; a missing or hidden dialog is passed over.
		if (gps != null && gps.isShowing()) {
			gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		Intent home = AppTestSupport.nextStartedActivity(splash);
		// Drops the launcher's own downloads from the log, so feedRequests counts only what the
		// test itself triggers.
		StubServers.clearRequests();
		return home;
	}

	/**
	 * Asks ActionHandler for the Intent of the named action, with the weather entry's fixed title,
	 * path and origin; the tests use either its component or its extras.
	 */
	static Intent action(String action) {
		return new ActionHandler(RuntimeEnvironment.getApplication())
				.getSingleIntent(action, "Weather", "", "", "Weather", "/4321/aggie/weather", "home");
	}

	/** Starts the weather screen and waits until it has shown its data. */
	static ViewWeather startWeather(Intent intent) throws Exception {
		final ViewWeather screen = Robolectric.buildActivity(ViewWeather.class, intent).setup().visible().get();
		AppTestSupport.waitUntil("the weather screen", new Callable<Boolean>() {
			public Boolean call() {
				// The loading view becoming GONE is taken as the sign that the screen has finished
				// showing its data.
				return screen.findViewById(R.id.loadingView).getVisibility() == View.GONE;
			}
		});
		return screen;
	}

	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Requests of the weather feed made so far. */
	static int feedRequests() {
		int n = 0;
		for (StubServers.Request request : StubServers.requests()) {
			// Only paths ending with the feed's script name count; every other request adds 0.
			n += request.path.endsWith("/wsi_data_feed_json.php") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void homeWeatherTileOpensTheWeatherScreenWithFeedForecastAndAlert() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup().get();
		// The tile is found by its view tag in the decor view, and the click must start exactly
		// one activity, which nextStartedActivity returns.
		home.getWindow().getDecorView().findViewWithTag("weather_tile").performClick();
		Intent intent = AppTestSupport.nextStartedActivity(home);
		assertEquals(ViewWeather.class.getName(), intent.getComponent().getClassName());
		// The three narrower weather actions resolve to the same ViewWeather screen as the tile.
		for (String other : new String[] {"action_weather_currents_only", "action_hourly_forecast", "action_daily_forecast"}) {
			assertEquals(ViewWeather.class.getName(), action(other).getComponent().getClassName());
		}
		ViewWeather screen = startWeather(intent);
		assertEquals("College Station, TX", text(screen, R.id.location_text));
		assertEquals("68°F", text(screen, R.id.temp));
		assertEquals("FEELS LIKE 68 ° | WIND: SSE 9 MPH", text(screen, R.id.feels_like_text));
		// 24 hourly rows, 7 daily rows and 6 stat rows are what the stub feed yields for this
		// location.
		assertEquals(24, ((LinearLayout) screen.findViewById(R.id.hourlyContainer)).getChildCount());
		assertEquals(7, ((LinearLayout) screen.findViewById(R.id.dailyContainer)).getChildCount());
		assertEquals(6, ((LinearLayout) screen.findViewById(R.id.stats_container)).getChildCount());
		assertEquals("10:22 HRS", text(screen, R.id.daylight_value));
		assertTrue(text(screen, R.id.forecast_text).contains("gusty winds & heavy rain"));
		// The imagery WebView is the first child of its container; the shadow records the last URL
		// it loaded.
		WebView imagery = (WebView) ((LinearLayout) screen.findViewById(R.id.imagery_container)).getChildAt(0);
		assertEquals("http://www.stationnews.example/templates/App_Slide_Show?wf=y&v=2", Shadows.shadowOf(imagery).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.severe_weather_container).getVisibility());
		// The alert is stored in preferences as well as shown in the banner.
		assertTrue(prefs.getString("weather_alert", "").startsWith("Severe Thunderstorm Warning for Brazos County"));

		// the moon half of the sun/moon toggle
		screen.findViewById(R.id.moonButton).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.sun_container).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.moon_container).getVisibility());

		// a tap on an hour opens its details; the alert banner opens the alerts page outside the app
		((LinearLayout) screen.findViewById(R.id.hourlyContainer)).getChildAt(0).performClick();
		// Tapping the first hourly row opens a dialog with that hour's details.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		screen.findViewById(R.id.severe_weather_container).performClick();
		Intent alerts = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals("http://www.stationnews.example/weather/alerts?hideNav=yes", alerts.getStringExtra("url"));
		// The flag travels as the string "true", not as a boolean extra.
		assertEquals("true", alerts.getStringExtra("openExternal"));
	}

	@Test
	public void everyWeatherPagerScreenShowsOnePagePerLocationWithItsAlert() throws Exception {
		// Two locations give every pager screen two pages; each table row holds the screen class,
		// the action whose extras it gets and a text its page must show.
		MainAppDelegate.getDataSource().addLocation("1", "Bryan", "77801", "false");
		MainAppDelegate.getDataSource().addLocation("2", "College Station", "77840", "false");
		Object[][] screens = {
				{ViewWeatherCurrents.class, "action_weather_currents", "Hi: 74°"},
				{ViewWeatherCurrentsOnly.class, "action_weather_currents_only", "Partly Cloudy. High 74."},
				{ViewWeatherHourly.class, "action_hourly_forecast", "68°"},
				{ViewWeatherDaily.class, "action_daily_forecast", "Lo: 55°"}};
		for (Object[] kind : screens) {
			// setClass replaces the component chosen for the action, so each pager class starts
			// with the same extras.
			Intent intent = action((String) kind[1]).setClass(RuntimeEnvironment.getApplication(), (Class<?>) kind[0]);
			final android.app.Activity screen = Robolectric.buildActivity((Class<? extends android.app.Activity>) kind[0], intent)
					.setup().visible().get();
			final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
			AppTestSupport.waitUntil("the pages of " + kind[0], new Callable<Boolean>() {
				public Boolean call() {
					// The pages exist only once the adapter is set and at least one page view is
					// attached.
					return pager.getAdapter() != null && pager.getChildCount() > 0;
				}
			});
			assertEquals(2, pager.getAdapter().getCount());
			List<String> texts = new ArrayList<String>();
			AppTestSupport.visibleTexts(pager, texts);
			// The collected texts are added to the failure message, so a failing run shows what
			// the pages did show.
			assertTrue(kind[0] + " " + texts, texts.contains("Bryan, TX") && texts.contains("College Station, TX"));
			assertTrue(kind[0] + " " + texts, texts.contains(kind[2]));
			View first = pager.getChildAt(0);
			assertEquals("Bryan, TX", ((TextView) first.findViewById(R.id.location)).getText().toString());
			// Class objects are compared by identity, which works because each class is loaded
			// once.
			if (kind[0] == ViewWeatherCurrentsOnly.class) {
				// the page's static radar image opens the radar of that page's location
				((ViewGroup) first.findViewById(R.id.mapContainer)).getChildAt(0).performClick();
				// The first page belongs to Bryan, so its radar request carries Bryan's code
				// 77801.
				assertEquals("77801", Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("zip"));
			}
			first.findViewById(R.id.alertView).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(Shadows.shadowOf(dialog).getMessage().toString().startsWith("Severe Thunderstorm Warning"));
			// Dismissed so the next screen's getLatestAlertDialog cannot return this dialog.
			dialog.dismiss();
		}
	}

	@Test
	public void freshWeatherIsReusedAndStaleWeatherDownloadsAgain() throws Exception {
		startWeather(action("action_weather_currents"));
		int downloads = feedRequests();
		assertEquals(1, downloads);
		// The first start downloads once and stores when it did, here within 120000 ms (two
		// minutes) of now.
		long fetched = prefs.getLong("wx_updated_timestamp", 0);
		assertTrue(System.currentTimeMillis() - fetched < 120000);

		// within two minutes the stored weather is shown again without a download
		startWeather(action("action_weather_currents"));
		// A second start inside the window reads the stored weather and leaves the count
		// unchanged.
		assertEquals(downloads, feedRequests());

		// back from the background after the window: downloads again and shows it
		prefs.edit().putLong("wx_updated_timestamp", fetched - 180000).commit();
		ActivityController<ViewWeather> controller = Robolectric.buildActivity(ViewWeather.class, action("action_weather_currents"));
		final ViewWeather screen = controller.setup().visible().get();
		AppTestSupport.waitUntil("the weather", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.loadingView).getVisibility() == View.GONE;
			}
		});
		controller.pause().stop();
		// The screen is aged again while stopped; coming back must trigger a second download. With
		// downloads at 1, the count reaches 3.
		prefs.edit().putLong("wx_updated_timestamp", fetched - 180000).commit();
		controller.restart().start().resume();
		AppTestSupport.waitUntil("the refreshed weather", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.loadingView).getVisibility() == View.GONE;
			}
		});
		assertEquals(downloads + 2, feedRequests());
		assertEquals("College Station, TX", text(screen, R.id.location_text));
	}

	@Test
	public void menuRefreshDownloadsAgainWithoutDuplicatingRows() throws Exception {
		final ViewWeather screen = startWeather(action("action_weather_currents"));
		int downloads = feedRequests();
		// Clicking the menu item through the activity's shadow runs the same path as a tap on
		// Refresh.
		Shadows.shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		AppTestSupport.waitUntil("the refreshed weather", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.loadingView).getVisibility() == View.GONE;
			}
		});
		assertEquals(downloads + 1, feedRequests());
		// The counts match the first load, and one currents row stays in the data source, so a
		// refresh replaces rows instead of appending them.
		assertEquals(24, ((LinearLayout) screen.findViewById(R.id.hourlyContainer)).getChildCount());
		assertEquals(6, ((LinearLayout) screen.findViewById(R.id.stats_container)).getChildCount());
		assertEquals(1, MainAppDelegate.getDataSource().getWXCurrents().size());
	}

	@Test
	public void celsiusSettingShowsDegreesCelsius() throws Exception {
		// Set before the screen starts so the first render uses it; 68°F becomes (68 − 32) × 5 / 9
		// = 20°C.
		prefs.edit().putBoolean("celsiusEnabled", true).commit();
		ViewWeather screen = startWeather(action("action_weather_currents"));
		assertEquals("20°C", text(screen, R.id.temp));
		assertEquals("11°C", text(screen, R.id.dewpoint_value));
	}

	@Test
	public void shortAlertAnswerHidesTheBanner() throws Exception {
		// a host of the station's servers that names no station answers with no alert text
		prefs.edit().putString("domain", "weather.newsapp.example").commit();
		ViewWeather screen = startWeather(action("action_weather_currents"));
		// The default "x" proves the key was written as an empty string rather than left unset.
		assertEquals("", prefs.getString("weather_alert", "x"));
		assertEquals(View.GONE, screen.findViewById(R.id.severe_weather_container).getVisibility());
	}

	@Test
	public void locationWhoseFeedFailsIsSkippedAndTheOthersArePaged() throws Exception {
		// The middle location's code, 99999, has no feed at the stub server; the screen must skip
		// it, so Next goes straight from College Station to Caldwell.
		MainAppDelegate.getDataSource().addLocation("1", "College Station", "77840", "false");
		MainAppDelegate.getDataSource().addLocation("2", "Nowhere", "99999", "false");
		MainAppDelegate.getDataSource().addLocation("3", "Caldwell", "77836", "false");
		ViewWeather screen = startWeather(action("action_weather_currents"));
		// The previous button is hidden on the first page and the next button on the last, which
		// shows that two pages remain.
		assertEquals(View.GONE, screen.findViewById(R.id.prev_loc_button).getVisibility());
		screen.findViewById(R.id.next_loc_button).performClick();
		// Lets the posted page change run before its texts are read.
		AppTestSupport.idleFor(100);
		assertEquals("Caldwell, TX", text(screen, R.id.location_text));
		assertEquals("44°F", text(screen, R.id.temp));
		assertEquals(View.GONE, screen.findViewById(R.id.next_loc_button).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.prev_loc_button).getVisibility());
	}

	@Test
	public void onlyLocationWhoseFeedFailsEndsLoadingWithoutPages() throws Exception {
		MainAppDelegate.getDataSource().addLocation("2", "Nowhere", "99999", "false");
		startWeather(action("action_weather_currents"));
		// With the only location failing, loading ends with no currents rows stored.
		assertEquals(0, MainAppDelegate.getDataSource().getWXCurrents().size());
	}
}
