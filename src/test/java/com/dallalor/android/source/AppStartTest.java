/*
 * Robolectric tests of the launch path. SplashScreen starts with a given Intent, the
 * AppTestSupport servers answer its downloads, and each test checks the preferences, the setup
 * database or the next activity started. The shadow Geocoder returns one fixed postal code for any
 * coordinates, which keeps the location cases deterministic. startSplash and startHome are static
 * so other tests can reuse the same launch steps.
 */
package com.dallalor.android.source;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the splash screen downloads the station setup into the database and preferences and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.PostalGeocoder.class)
public class AppStartTest {

	/** Geocoder that knows one postal code (Robolectric's own answers no address). */
	@Implements(Geocoder.class)
	public static class PostalGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.US);
			address.setPostalCode("77802");
			List<Address> list = new ArrayList<Address>();
			list.add(address);
			return list;
		}
	}

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// startSplash calls startServers again, so within one test it can run more than once.
		AppTestSupport.startServers();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Starts the splash screen past the GPS question and returns what it opens. */
	static Intent startSplash(Intent intent) throws Exception {
		AppTestSupport.startServers();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("gps_asked", true).commit();
		// setup() drives the activity through its lifecycle until it is visible, and the Intent it
		// launches is then read back.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
		return AppTestSupport.nextStartedActivity(splash);
	}

	/** The app as launched: setup downloaded, then the home screen created and shown. */
	static MainActivity startHome(Intent intent) throws Exception {
		Intent home = startSplash(intent);
		// MainActivity is built from the Intent the splash started, so home receives whatever
		// extras the splash passed on.
		return Robolectric.buildActivity(MainActivity.class, home).setup().get();
	}

	@Test
	public void launcherStoresSetupAndLaunchInfoThenOpensHome() throws Exception {
		Intent home = startSplash(new Intent(Intent.ACTION_MAIN));

		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// A plain launcher start passes no extras on to home.
		assertEquals(null, home.getExtras());
		assertEquals("www.stationnews.example", prefs.getString("domain", ""));
		assertEquals("maps-key-aggie", prefs.getString("google_maps_api", ""));
		assertEquals("/templates/termsofuse", prefs.getString("termsofuse", ""));
		assertEquals("true", prefs.getString("has_closings", ""));
		// The stored value is a flag and an image URL joined by '|'.
		assertEquals("true|http://www.stationnews.example/media/story_1001.png", prefs.getString("home_news_image", ""));
		SetupDataSource db = MainAppDelegate.getDataSource();
		// These counts are what the test servers' setup should produce: 8 home buttons, 5
		// containers and 4 banners.
		assertEquals(8, db.getAllHomeButtons().size());
		assertEquals(5, db.getAllContainers().size());
		assertEquals(4, db.getAllBanners().size());
		// tempdata replaces the data of a video gallery and the extra of a live stream
		assertEquals("http://www.stationnews.example/templates/playlist.json", db.getAllHomeButtons().get(3).getData());
		ButtonSetup live = db.getSingleButtonFromTitle("Watch Live");
		assertEquals("live-1", live.getData());
		assertEquals("http://video.jalvilix.example/media/live_500.m3u8", live.getExtra());
	}

	@Test
	public void secondStartReplacesTheSetupRows() throws Exception {
		startSplash(new Intent(Intent.ACTION_MAIN));
		// Two full starts still give 8 buttons and 4 banners, so the second download must replace
		// rows rather than add to them.
		startSplash(new Intent(Intent.ACTION_MAIN));
		assertEquals(8, MainAppDelegate.getDataSource().getAllHomeButtons().size());
		assertEquals(4, MainAppDelegate.getDataSource().getAllBanners().size());
	}

	@Test
	public void launchInfoFailureClearsClosingsAndNewsImage() throws Exception {
		prefs.edit().putBoolean("gps_asked", true).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The first run downloads normally. Pointing the domain at a host the test does not serve
		// then makes the launch-info task fail when it is run again on its own.
		AppTestSupport.nextStartedActivity(splash);
		prefs.edit().putString("domain", "offline.example").commit();
		// splash.new binds the inner task to this activity. The test polls until the status is
		// FINISHED before reading the preferences.
		final SplashScreen.DownloadLaunchInfoTask task = splash.new DownloadLaunchInfoTask();
		task.execute();
		AppTestSupport.waitUntil("launch info", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getStatus() == android.os.AsyncTask.Status.FINISHED;
			}
		});
		// After a failure, has_closings is the string "false". The default "x" in the next check
		// proves home_news_image was written as an empty string, not removed.
		assertEquals("false", prefs.getString("has_closings", ""));
		assertEquals("", prefs.getString("home_news_image", "x"));
	}

	@Test
	public void gpsAnswerPermissionAndFixStoreCurrentLocation() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		// With the provider enabled and gps_asked unset, the splash shows the GPS dialog, which
		// the test answers with the positive button.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the click run before the assertions.
		AppTestSupport.idleFor(0);
		assertTrue(prefs.getBoolean("gpsEnabled", false));
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
				shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		// This entry is taken off the started-activity queue so the later check reads the home
		// Intent.
		shadowOf(splash).getNextStartedActivity(); // the permission request

		// The permission is granted in the shadow, then onRequestPermissionsResult is called
		// directly to replay the user's answer.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		splash.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// The coordinates are irrelevant to PostalGeocoder, which answers with its one postal
		// code, and that code is what the first stored location must carry.
		shadowOf(lm).simulateLocation(fix(30.66, -96.32));
		Intent home = AppTestSupport.nextStartedActivity(splash);

		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// The current location is expected first in the list, under the name "Current Location".
		Locations current = MainAppDelegate.getDataSource().getAllLocations().get(0);
		assertEquals("Current Location", current.getName());
		assertEquals("77802", current.getZip());
	}

	@Test
	public void amazonFixAsksTheWeatherServerForTheZip() throws Exception {
		// With this installer package set, the expected zip differs from the one PostalGeocoder
		// returns, so this path does not take its zip from the Geocoder.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Granting the permission and presetting both GPS flags means no dialog or permission
		// request has to be driven here.
		prefs.edit().putBoolean("gps_asked", true).putBoolean("gpsEnabled", true).commit();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(lm).simulateLocation(fix(30.635, -96.363));
		AppTestSupport.nextStartedActivity(splash);

		assertEquals("77801", MainAppDelegate.getDataSource().getAllLocations().get(0).getZip());
	}

	@Test
	public void interstitialFailureStillOpensHome() throws Exception {
		// With the interstitial switched on, the splash must still end at MainActivity.
		prefs.edit().putString("enable_interstitial", "1").putString("adzone_prefix", "/4321/aggie").commit();
		Intent home = startSplash(new Intent(Intent.ACTION_MAIN));
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
	}

	@Test
	public void widgetTapOpensTheStoryPager() throws Exception {
		// The sid, path and pos extras mark a widget tap. pos becomes startPage, and the expected
		// adzone ends in the path's first segment.
		Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("sid", "1002").putExtra("path", "/home/headlines").putExtra("pos", 1);
		Intent pager = startSplash(tap);
		assertEquals(ScreenSlideActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("startPage", -1));
		assertEquals("/4321/aggie/home", pager.getStringExtra("adzone"));
	}

	@Test
	public void oneSignalOpenPassesStoryToHome() throws Exception {
		// The flag extra makes the splash pass sid and st to home unchanged, without adding mn.
		Intent open = new Intent(Intent.ACTION_MAIN).putExtra("onesignaldata", "true").putExtra("sid", "1001").putExtra("st", "Lead");
		Intent home = startSplash(open);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1001", home.getStringExtra("sid"));
		assertEquals("Lead", home.getStringExtra("st"));
		assertFalse(home.hasExtra("mn"));
	}

	@Test
	public void parsePushWithModuleOpensClosings() throws Exception {
		// A JSON module name matching the closings module is expected to become mn=autoClosings,
		// with no sid.
		Intent open = new Intent(Intent.ACTION_MAIN).putExtra("com.parse.Data", "{\"mn\":\"School Closings\"}");
		Intent home = startSplash(open);
		assertEquals("autoClosings", home.getStringExtra("mn"));
		assertFalse(home.hasExtra("sid"));
	}

	/**
	 * Builds a GPS-provider fix at the given coordinates, stamped with the current wall-clock
	 * time.
	 */
	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
