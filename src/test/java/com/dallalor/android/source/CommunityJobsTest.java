/*
 * Starts the community calendar, a day's events, closings, sports scores, the submission form and
 * the map from intents like the ones the app builds, then reads back what each screen shows and
 * which activity it starts next. Every test runs after setUp, which starts the stub servers with a
 * fresh Glide, gives the geocoder shadow the place "77840" and runs the station setup that
 * VideoJobsTest uses. The screens load on background tasks, so the helpers poll through
 * AppTestSupport.waitUntil, which keeps idling the main looper until content is visible or a row
 * count is reached. FedGeocoder keeps its places in one static map that setUp and the map test add
 * to.
 */
package com.dallalor.android.source;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Community calendar and day, school closings, sports scores, submissions and the map, each started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunityJobsTest.FedGeocoder.class)
public class CommunityJobsTest {

	/** Geocoder answering from the places a test gives it (the platform's geocoder service is absent here). */
	@Implements(Geocoder.class)
	public static class FedGeocoder {
		/**
		 * Keyed by the exact location string the app asks for. The value is {latitude, longitude}.
		 * Lookup is an exact string match, so a name with different spacing or case finds nothing.
		 */
		static final Map<String, double[]> places = new HashMap<String, double[]>();

		/**
		 * Stands in for Geocoder.getFromLocationName. The max argument is ignored, and the result
		 * holds one Address for a known name or is empty for an unknown one. The map test relies
		 * on the empty case to get no marker.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			if (places.containsKey(name)) {
				Address address = new Address(Locale.US);
				address.setLatitude(places.get(name)[0]);
				address.setLongitude(places.get(name)[1]);
				// The postal code is the queried name itself, so looking up "77840" returns an
				// Address whose postal code is "77840".
				address.setPostalCode(name);
				found.add(address);
			}
			return found;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServers();
		// Gives every test a known place for the name "77840", at latitude 30.61 and longitude
		// -96.31.
		FedGeocoder.places.put("77840", new double[] {30.61, -96.31});
		VideoJobsTest.downloadStationSetup();
	}

	/**
	 * Builds the intent through the app's own ActionHandler, passing the test's action, data and
	 * extra with every other argument fixed. Each screen therefore gets the intent the app itself
	 * would build, not a hand-made one.
	 */
	static Intent action(String action, String data, String extra) {
		return new ActionHandler(RuntimeEnvironment.getApplication())
				.getSingleIntent(action, "Community", data, extra, "Community", "/4321/aggie/home", "");
	}

	/**
	 * Returns the trimmed, non-empty texts of visible TextViews under the view with this id, in
	 * layout order. A hidden parent drops its whole subtree.
	 */
	static List<String> texts(android.app.Activity activity, int id) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.visibleTexts(activity.findViewById(id), out);
		return out;
	}

