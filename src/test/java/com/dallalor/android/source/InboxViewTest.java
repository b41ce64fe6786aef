/*
 * Checks the push inbox screen under Robolectric. Each test opens the app through
 * SettingsActivityTest.openApp, sends OneSignal tags and opens InboxView. It then compares the
 * rows with the message constants, taps, deletes or clears, and reads the rows again. Every change
 * is also checked on a second, freshly built inbox, so it must reach storage and not only the open
 * list.
 */
package com.dallalor.android.source;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.widget.ListView;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push inbox: the station's message list fetched, filtered by the alert tags and read state, opened, deleted. */
@RunWith(RobolectricTestRunner.class)
public class InboxViewTest {

	/**
	 * Expected rows in the form rows() builds: category, date, title and message joined by "|".
	 * They are declared in the order the full inbox lists them.
	 */
	private static final String COUNCIL = "Breaking News|12/16 9:05 PM|Breaking News|City council approves new park budget";
	private static final String STORM = "Severe Weather|12/16 7:40 PM|Severe Weather|Severe Thunderstorm Warning for Brazos County until 9:45 PM";
	private static final String SNOW = "Weather Forecast|12/16 7:15 AM|Forecast|Cold front brings first snow of the season";
	private static final String SCORE = "Sports|12/15 10:30 PM|Final Score|Aggies win the season opener 31-17";
	private static final String LIVE = "Live Reminders|12/15 5:55 PM|Live at 6|Watch the evening news live now";
	private static final String BAND = "Trending|12/14 12:00 PM|Trending|High school band heads to national finals";
	private static final String GAME = "Sports|12/10 7:00 PM|Game Day|Aggies host the rivals on Saturday";

	/** Opens the inbox from the home screen's menu and waits until its list is built. */
	private static InboxView openInbox() throws Exception {
		// setup() runs the activity through create, start, resume and visible, but the adapter
		// field may still be null when it returns, so it is polled before any row is read.
		final InboxView inbox = Robolectric.buildActivity(InboxView.class).setup().get();
		AppTestSupport.waitUntil("the inbox list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return inbox.adapter != null;
			}
		});
		return inbox;
	}

	/** Each row's visible texts (category, date, title, message) joined by "|". */
	private static List<String> rows(InboxView inbox) {
		ListView list = (ListView) inbox.findViewById(R.id.inbox_list);
		List<String> rows = new ArrayList<String>();
		// getView(i, null, list) inflates a fresh row for every position instead of reading
		// laid-out children, so all items are counted even without a layout pass.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			AppTestSupport.visibleTexts(list.getAdapter().getView(i, null, list), texts);
			StringBuilder row = new StringBuilder();
			for (String text : texts) {
				// The separator is added only once the builder holds text, so texts A, B, C give
				// "A|B|C" with no leading bar.
				row.append(row.length() > 0 ? "|" : "").append(text);
			}
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * performItemClick calls the item-click listener with a null view and the position as id; the
	 * result is the next Intent the inbox started, or null if none.
	 */
	private static Intent tapRow(InboxView inbox, int position) {
		ListView list = (ListView) inbox.findViewById(R.id.inbox_list);
		list.performItemClick(null, position, position);
		return shadowOf(inbox).getNextStartedActivity();
	}

	@Test
	public void listsChosenAlertsNewestFirstOpensAndDeletesThem() throws Exception {
		SettingsActivityTest.openApp();
		// With News, Weather and Sports on and General off, the expected rows keep the council,
		// storm, score and game messages and leave out the snow, live and band ones.
		OneSignal.sendTag("News", "true");
		OneSignal.sendTag("Weather", "true");
		OneSignal.sendTag("Sports", "true");
		OneSignal.sendTag("General", "false");
		InboxView inbox = openInbox();
		assertEquals(Arrays.asList(COUNCIL, STORM, SCORE, GAME), rows(inbox));

		Intent story = tapRow(inbox, 0);
		assertEquals(ScreenSlideActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("1001", story.getStringExtra("sid"));
		assertEquals("City council approves new park budget", story.getStringExtra("title"));
		Intent module = tapRow(inbox, 1);
		assertEquals(ViewWeather.class.getName(), module.getComponent().getClassName());
		assertEquals("action_weather_currents", module.getStringExtra("action"));

		ListView list = (ListView) inbox.findViewById(R.id.inbox_list);
		// Checking an item starts the list's multi-choice action mode. It has no public getter, so
		// it is read from ListView's private mChoiceActionMode field and its delete item is
		// invoked directly.
		list.setItemChecked(1, true);
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.menu_inbox_delete, 0);
		// idleMainLooper runs what the delete posted to the main thread before the rows are read
		// again.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(COUNCIL, SCORE, GAME), rows(inbox));
		assertEquals(Arrays.asList(COUNCIL, SCORE, GAME), rows(openInbox()));
	}

	@Test
	public void withoutTagsEveryMessageIsListedUntilDeleted() throws Exception {
		SettingsActivityTest.openApp();
		InboxView inbox = openInbox();
		// With no tags sent every message is listed; deleting position 1 removes STORM, and the
		// reopened inbox lists the other six.
		assertEquals(Arrays.asList(COUNCIL, STORM, SNOW, SCORE, LIVE, BAND, GAME), rows(inbox));
		ListView list = (ListView) inbox.findViewById(R.id.inbox_list);
		list.setItemChecked(1, true);
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.menu_inbox_delete, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList(COUNCIL, SNOW, SCORE, LIVE, BAND, GAME), rows(openInbox()));
	}

	@Test
	public void clearMarksEveryMessageRead() throws Exception {
		SettingsActivityTest.openApp();
		OneSignal.sendTag("Live", "true");
		InboxView inbox = openInbox();
		assertEquals(Arrays.asList(LIVE), rows(inbox));
		// The clear item asks for confirmation first; the list is empty only after the positive
		// button is pressed and the looper idles, both here and in a new inbox.
		shadowOf(inbox).clickMenuItem(R.id.menu_inbox_clear);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(rows(inbox).isEmpty());
		assertTrue(rows(openInbox()).isEmpty());
	}
}
