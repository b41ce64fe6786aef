/*
 * Drives the news home-screen widget through Robolectric's shadow AppWidgetManager. Each test
 * prepares app state with SettingsActivityTest or AppTestSupport, creates a widget instance, then
 * polls the widget's rendered view until the expected headline or message appears. The helpers
 * read text from the widget's latest view, count the headline-list requests that StubServers
 * recorded, and send option-change broadcasts so the provider picks a layout from the height.
 * Tests that press buttons or read rows first call setAlwaysRecreateViewsDuringUpdate(true) on the
 * shadow manager before creating the widget.
 */
package com.dallalor.android.source;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen news widget and its stack variant, filled from the headlines of the widget's placement. */
@RunWith(RobolectricTestRunner.class)
public class NewsWidgetProviderTest {

	/**
	 * First headline of the placement's list. The stepping test returns to it after one up press
	 * and one down press, and the stack test expects it in row 0.
	 */
	private static final String COUNCIL = "City council approves new park budget";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the shadowed manager, so createWidget and getViewFor act only on widgets this test
	 * creates.
	 */
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/**
	 * If the view is absent, the cast succeeds on null and getText throws a NullPointerException.
	 * An id naming a non-TextView throws a ClassCastException instead.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the shadow for the view of the widget's latest update, so each call reflects the newest
	 * render and not an earlier one.
	 */
	private View widgetView(int widget) {
		return shadowOf(manager).getViewFor(widget);
	}