	/**
	 * Polls until the view with this id is VISIBLE, within AppTestSupport's 90 second limit. The
	 * view must exist, because findViewById returning null would throw on every poll.
	 */
	static void waitVisible(final android.app.Activity activity, final int id) throws Exception {
		AppTestSupport.waitUntil("the screen's content", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Collects calendar cells depth-first in layout order. It does not descend into a cell once
	 * one is found.
	 */
	static void cells(View view, List<CalendarCellView> out) {
		if (view instanceof CalendarCellView) {
			out.add((CalendarCellView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				cells(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	@Test
	public void calendarHighlightsEventDaysAndOpensTheDay() throws Exception {
		ViewCalendar calendar = Robolectric.buildActivity(ViewCalendar.class,
				action("action_community_calendar", "/community/calendar", "")).setup().visible().get();
		waitVisible(calendar, R.id.sub_container);
		ListView months = (ListView) calendar.findViewById(R.id.calendar_view);
		List<CalendarCellView> cells = new ArrayList<CalendarCellView>();
		// Only the first child of the month list is searched. The expectation below treats that
		// child as today's month.
		cells(months.getChildAt(0), cells);

		// the event days of this month (events are dated today + 0, 3, 12 and 40 days) are highlighted
		Calendar today = Calendar.getInstance();
		// Worked example: if today is the 20th of a 30-day month, offsets 0 and 3 give the 20th
		// and 23rd, while 12 and 40 fall in later months. The expected set is therefore {20, 23}.
		TreeSet<Integer> expected = new TreeSet<Integer>();
		for (int offset : new int[] {0, 3, 12, 40}) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, offset);
			if (day.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				expected.add(day.get(Calendar.DATE));
			}
		}
		TreeSet<Integer> highlighted = new TreeSet<Integer>();
		CalendarCellView todayCell = null;
		CalendarCellView quietDay = null;
		for (CalendarCellView cell : cells) {
			// Padding cells from the next or previous month carry day numbers that could clash
			// with this month's dates, so they are skipped.
			if (!cell.isCurrentMonth()) {
				continue;
			}
			int[] state = cell.getDrawableState();
			// Arrays.binarySearch only works on a sorted array, hence the sort of the drawable
			// state first.
			Arrays.sort(state);
			int date = Integer.parseInt(cell.getDayOfMonthTextView().getText().toString());
			if (Arrays.binarySearch(state, com.squareup.timessquare.R.attr.tsquare_state_highlighted) >= 0) {
				highlighted.add(date);
			}
			if (cell.isToday()) {
				todayCell = cell;
			} else if (cell.isSelectable() && !expected.contains(date)) {
				quietDay = cell;
			}
		}
		assertEquals(expected, highlighted);

		// a day without events opens nothing
		if (quietDay != null) {
			// Tapping a day with no events must start no activity at all.
			quietDay.performClick();
			assertEquals(null, Shadows.shadowOf(calendar).getNextStartedActivity());
		}
		// Today's cell always lies in the current month, so todayCell is not null here.
		todayCell.performClick();
		Intent day = Shadows.shadowOf(calendar).getNextStartedActivity();
		assertEquals(ViewCommunityToday.class.getName(), day.getComponent().getClassName());
		// The title is day/month/year with no zero padding, and the month is +1 because Calendar
		// counts months from 0. Day 5 of month index 2 gives "5/3/" followed by the year.
		assertEquals(today.get(Calendar.DATE) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR), day.getStringExtra("title"));
		assertEquals("/community/calendar", day.getStringExtra("path"));
		Calendar chosen = Calendar.getInstance();
		chosen.setTimeInMillis(day.getLongExtra("date", 0));
		// The "date" extra is milliseconds and is compared only by day of the year, so the time of
		// day does not matter.
		assertEquals(today.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void communityTodayListsTheEventsOfTheDateOrSaysThereAreNone() throws Exception {
		ViewCommunityToday screen = Robolectric.buildActivity(ViewCommunityToday.class,
				action("action_community_today", "/community/calendar", "")).setup().visible().get();
		waitVisible(screen, R.id.sub_container);
		String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Calendar.getInstance().getTime());
		// Both of today's events appear in layout order. Dates use MM/dd/yyyy, and the second
		// event shows the bare date with no " - time" suffix.
		assertEquals(Arrays.asList("Holiday lights parade", date + " - 6:00 PM", "Main Street", "Floats and bands downtown.", "Free",
				"Food drive", date, "City Hall", "Bring canned food.", "All day"), texts(screen, R.id.communityContainer));

		Intent tomorrow = action("action_community_today", "/community/calendar", "");
		// Adds one day in milliseconds to ask for tomorrow, for which the screen must show only
		// its empty-state sentence.
		tomorrow.putExtra("date", System.currentTimeMillis() + 24L * 3600 * 1000);
		screen = Robolectric.buildActivity(ViewCommunityToday.class, tomorrow).setup().visible().get();
		waitVisible(screen, R.id.sub_container);
		assertEquals(Arrays.asList("There are no events for this date."), texts(screen, R.id.communityContainer));
	}

	@Test
	public void closingsSearchByNameZipAndCountySubscribesAndRemoves() throws Exception {
		// Started with a plain explicit intent rather than through ActionHandler.
		final ViewClosings screen = Robolectric.buildActivity(ViewClosings.class,
				new Intent(RuntimeEnvironment.getApplication(), ViewClosings.class)).setup().visible().get();
		// Waits until the screen's nameList has at least one entry before typing into the search
		// box.
		AppTestSupport.waitUntil("the organisations", new Callable<Boolean>() {
			public Boolean call() {
				return screen.nameList.size() > 0;
			}
		});
		AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteClosingsTextView);
		// Each search mode is chosen by its radio button: name ("SHS"), then zip ("30677"), then
		// county ("Clarke"). Each pick adds exactly one subscription row.
		choose(search, "SHS");
		waitRows(screen, 1);
		((RadioButton) screen.findViewById(R.id.buttonClosingsZip)).setChecked(true);
		choose(search, "30677");
		waitRows(screen, 2);
		((RadioButton) screen.findViewById(R.id.buttonClosingsCounty)).setChecked(true);
		choose(search, "Clarke");
		waitRows(screen, 3);
		// sortedRows fixes the order independently of the screen's own row order. The "X" after
		// each name is the text of that row's second child.
		assertEquals(Arrays.asList("Springfield High School", "X", "Oconee Middle School", "X", "Springfield Elementary", "X"),
				sortedRows(screen));

		// a fourth is taken, a fifth is refused
		((RadioButton) screen.findViewById(R.id.buttonClosingsName)).setChecked(true);
		choose(search, "First");
		waitRows(screen, 4);
		// A fifth pick is refused with an alert, and after idling 500 ms the stored count is still
		// 4.
		choose(search, "Oconee");
		assertEquals("Only 4 closings can be added.",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		AppTestSupport.idleFor(500);
		assertEquals(4, screen.countTags());

		// removing one leaves the others
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.itemContainer);
		((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
		// Clicking the second child of the first row removes it. The wait requires both the rows
		// and the stored tags to drop to 3.
		waitRows(screen, 3);
	}

	/** Types the text, waits for the suggestions and picks the first, as the drop-down list does. */
	static void choose(final AutoCompleteTextView search, String text) throws Exception {
		// Setting the text starts the adapter's filtering, and the wait below lasts until at least
		// one suggestion exists.
		search.setText(text);
		AppTestSupport.waitUntil("suggestions for " + text, new Callable<Boolean>() {
			public Boolean call() {
				return search.getAdapter().getCount() > 0;
			}
		});
		// A throwaway ListView over the same adapter gives onItemClick a parent to read from.
		// Position 0 selects the first suggestion, and the view argument is null. The field must
		// have an OnItemClickListener, or this throws.
		ListView dropDown = new ListView(search.getContext());
		dropDown.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
	}

	static void waitRows(final ViewClosings screen, final int count) throws Exception {
		AppTestSupport.waitUntil(count + " subscriptions", new Callable<Boolean>() {
			public Boolean call() {
				// Both the visible rows and countTags must equal the count, so the screen and the
				// stored subscriptions agree.
				return ((ViewGroup) screen.findViewById(R.id.itemContainer)).getChildCount() == count
						&& screen.countTags() == count;
			}
		});
	}

	static List<String> sortedRows(ViewClosings screen) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.itemContainer);
		List<String> out = new ArrayList<String>();
		// For each of three fixed names, appends the name and then the row's second-child text. A
		// missing name adds nothing, which shortens the list so the equality check fails.
		for (String name : new String[] {"Springfield High School", "Oconee Middle School", "Springfield Elementary"}) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(i);
				if (((TextView) row.getChildAt(0)).getText().toString().equals(name)) {
					out.add(name);
					out.add(((TextView) row.getChildAt(1)).getText().toString());
				}
			}
		}
		return out;
	}

	@Test
	public void localScoresByLeagueWithTheFinalWinnerBold() throws Exception {
		ViewSports sports = Robolectric.buildActivity(ViewSports.class, action("action_sports_list", "local", "")).setup().visible().get();
		waitVisible(sports, R.id.sub_container);
		Spinner leagues = (Spinner) sports.findViewById(R.id.league_spinner);
		// The local feed gives two leagues, with "Basketball" first. Its first league holds two
		// games.
		assertEquals(2, leagues.getCount());
		assertEquals("Basketball", leagues.getItemAtPosition(0));
		ListView games = (ListView) sports.findViewById(R.id.sportslist);
		assertEquals(2, games.getAdapter().getCount());
		View row = games.getAdapter().getView(0, null, games);
		assertEquals("Springfield High", ((TextView) row.findViewById(R.id.t1_name)).getText().toString());
		// A final game shows its winner in bold, and the local list hides team icons.
		assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.t1_name)).getTypeface().getStyle());
		assertEquals(View.GONE, row.findViewById(R.id.t1_icon).getVisibility());
		// a game not yet final shows no bold winner
		View half = games.getAdapter().getView(1, null, games);
		assertEquals("HALF", ((TextView) half.findViewById(R.id.status)).getText().toString());
		// getTypeface can be null when no style was set, so null counts as NORMAL.
		assertEquals(Typeface.NORMAL, ((TextView) half.findViewById(R.id.t1_name)).getTypeface() == null ? Typeface.NORMAL
				: ((TextView) half.findViewById(R.id.t1_name)).getTypeface().getStyle());

