/*
 * Tests the weather locations screen and the severe-weather counties screen. On ViewEditLocations
 * the Add item starts a place search for a result. The tests run PlaceAutocompleteActivity
 * themselves, hand its result back with receiveResult, and check both the rows and
 * MainAppDelegate's data source. GetZipGeocoder applies only where @Config names it, and turns the
 * picked point into a zip through the weather server. On ViewSevereLocations, counties picked from
 * an autocomplete box are kept as OneSignal tags, read back through SettingsActivityTest.tags().
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weather locations screen (place search, zip, list, delete) and the severe-weather counties screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationsJobsTest {

	/** Geocoder asking the stand-in weather server's getzip.php for the point's zip (no geocoder service here). */
	@Implements(Geocoder.class)
	public static class GetZipGeocoder {
		/**
		 * Replaces Geocoder.getFromLocation while the shadow is active. It GETs getzip.php from
		 * the weather_server preference, or the default URL, with the point's lat and lng. The
		 * "\\A" delimiter reads the whole body as one token, which is trimmed and returned as the
		 * postal code of a single US Address; max is not used.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
			String server = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
					.getString("weather_server", "http://weather.newsapp.example/");
			InputStream in = new URL(server + "getzip.php?lat=" + lat + "&lng=" + lng).openStream();
			String zip = new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
			in.close();
			Address address = new Address(Locale.US);
			address.setPostalCode(zip);
			return new ArrayList<Address>(Arrays.asList(address));
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServers();
		WeatherJobsTest.downloadSetup();
	}

	/**
	 * Visible texts under itemContainer in layout order; each row yields two, its name then "X",
	 * so n rows give 2n texts.
	 */
	private static List<String> texts(Activity screen) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.visibleTexts(screen.findViewById(R.id.itemContainer), out);
		return out;
	}

	/** Taps "X" on the row showing the name. */
	private static void delete(Activity screen, String name) {
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.itemContainer);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			// Row i's name is text 2*i because every row contributes a name and an "X"; child 1 of
			// the row is the X button. A name not on screen fails the test.
			if (texts(screen).get(2 * i).equals(name)) {
				row.getChildAt(1).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Taps Add and returns the place search it starts. */
	private static ShadowActivity.IntentForResult search(ViewEditLocations screen) {
		shadowOf(screen).clickMenuItem(R.id.menu_add_location);
		// The Add item must start the place search for a result; the returned IntentForResult is
		// later reused to route the picker's answer back.
		ShadowActivity.IntentForResult search = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PlaceAutocomplete.ACTION_AUTOCOMPLETE, search.intent.getAction());
		return search;
	}

	/** Taps Add, types the query in the place search the app opens, picks its first place; returns the edit screen. */
	private static ViewEditLocations addPlace(ViewEditLocations screen, String query) {
		ShadowActivity.IntentForResult search = search(screen);
		// The picker is built from a copy of the search intent. Its content view's first child
		// holds the query EditText at index 0 and the place list at index 1. Clicking place 0 sets
		// the picker's result, which receiveResult delivers to the edit screen as the answer to
		// the search.
		PlaceAutocompleteActivity picker = Robolectric.buildActivity(PlaceAutocompleteActivity.class, new Intent(search.intent)).setup().get();
		ViewGroup layout = (ViewGroup) picker.findViewById(android.R.id.content);
		((EditText) ((ViewGroup) layout.getChildAt(0)).getChildAt(0)).setText(query);
		ListView places = (ListView) ((ViewGroup) layout.getChildAt(0)).getChildAt(1);
		places.performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return screen;
	}

	private static ViewEditLocations openEditLocations() {
		return Robolectric.buildActivity(ViewEditLocations.class,
				new Intent(RuntimeEnvironment.getApplication(), ViewEditLocations.class)).setup().get();
	}

	@Test
	@Config(shadows = GetZipGeocoder.class)
	public void editLocationsAddsSearchedPlaceAfterGpsRowAndDeletesIt() throws Exception {
		MainAppDelegate.getDataSource().addLocation("place-bryan", "Bryan, TX, USA", "77801", "false");
		// The GPS row, id "1", is added after Bryan yet is expected first, and the searched place
		// follows the stored ones.
		MainAppDelegate.getDataSource().addLocation("1", "Current Location", "77840", "true");
		ViewEditLocations screen = addPlace(openEditLocations(), "caldwell tx");

		assertEquals(Arrays.asList("Current Location", "X", "Bryan, TX, USA", "X", "Caldwell, TX 77836, USA", "X"), texts(screen));
		// The new place gets its place ID from the picker and zip 77836 from GetZipGeocoder.
		// wx_updated_timestamp reads 0, not the default -1, so adding a place wrote that
		// preference.
		List<Locations> stored = MainAppDelegate.getDataSource().getAllLocations();
		assertEquals("place-caldwell", stored.get(2).getPlaceID());
		assertEquals("77836", stored.get(2).getZip());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(screen).getLong("wx_updated_timestamp", -1));

		delete(screen, "Bryan, TX, USA");
		// A freshly opened screen is read, so the deletion must have reached the data source.
		assertEquals(Arrays.asList("Current Location", "X", "Caldwell, TX 77836, USA", "X"), texts(openEditLocations()));
	}

	@Test
	public void deletingGpsRowTurnsGpsOffAndEmptyListExplains() throws Exception {
		// gpsEnabled starts true; deleting the only row, the GPS one, must turn it off, leave no
		// stored locations and show the empty-list message first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("gpsEnabled", true).apply();
		MainAppDelegate.getDataSource().addLocation("1", "Current Location", "77840", "true");
		ViewEditLocations screen = openEditLocations();

		delete(screen, "Current Location");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("gpsEnabled", true));
		assertTrue(MainAppDelegate.getDataSource().getAllLocations().isEmpty());
		assertTrue(texts(screen).get(0).startsWith("You have not added any locations."));
	}

	@Test
	public void placeWithoutPostalCodeOrSearchErrorAddsNothing() throws Exception {
		// Robolectric's geocoder finds no address for the place.
		ViewEditLocations screen = addPlace(openEditLocations(), "navasota");
		// This test has no GetZipGeocoder, so the picked place gets no postal code and only a
		// toast appears.
		assertEquals("There was an error selecting your location.", ShadowToast.getTextOfLatestToast());

		// A RESULT_ERROR whose Status carries the message "quota" gives the error toast with that
		// message after a colon; neither case stores a location.
		shadowOf(screen).receiveResult(search(screen).intent, PlaceAutocomplete.RESULT_ERROR,
				new Intent().putExtra(PlaceAutocomplete.EXTRA_STATUS, new Status(13, "quota")));
		assertEquals("There was an error selecting your location: quota", ShadowToast.getTextOfLatestToast());
		assertTrue(MainAppDelegate.getDataSource().getAllLocations().isEmpty());
	}

	/** Opens the counties screen and waits for the county list and the tags it shows. */
	private static ViewSevereLocations openSevere() throws Exception {
		// Built with window focus as well as setup, and returned only once itemContainer has at
		// least one child, since callers read that container straight away.
		final ViewSevereLocations screen = Robolectric.buildActivity(ViewSevereLocations.class,
				new Intent(RuntimeEnvironment.getApplication(), ViewSevereLocations.class)).setup().windowFocusChanged(true).get();
		AppTestSupport.waitUntil("counties and tags", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) screen.findViewById(R.id.itemContainer)).getChildCount() > 0;
			}
		});
		return screen;
	}

	/** Types into the county box and picks the first suggestion. */
	private static void choose(final ViewSevereLocations screen, String typed) throws Exception {
		final AutoCompleteTextView box = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteSevereTextView);
		box.requestFocus();
		box.setText(typed);
		AppTestSupport.waitUntil("suggestions for " + typed, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first suggestion must start with the box's current text, so a suggestion
				// list left over from an earlier query does not end the wait. The drop-down is
				// then shown and its first row clicked through the latest ListPopupWindow.
				return box.getAdapter().getCount() > 0 && box.getAdapter().getItem(0).toString().startsWith(box.getText().toString());
			}
		});
		box.showDropDown();
		ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
	}

	private static List<String> rowsShown(final ViewSevereLocations screen, final int rows) throws Exception {
		AppTestSupport.waitUntil(rows + " county rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(screen).size() == 2 * rows;
			}
		});
		return texts(screen);
	}

	@Test
	public void severeLocationsChoosesCountyKeepsItAndDeletesIt() throws Exception {
		ViewSevereLocations screen = openSevere();
		// Typing "Wal" picks "Walker, Texas". It shows as the only row, is stored as a wx tag set
		// to "true", and is still listed on a newly opened screen.
		choose(screen, "Wal");

		assertEquals(Arrays.asList("Walker, Texas", "X"), rowsShown(screen, 1));
		assertEquals("true", SettingsActivityTest.tags().getString("wx48471"));
		assertEquals(Arrays.asList("Walker, Texas", "X"), rowsShown(openSevere(), 1));

		delete(screen, "Walker, Texas");
		// After the delete no rows remain and tags() gives null with no tags left; the screen also
		// requested the county list JSON.
		rowsShown(screen, 0);
		assertNull(SettingsActivityTest.tags());
		assertTrue(StubServers.requests().toString().contains("/modules/severe/api/severe_counties_AGGIE.json"));
	}

	@Test
	public void fourthCountyIsRefused() throws Exception {
		// The News tag plus three county tags make four. The three rows are sorted because only
		// their content is checked. Choosing a fourth county brings up the limit dialog, and the
		// same four tags remain.
		OneSignal.sendTag("News", "true");
		for (String fips : new String[] {"48041", "48051", "48185"}) {
			OneSignal.sendTag("wx" + fips, "true");
		}
		ViewSevereLocations screen = openSevere();
		List<String> rows = rowsShown(screen, 3);
		Collections.sort(rows);
		assertEquals(Arrays.asList("Brazos, Texas", "Burleson, Texas", "Grimes, Texas", "X", "X", "X"), rows);
		choose(screen, "Leo");

		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Only 3 counties can be added.", shadowOf(refused).getMessage().toString());
		JSONObject tags = SettingsActivityTest.tags();
		assertFalse(tags.has("wx48289"));
		assertEquals(4, tags.length());
	}
}