	/**
	 * Polls through AppTestSupport.waitUntil until only the title matches, with no picture check.
	 * The prompt and error tests use it.
	 */
	private void waitForTitle(final int widget, final String title) throws Exception {
		AppTestSupport.waitUntil("widget title " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.equals(text(widgetView(widget), R.id.widget_title));
			}
		});
	}

	/** Waits for the story's title and its picture (64 px wide from the stand-in), so no older picture load is pending. */
	private void waitForStory(final int widget, final String title) throws Exception {
		AppTestSupport.waitUntil("widget story " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View view = widgetView(widget);
				// getDrawable is null until a picture is set, and the instanceof test below
				// rejects both null and any drawable that is not a bitmap.
				Drawable picture = ((ImageView) view.findViewById(R.id.widget_thumbnail_image)).getDrawable();
				return title.equals(text(view, R.id.widget_title)) && picture instanceof BitmapDrawable
						&& ((BitmapDrawable) picture).getBitmap().getWidth() == 64;
			}
		});
	}

	/**
	 * Clicks a view in the current render, then blocks until the target story and its picture are
	 * shown, so the next tap acts on a settled view.
	 */
	private void tap(int widget, int id, String title) throws Exception {
		widgetView(widget).findViewById(id).performClick();
		waitForStory(widget, title);
	}

	/**
	 * Counts every logged request to the headline-list template path. Callers compare counts
	 * before and after an update rather than assuming a starting value.
	 */
	private static int headlineDownloads() {
		int count = 0;
		for (StubServers.Request request : StubServers.requests()) {
			count += request.path.equals("/templates/json_headlines_list") ? 1 : 0;
		}
		return count;
	}

	/**
	 * Broadcasts the options change straight to the provider with only a minimum height set, then
	 * idles the main looper so the new layout is rendered before the caller reads it.
	 */
	private void resize(int widget, int minHeight) {
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, NewsWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
		AppTestSupport.idleFor(0);
	}

	@Test
	public void showsHeadlinesStepsThroughThemAndOpensTheStory() throws Exception {
		// openApp runs first so the widget finds the app's settings; with only the servers
		// started, the widget shows the open-the-app prompt instead, as
		// beforeTheAppWasOpenedTheWidgetSaysSo checks.
		SettingsActivityTest.openApp();
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		int widget = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
		waitForStory(widget, COUNCIL);
		assertEquals("[Jane Reporter] - Dec 16, 2026 5:10 PM", text(widgetView(widget), R.id.widget_date));
		tap(widget, R.id.widget_arrow_up, "High school band heads to national finals");
		// One up press followed by one down press lands back on COUNCIL, so the two arrows move in
		// opposite directions through the same list.
		tap(widget, R.id.widget_arrow_down, COUNCIL);
		tap(widget, R.id.widget_arrow_down, "Road work closes Elm Street bridge");
		tap(widget, R.id.widget_arrow_down, "Volunteers clean up the river bank");
		// This story's date line starts with the app name, whereas COUNCIL's starts with a
		// bracketed byline.
		assertEquals(app.getString(R.string.app_name) + " - Dec 15, 2026 9:00 AM", text(widgetView(widget), R.id.widget_date));

		widgetView(widget).findViewById(R.id.widget_click_area).performClick();
		Intent splash = shadowOf(app).getNextStartedActivity();
		// COUNCIL is row 0 in the stack test, and two down presses from it reach the story at
		// index 2, matching the startPage asserted below.
		assertEquals("1003", splash.getStringExtra("sid"));
		Intent story = SettingsActivityTest.splashTo(splash);
		assertEquals(ScreenSlideActivity.class.getName(), story.getComponent().getClassName());
		assertEquals(2, story.getIntExtra("startPage", -1));
	}

	@Test
	public void aStaleListIsFetchedAgainAndResizeChangesLayout() throws Exception {
		SettingsActivityTest.openApp();
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		int widget = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
		waitForStory(widget, COUNCIL);
		int downloads = headlineDownloads();
		// Backdating the saved update time by 11 minutes makes the next update download the list
		// again, so exactly one more headline request is expected.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putLong("widget_update_date", System.currentTimeMillis() - 11 * 60 * 1000).apply();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, NewsWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
		// one main-looper task at a time, so the download's answer can't replace the text before it is read
		for (int i = 0; i < 20 && !"Loading...".equals(text(widgetView(widget), R.id.widget_date)); i++) {
			// At most 20 tasks run; if the loading text never appears within them, the assertion
			// below fails.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("Loading...", text(widgetView(widget), R.id.widget_date));
		waitForStory(widget, COUNCIL);
		assertEquals(downloads + 1, headlineDownloads());

		resize(widget, 80);
		// A minimum height of 80 selects the small layout and 300 the large one; heights between
		// them are not checked here.
		assertEquals(R.layout.news_widget_small, widgetView(widget).getSourceLayoutResId());
		resize(widget, 300);
		assertEquals(R.layout.news_widget_large, widgetView(widget).getSourceLayoutResId());
	}

	@Test
	public void beforeTheAppWasOpenedTheWidgetSaysSo() throws Exception {
		// Only the stub servers start and openApp is never called, so the widget shows its prompt
		// instead of headlines.
		AppTestSupport.startServers();
		int widget = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
		waitForTitle(widget, "Please open the app first then reload the widget.");
	}

	@Test
	public void aPlacementWithoutStoriesShowsTheError() throws Exception {
		SettingsActivityTest.openApp();
		// Pointing widget_path at /no/stories makes the provider show its error text instead of a
		// headline.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widget_path", "/no/stories").apply();
		int widget = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
		waitForTitle(widget, "Error: Please open the app and try again.");
	}

	@Test
	public void largeWidgetStackListsTheSameHeadlines() throws Exception {
		SettingsActivityTest.openApp();
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		int widget = shadowOf(manager).createWidget(NewsWidgetProvider.class, R.layout.news_widget);
		waitForStory(widget, COUNCIL);
		resize(widget, 300);
		final AdapterView<?> stack = (AdapterView<?>) widgetView(widget).findViewById(R.id.stackWidgetView);
		final View[] rows = new View[2];
		AppTestSupport.waitUntil("the stack's rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The stack adapter fills in later, so the wait requires all 6 rows and requires
				// both first rows to have title views. The rows array carries the rows out of the
				// anonymous Callable.
				if (stack.getAdapter().getCount() != 6) {
					return false;
				}
				rows[0] = stack.getAdapter().getView(0, null, stack);
				rows[1] = stack.getAdapter().getView(1, null, stack);
				return rows[0].findViewById(R.id.stackWidgetItemTitle) != null && rows[1].findViewById(R.id.stackWidgetItemTitle) != null;
			}
		});
		assertEquals(COUNCIL, text(rows[0], R.id.stackWidgetItemTitle));
		assertEquals("[Jane Reporter] - Dec 16, 2026 5:10 PM", text(rows[0], R.id.stackWidgetItemDate));
		// Only the first row shows the breaking banner; the second row's banner is GONE.
		assertEquals(View.VISIBLE, rows[0].findViewById(R.id.breakingbanner).getVisibility());
		assertEquals(View.GONE, rows[1].findViewById(R.id.breakingbanner).getVisibility());
	}
}