		// Idling 100 ms lets the spinner's selection reach the list, which then shows the second
		// league's games.
		leagues.setSelection(1);
		AppTestSupport.idleFor(100);
		View football = games.getAdapter().getView(0, null, games);
		assertEquals("Cedar Shoals", ((TextView) football.findViewById(R.id.t2_name)).getText().toString());
		assertEquals(View.VISIBLE, football.findViewById(R.id.t2_winner_indicator).getVisibility());
	}

	@Test
	public void aFeedWithoutGamesSaysThereAreNoScores() throws Exception {
		// Written with commit, which is synchronous, before the activity starts so the screen
		// reads "none" when it loads.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("station_callletters", "none").commit();
		final ViewSports sports = Robolectric.buildActivity(ViewSports.class, action("action_sports_list", "local", "")).setup().visible().get();
		AppTestSupport.waitUntil("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) sports.findViewById(R.id.loading_text)).getText().toString().equals("No scores at this time");
			}
		});
		// Once the empty answer arrives, the progress bar must be INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, sports.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void proScoresShowTeamLogos() throws Exception {
		ViewSports sports = Robolectric.buildActivity(ViewSports.class, action("action_sports_list", "pro", "")).setup().visible().get();
		waitVisible(sports, R.id.sub_container);
		Spinner leagues = (Spinner) sports.findViewById(R.id.league_spinner);
		assertEquals(3, leagues.getCount());
		ListView games = (ListView) sports.findViewById(R.id.sportslist);
		View row = games.getAdapter().getView(0, null, games);
		// The first team's icon must be created from the sports_atl drawable resource.
		assertEquals(R.drawable.sports_atl, Shadows.shadowOf(((android.widget.ImageView) row.findViewById(R.id.t1_icon)).getDrawable()).getCreatedFromResId());

		// refresh downloads again without doubling the games
		Shadows.shadowOf(sports).clickMenuItem(R.id.menu_refresh);
		// Straight after the refresh click the content is hidden, with no idling in between.
		assertEquals(View.GONE, sports.findViewById(R.id.sub_container).getVisibility());
		waitVisible(sports, R.id.sub_container);
		assertEquals(3, leagues.getCount());
		// After reloading, the counts are the same as before: three leagues and one game in the
		// first.
		assertEquals(1, games.getAdapter().getCount());
	}

	@Test
	public void storyFormSendsTheFieldsAndPhotoByEmail() throws Exception {
		// The data is a comma-separated list of recipients, and the "story" extra selects the
		// story form with a photo button.
		ViewUGCForm form = Robolectric.buildActivity(ViewUGCForm.class,
				action("action_ugc_form", "news@stationnews.example,desk@stationnews.example", "story")).setup().visible().get();
		form.findViewById(R.id.submit_photobtn).performClick();
		// peek leaves the started intent in place, and the same intent is handed back with the
		// result below.
		Intent pick = Shadows.shadowOf(form).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the picked photo is a row of the media store
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "fire.jpg");
		image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// Inserting a media store row yields a content Uri to return as the picked photo.
		Uri photo = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		Shadows.shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(photo));
		// Idles the main looper so the result's handling updates the photo label.
		AppTestSupport.idleFor(0);
		assertEquals("1 Photo Attached.", ((TextView) form.findViewById(R.id.submit_photolabel)).getText().toString());

		((TextView) form.findViewById(R.id.submit_nameentry)).setText("Ann");
		((TextView) form.findViewById(R.id.submit_titleentry)).setText("Fire");
		((TextView) form.findViewById(R.id.submitentry)).setText("Smoke seen");
		form.findViewById(R.id.submit_post).performClick();
		Intent chooser = Shadows.shadowOf(form).getNextStartedActivity();
		// The chooser wraps the mail intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		// The comma-separated data becomes one address per array entry.
		assertEquals(Arrays.asList("news@stationnews.example", "desk@stationnews.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("New User Submitted Story Alert", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body joins name, title and text with blank lines between them.
		assertEquals("Submitted by: Ann\n\nTitle: Fire\n\nSmoke seen", mail.getStringExtra(Intent.EXTRA_TEXT));
		List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("file", streams.get(0).getScheme());
		// The attachment is a file Uri whose path contains /Pictures/fire, not the content Uri
		// inserted above.
		assertTrue(streams.get(0).getPath(), streams.get(0).getPath().contains("/Pictures/fire"));
		// Sending finishes the form.
		assertTrue(form.isFinishing());

		// the next story goes without the earlier photo
		form = Robolectric.buildActivity(ViewUGCForm.class, action("action_ugc_form", "news@stationnews.example", "story")).setup().visible().get();
		((TextView) form.findViewById(R.id.submit_nameentry)).setText("Bob");
		((TextView) form.findViewById(R.id.submit_titleentry)).setText("Flood");
		((TextView) form.findViewById(R.id.submitentry)).setText("Water on Main St");
		form.findViewById(R.id.submit_post).performClick();
		mail = Shadows.shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// With no photo picked, the stream list is present but empty.
		assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
	}

	@Test
	public void eventFormReportsAnEmptyRequiredField() throws Exception {
		// The "community" extra shows the date field and hides the photo button.
		ViewUGCForm form = Robolectric.buildActivity(ViewUGCForm.class,
				action("action_ugc_form", "events@stationnews.example", "community")).setup().visible().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.submit_dateentry).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.submit_photobtn).getVisibility());
		((TextView) form.findViewById(R.id.submit_nameentry)).setText("Ann");
		((TextView) form.findViewById(R.id.submit_titleentry)).setText("Bake sale");
		// The date and description fields are left empty, so submitting starts nothing and shows
		// the required-fields alert.
		form.findViewById(R.id.submit_post).performClick();
		assertEquals(null, Shadows.shadowOf(form).getNextStartedActivity());
		assertEquals("You must fill out all fields to submit an event.",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void mapMarksTheGeocodedAddressAndKeepsTypeAndZoomPreferences() throws Exception {
		// Adds the street address to the shared places so the map can place a marker.
		FedGeocoder.places.put("100 Main St, Springfield", new double[] {33.95, -83.38});
		ViewMap map = Robolectric.buildActivity(ViewMap.class,
				action("action_get_map", "100 Main St, Springfield", "Council votes on park")).setup().visible().get();
		GoogleMap google = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		Marker marker = google.getMarkers().get(0);
		assertEquals("100 Main St, Springfield", marker.getTitle());
		assertEquals("Council votes on park", marker.getSnippet());
		assertEquals(33.95, marker.getPosition().latitude, 1e-9);
		// The first map opens at zoom 12 with a marker titled by the address and a snippet from
		// the extra.
		assertEquals(12f, google.getCameraPosition().zoom, 0f);

		// Map Settings > Map Type > Satellite, then Default Zoom > 4
		Shadows.shadowOf(map).clickMenuItem(R.id.menu_map_prefs);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Shadows.shadowOf(map).clickMenuItem(R.id.menu_map_prefs);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, google.getMapType());
		assertEquals(9f, google.getCameraPosition().zoom, 0f);

		// the next map opens with the saved type and zoom
		ViewMap next = Robolectric.buildActivity(ViewMap.class,
				action("action_get_map", "100 Main St, Springfield", "")).setup().visible().get();
		// A fresh activity reads back the type and zoom chosen on the earlier map.
		GoogleMap nextMap = ((MapFragment) next.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, nextMap.getMapType());
		assertEquals(9f, nextMap.getCameraPosition().zoom, 0f);

		// an address the geocoder does not know gives no marker, and the settings menu still works
		ViewMap unknown = Robolectric.buildActivity(ViewMap.class,
				action("action_get_map", "Nowhere Lane", "")).setup().visible().get();
		// An address the geocoder does not know gives no marker, and picking item 1 of the map
		// types still sets HYBRID.
		GoogleMap empty = ((MapFragment) unknown.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertTrue(empty.getMarkers().isEmpty());
		Shadows.shadowOf(unknown).clickMenuItem(R.id.menu_map_prefs);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, empty.getMapType());
	}
}
