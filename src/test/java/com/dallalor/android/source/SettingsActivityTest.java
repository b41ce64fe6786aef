/*
 * Robolectric tests of the settings screen, the terms screen, and the launcher helpers that other
 * test classes reuse. SettingsActivity as it stands gives the reduced screen with no GPS item.
 * OtherStationSettings swaps the call-letters string so that the fuller screen with location,
 * closings, severe-weather and GPS items loads. Alert check boxes mirror OneSignal tags: tests
 * send tags first, wait until the boxes reflect them, tap boxes, and then read the tags back
 * through tags(). The GPS tests grant or deny the location permission by hand, feed a fix to the
 * shadow LocationManager and, with ZipGeocoder installed, wait for the stored location.
 */
package com.dallalor.android.source;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen in both forms its code chooses between, and the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * ALERT_KEYS and ALERT_TAGS are kept in the same order, each check-box key next to the tag it
	 * sets; the full-screen test taps every key and then checks every tag.
	 */
	private static final String[] ALERT_KEYS = {"newsAlertEnabled", "weatherAlertEnabled", "wxupdatesAlertEnabled",
			"sportsAlertEnabled", "generalAlertEnabled", "liveAlertEnabled"};
	private static final String[] ALERT_TAGS = {"News", "Weather", "WxUpdates", "Sports", "General", "Live"};

	/** Runs SplashScreen with the intent (first-run GPS question answered "No") and returns the screen it opens. */
	static Intent splashTo(Intent start) throws Exception {
		// Starts the servers itself, so callers from other test classes need no setup of their
		// own.
		AppTestSupport.startServers();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, start).setup().get();
		// The latest dialog may be null or an earlier one already closed, hence both checks; the
		// negative button answers the GPS question with No.
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		if (gps != null && gps.isShowing()) {
			gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		return AppTestSupport.nextStartedActivity(splash);
	}

	/** Opens the app from the launcher so that the station setup is stored. */
	static Intent openApp() throws Exception {
		return splashTo(new Intent(Intent.ACTION_MAIN));
	}

	/** The OneSignal tags as the app reads them (null when none is set). */
	static JSONObject tags() throws Exception {
		// One-element arrays let the anonymous handler hand back its results. answered is kept
		// apart from got because the handler may deliver null, and null alone could not show that
		// the answer came.
		final JSONObject[] got = new JSONObject[1];
		final boolean[] answered = new boolean[1];
		OneSignal.getTags(new OneSignal.GetTagsHandler() {
			@Override
			public void tagsAvailable(JSONObject tags) {
				got[0] = tags;
				answered[0] = true;
			}
		});
		// Polls until the handler has run, so the caller always gets the delivered tags, including
		// null.
		AppTestSupport.waitUntil("OneSignal tags", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answered[0];
			}
		});
		return got[0];
	}

	/** Taps the preference's row and returns the activity that the tap started, if any. */
	private static Intent tap(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		// Searches the list adapter for the row whose Preference has this key, since row positions
		// differ between the reduced and full screens.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				// Idling the main looper runs whatever the click posted before the started
				// activity is read; the result is null when the tap starts nothing.
				ShadowLooper.idleMainLooper();
				return shadowOf(settings).getNextStartedActivity();
			}
		}
		// A missing key fails the test rather than being skipped, so a misspelt key cannot pass
		// silently.
		throw new AssertionError("no preference " + key);
	}

	private static SettingsActivity open(Class<? extends SettingsActivity> type) {
		// Builds the intent the way a settings action would, then points it at the requested class
		// with setClass, so a subclass gets the same extras.
		Intent start = new ActionHandler(RuntimeEnvironment.getApplication())
				.getSingleIntent("action_show_settings", "Settings", "", "", "", "", "");
		return Robolectric.buildActivity(type, start.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static void waitChecked(final CheckBoxPreference box) throws Exception {
		// The box is ticked only once the tag answer arrives, so the check polls instead of
		// reading it right away.
		AppTestSupport.waitUntil(box.getKey() + " checked from its tag", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return box.isChecked();
			}
		});
	}

	/** The settings of a station build other than AGGIE/GRAYDC, which loads the full preference screen. */
	public static class OtherStationSettings extends SettingsActivity {
		private Resources other;

		@Override
		public Resources getResources() {
			// The wrapper is created on the first call and reused; super.getResources is consulted
			// only that once.
			if (other == null) {
				Resources own = super.getResources();
				// The copy shares assets, metrics and configuration and overrides only
				// getString(int), making call_letters read "WXYZ" while every other id falls
				// through.
				other = new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.call_letters ? "WXYZ" : super.getString(id);
					}
				};
			}
			return other;
		}
	}

	/** Gives every point the postal code 77845 (Robolectric's own Geocoder finds no address). */
	@Implements(Geocoder.class)
	public static class ZipGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and always returns exactly one address.
			Address address = new Address(Locale.US);
			address.setPostalCode("77845");
			return Collections.singletonList(address);
		}
	}

	@Test
	public void reducedScreenItemsDoWhatTheyName() throws Exception {
		openApp();
		// The News tag is sent before the screen opens, so the news box must come up checked.
		OneSignal.sendTag("News", "true");
		SettingsActivity settings = open(SettingsActivity.class);
		CheckBoxPreference news = (CheckBoxPreference) settings.findPreference("newsAlertEnabled");
		waitChecked(news);
		// The reduced screen has no GPS item at all, so findPreference returns null.
		assertNull(settings.findPreference("gpsEnabled"));

		Intent share = tap(settings, "share_app");
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Check out the new AGGIE app!", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("market://details?id=com.dallalor.android.aggie", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("market://details?id=com.dallalor.android.aggie", tap(settings, "rate_app").getDataString());
		assertEquals(ViewSavedStories.class.getName(), tap(settings, "saved_stories").getComponent().getClassName());
		Intent terms = tap(settings, "show_terms");
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("http://www.stationnews.example/templates/termsofuse", terms.getStringExtra("url"));
		assertEquals("http://www.stationnews.example/templates/privacypolicy", tap(settings, "show_privacy").getStringExtra("url"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		// Tapping the check box toggles it and writes true to the default preferences, which start
		// unset.
		tap(settings, "expandNavBar");
		assertTrue(prefs.getBoolean("expandNavBar", false));
		tap(settings, "newsAlertEnabled");
		// The news box was checked from its tag, so tapping it unticks it and sends "false".
		assertEquals("false", tags().getString("News"));
	}

	@Test
	public void amazonStoreLinkAndPageFallback() throws Exception {
		ShadowBuild.setManufacturer("Amazon");
		// The empty termsofuse falls back to the domain plus /templates/termsofuse, while the
		// non-empty privacypolicy path is appended to the domain as it is.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("domain", "www.stationnews.example").putString("termsofuse", "")
				.putString("privacypolicy", "/legal/privacy").apply();
		SettingsActivity settings = open(SettingsActivity.class);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.dallalor.android.aggie",
				tap(settings, "rate_app").getDataString());
		assertEquals("http://www.stationnews.example/templates/termsofuse", tap(settings, "show_terms").getStringExtra("url"));
		assertEquals("http://www.stationnews.example/legal/privacy", tap(settings, "show_privacy").getStringExtra("url"));
	}

	@Test
	public void fullScreenItemsDoWhatTheyName() throws Exception {
		// Weather starts true and Live explicitly false; Sports is never sent, and its box must
		// still come up unchecked.
		OneSignal.sendTag("Weather", "true");
		OneSignal.sendTag("Live", "false");
		SettingsActivity settings = open(OtherStationSettings.class);
		waitChecked((CheckBoxPreference) settings.findPreference("weatherAlertEnabled"));
		assertFalse(((CheckBoxPreference) settings.findPreference("liveAlertEnabled")).isChecked());
		assertFalse(((CheckBoxPreference) settings.findPreference("sportsAlertEnabled")).isChecked());

		assertEquals(ViewEditLocations.class.getName(), tap(settings, "edit_locations").getComponent().getClassName());
		assertEquals(ViewClosings.class.getName(), tap(settings, "edit_closings").getComponent().getClassName());
		assertEquals(ViewSevereLocations.class.getName(), tap(settings, "edit_severe").getComponent().getClassName());

		// Each tap flips its box: Weather goes from true to false, and the five others go from
		// unchecked to true, which is what the loop below expects.
		for (String key : ALERT_KEYS) {
			tap(settings, key);
		}
		JSONObject tags = tags();
		for (int i = 0; i < ALERT_TAGS.length; i++) {
			assertEquals(ALERT_TAGS[i], ALERT_TAGS[i].equals("Weather") ? "false" : "true", tags.getString(ALERT_TAGS[i]));
		}
	}

	/** Ticks the GPS box of the full screen, grants the location permission it asks for and delivers a fix. */
	private static SettingsActivity tickGpsAndFix() {
		SettingsActivity settings = open(OtherStationSettings.class);
		// Ticking GPS asks for the fine location permission with request code 0.
		tap(settings, "gpsEnabled");
		ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		assertEquals(0, request.requestCode);
		// The permission is granted on the application, and then the result is delivered by
		// calling onRequestPermissionsResult directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings.onRequestPermissionsResult(0, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.6);
		fix.setLongitude(-96.3);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix, with its current timestamp, to the app's location
		// listeners.
		shadowOf((LocationManager) settings.getSystemService(LocationManager.class)).simulateLocation(fix);
		return settings;
	}

	private static void waitForCurrentLocation() throws Exception {
		AppTestSupport.waitUntil("the current location", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for any stored location, then checks that there is exactly one, carrying
				// ZipGeocoder's 77845 and the string "true" as its GPS flag.
				return !MainAppDelegate.getDataSource().getAllLocations().isEmpty();
			}
		});
		List<Locations> stored = MainAppDelegate.getDataSource().getAllLocations();
		assertEquals(1, stored.size());
		assertEquals("77845", stored.get(0).getZip());
		assertEquals("true", stored.get(0).getIsGPS());
	}

	@Test
	@Config(shadows = ZipGeocoder.class)
	public void gpsBoxStoresAndDropsTheCurrentLocation() throws Exception {
		SettingsActivity settings = tickGpsAndFix();
		waitForCurrentLocation();
		// A second tap unticks the box, which removes the stored current location again.
		tap(settings, "gpsEnabled");
		assertTrue(MainAppDelegate.getDataSource().getAllLocations().isEmpty());
	}

	@Test
	@Config(shadows = ZipGeocoder.class)
	public void onAmazonTheGpsBoxStoresTheCurrentLocationToo() throws Exception {
		// Same path with the manufacturer changed; the location must still be stored.
		ShadowBuild.setManufacturer("Amazon");
		tickGpsAndFix();
		waitForCurrentLocation();
	}

	@Test
	public void gpsRationaleShowsAMessageThenAsksAndADenialTurnsTheBoxOff() throws Exception {
		// Making the rationale flag true sends the tap through the explanatory message before the
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		SettingsActivity settings = open(OtherStationSettings.class);
		tap(settings, "gpsEnabled");
		// Idles so the message has time to show before the visible texts are collected.
		AppTestSupport.idleFor(500);
		List<String> texts = new ArrayList<String>();
		AppTestSupport.visibleTexts(settings.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains("Enable location access for weather information in your area."));
		ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
		settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		// The default of true means this passes only if a denial wrote false to gpsEnabled.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("gpsEnabled", true));
	}

	@Test
	public void termsScreenShowsItsText() throws Exception {
		// Only setup is run, without visible, before the decor view's texts are collected.
		ViewTerms terms = Robolectric.buildActivity(ViewTerms.class).setup().get();
		List<String> texts = new ArrayList<String>();
		AppTestSupport.visibleTexts(terms.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains(terms.getString(R.string.terms_text)));
	}
}
