/*
 * Tests the news screens against the servers started in setUp, with the "domain" preference
 * pointing at HOST and a default ad zone set. Screens are built from the Intent that
 * ActionHandler.getSingleIntent makes for a setup button. shownList and shownPage wait for loads
 * to finish and make rows or pages exist, and tap sends real touch events. Reflection reaches the
 * pull-to-refresh listener and the share intent that the support library keeps private.
 * templateRequests reads the StubServers request log, cleared before each test, to check which
 * templates each screen fetched.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanvalor.sdk.YMPlacementView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** News jobs: the headlines list and search, the story pager, saved stories, comments and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

	/**
	 * Every expected URL and template request below is built on this host.
	 */
	static final String HOST = "www.stationnews.example";

	@Before
	public void setUp() {
		AppTestSupport.startServers();
		StubServers.clearRequests();
		// commit writes the preferences at once, before any screen reads the domain; clearing the
		// log first keeps earlier tests' requests out of templateRequests.
		prefs().edit().putString("domain", HOST).putString("default_adzone", "/4321/aggie/home").commit();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The Intent a setup button with this action opens (ActionHandler). */
	static Intent action(String action, String title, String data, String extra) {
		// Container "News", ad zone /4321/aggie/news and "home" are fixed, so callers vary only
		// action, title, data and extra.
		return new ActionHandler(RuntimeEnvironment.getApplication())
				.getSingleIntent(action, title, data, extra, "News", "/4321/aggie/news", "home");
	}

	/** The template paths requested so far, with their queries. */
	static List<String> templateRequests() {
		List<String> out = new ArrayList<String>();
		for (StubServers.Request request : StubServers.requests()) {
			if (request.path.startsWith("/templates/")) {
				// substring(11) drops the 11-character "/templates/" prefix.
				// /templates/json_headlines_list with query placement=%2Fhome%2Fheadlines is
				// recorded as json_headlines_list?placement=%2Fhome%2Fheadlines.
				out.add(request.path.substring(11) + "?" + request.rawQuery);
			}
		}
		return out;
	}

	/** Waits until the list screen shows its list (a new adapter when one is given), lays it out and returns it. */
	static RecyclerView shownList(final Activity screen, final RecyclerView.Adapter before) throws Exception {
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
		AppTestSupport.waitUntil("the list", new Callable<Boolean>() {
			public Boolean call() {
				// Passing the old adapter as before makes the wait last until a refresh installs a
				// new one; null accepts the first adapter. The sub_container must also be visible.
				return list.getAdapter() != null && list.getAdapter() != before
						&& screen.findViewById(R.id.sub_container).getVisibility() == View.VISIBLE;
			}
		});
		// An exact 1080 by 20000 pass lays out every row of these short lists, so
		// findViewByPosition returns a view for each position the tests read.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list;
	}

	static void tap(RecyclerView list, int position) {
		View row = list.getLayoutManager().findViewByPosition(position);
		// A DOWN then an UP at the row's centre, 50 ms apart, go through the RecyclerView's own
		// touch handling rather than performClick. The row must already be laid out, or
		// findViewByPosition gives null.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String texts(View view) {
		List<String> out = new ArrayList<String>();
		AppTestSupport.visibleTexts(view, out);
		return out.toString();
	}

	static View row(RecyclerView list, int position) {
		return list.getLayoutManager().findViewByPosition(position);
	}

	static boolean holdsAd(View row) {
		// A row holds an ad when the first child of its adView container is a YMPlacementView.
		return ((ViewGroup) row.findViewById(R.id.adView)).getChildAt(0) instanceof YMPlacementView;
	}

	static void swipeToRefresh(Activity screen) throws Exception {
		// SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
		// on it does what a completed pull does.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.refresh_layout))).onRefresh();
	}

	static Menu menu(Activity screen) {
		return ((Toolbar) screen.findViewById(R.id.nav_toolbar)).getMenu();
	}

	/** Waits for the pager to be set up and returns the view of the page now shown. */
	static View shownPage(final ViewPager pager) throws Exception {
		AppTestSupport.waitUntil("the pager", new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		AppTestSupport.idleFor(100);
		// instantiateItem on the current position gives that page's fragment, and finishUpdate
		// commits the pending fragment transaction, so its view exists when returned.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		pager.getAdapter().finishUpdate(pager);
		return page.getView();
	}

	/** The subject and text of the intent the action bar's share item now hands out. */
	static String shared(Activity screen) throws Exception {
		AppTestSupport.idleFor(100);
		// ActivityChooserModel is not public, so its static get for the "share_history.xml"
		// history and its getIntent are reached by reflection. The result is subject and text
		// joined by a space, such as a story title followed by its story URL.
		MenuItemCompat.getActionProvider(menu(screen).findItem(R.id.menu_share));
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		Method get = model.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		Method intent = model.getMethod("getIntent");
		intent.setAccessible(true);
		Intent share = (Intent) intent.invoke(get.invoke(null, screen, "share_history.xml"));
		return share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The views of the page that take clicks, in layout order. */
	static List<View> clickables(View view) {
		List<View> out = new ArrayList<View>();
		// Pre-order walk: a view comes before its children. On the first story page, index 0 is
		// therefore the video, 1 the map and 2 the comments link.
		if (view.hasOnClickListeners()) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(clickables(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	static Intent clicked(Activity screen, View view) {
		// After the click and a 100 ms idle, the result is the next started Intent, or null when
		// the click started nothing.
		view.performClick();
		AppTestSupport.idleFor(100);
		return Shadows.shadowOf(screen).getNextStartedActivity();
	}

	static ViewHeadlines headlines(String path, String search) {
		// path travels as the button's data and search as its extra.
		return Robolectric.buildActivity(ViewHeadlines.class, action("action_headlines", "Top Stories", path, search)).setup().visible().get();
	}

	@Test
	public void headlinesListOpensTheTappedStoryAndSharesThePageShown() throws Exception {
		ViewHeadlines screen = headlines("/home/headlines", "");
		RecyclerView list = shownList(screen, null);
		// The list is fetched with one template request whose placement query is the encoded path.
		assertEquals("[json_headlines_list?placement=%2Fhome%2Fheadlines]", templateRequests().toString());
		// six stories, the in-list ad after the fourth and the footer ad
		assertEquals(8, list.getAdapter().getItemCount());
		// Positions 0 to 3 and 5 to 6 are stories, 4 is the in-list ad and 7 the footer ad.
		assertTrue(holdsAd(row(list, 4)));
		assertTrue(holdsAd(row(list, 7)));
		assertEquals("[City council approves new park budget, Dec 16, 2026 5:10 PM]", texts(row(list, 0)));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.breaking_banner).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.play_icon).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.slide_icon).getVisibility());
		assertEquals("[Sponsored: Holiday savings at Main Street shops, Dec 14, 2026 12:00 PM]", texts(row(list, 5)));

		// pull to refresh downloads again; one tap then opens one pager at the fifth story
		swipeToRefresh(screen);
		list = shownList(screen, list.getAdapter());
		assertEquals(2, templateRequests().size());
		// The refresh made a second template request. List position 5 comes after one ad row, so
		// it opens the pager at story index 4, and only one activity is started.
		tap(list, 5);
		Intent pager = AppTestSupport.nextStartedActivity(screen);
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
		assertEquals(4, pager.getIntExtra("startPage", -1));

		ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, pager).setup().visible().get();
		ViewPager pages = (ViewPager) slides.findViewById(R.id.pager);
		assertEquals("[Sponsored: Holiday savings at Main Street shops, Sponsored Dec 14, 2026 12:00 PM, Local shops offer holiday discounts all week.]",
				texts(shownPage(pages)));
		// The shared subject and text follow the page on screen: index 4 at first, then story 1002
		// once page 1 is shown.
		assertEquals("Sponsored: Holiday savings at Main Street shops http://www.stationnews.example/story/1005", shared(slides));
		pages.setCurrentItem(1);
		assertEquals("Road work closes Elm Street bridge http://www.stationnews.example/story/1002", shared(slides));
	}

	@Test
	public void storyPageShowsThePartsItsFlagsTurnOn() throws Exception {
		shownList(headlines("/home/headlines", ""), null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlideActivity.class);
		intent.putExtra("container", "News");
		intent.putExtra("adzone", "/4321/aggie/news");
		intent.putExtra("trackerString", "home/Top Stories");
		ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, intent).setup().visible().get();
		ViewPager pages = (ViewPager) slides.findViewById(R.id.pager);
		// Opened with no startPage, the pager shows the first story, 1001, as the gallery URL
		// confirms.
		View page = shownPage(pages);
		String shown = texts(page);
		assertTrue(shown, shown.startsWith("[The riverside site, City council approves new park budget, Jane Reporter Dec 16, 2026 5:10 PM, "
				+ "The city council voted 5-2 on Tuesday to approve the budget for the riverside park., Vote: 5-2, Construction is expected"));
		assertTrue(shown, shown.contains("Related Documents\n\nPark budget (PDF)\n\nRelated Links\n\nCity council agenda\n\nRelated Stories\n\nRiverside clean-up day"));
		assertTrue(shown, shown.endsWith("View Map, View Comments]"));
		WebView gallery = null;
		int ads = 0;
		ViewGroup content = (ViewGroup) page.findViewById(R.id.container);
		// Walking the page's container keeps the last WebView as the gallery and counts the parts
		// whose first child is a YMPlacementView.
		for (int i = 0; i < content.getChildCount(); i++) {
			View part = content.getChildAt(i);
			gallery = part instanceof WebView ? (WebView) part : gallery;
			ads += part instanceof ViewGroup && ((ViewGroup) part).getChildAt(0) instanceof YMPlacementView ? 1 : 0;
		}
		assertEquals(2, ads); // in the article and at its foot
		assertEquals("http://www.stationnews.example/templates/App_Slide_Show?sid=1001&v=2", Shadows.shadowOf(gallery).getLastLoadedUrl());

		List<View> taps = clickables(page);
		Intent player = clicked(slides, taps.get(0));
		assertEquals(ViewVideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("City council approves new park budget/Council vote (video_v501_story)", player.getStringExtra("title"));
		assertEquals("http://www.stationnews.example/media/v501_hd.mp4", player.getStringExtra("video_url_hd"));
		Intent map = clicked(slides, taps.get(1));
		assertEquals(ViewMap.class.getName(), map.getComponent().getClassName());
		assertEquals("100 Main Street, Springfield", map.getStringExtra("gaddress"));
		Intent comments = clicked(slides, taps.get(2));
		assertEquals("http://www.stationnews.example/templates/disqusCommentsDisplay?sid=1001", comments.getStringExtra("url"));
		assertEquals("external", comments.getStringExtra("openExternal"));

		// the embedded iframe of the second story is sized to the screen
		pages.setCurrentItem(1);
		View second = shownPage(pages);
		WebView embed = null;
		content = (ViewGroup) second.findViewById(R.id.container);
		for (int i = 0; i < content.getChildCount(); i++) {
			embed = content.getChildAt(i) instanceof WebView ? (WebView) content.getChildAt(i) : embed;
		}
		String html = Shadows.shadowOf(embed).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<iframe src=\"http://www.stationnews.example/media/detour_map.html\""));
		assertTrue(html, !html.contains("width=\"560\""));

		// a story with two videos asks which one to play
		pages.setCurrentItem(3);
		clicked(slides, clickables(shownPage(pages)).get(0));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Page 3 has two videos, so its first clickable opens a chooser with two entries instead
		// of the player; choosing entry 1 plays the second video, v503.
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		Shadows.shadowOf(chooser).clickOnItem(1);
		player = Shadows.shadowOf(slides).getNextStartedActivity();
		assertEquals("http://www.stationnews.example/media/v503_hd.mp4", player.getStringExtra("video_url_hd"));
	}

	@Test
	public void searchListsMatchingStoriesWithoutAdRows() throws Exception {
		ViewHeadlines screen = headlines("/news/local", "");
		RecyclerView list = shownList(screen, null);
		((SearchView) menu(screen).findItem(R.id.action_search).getActionView()).setQuery("city council", true);
		// Submitting the query installs a new adapter. The space in "city council" reaches the
		// server as %2B, an encoded "+", and the single match is listed with no ad rows.
		list = shownList(screen, list.getAdapter());
		assertEquals("json_headlines_search?searchKeywords=city%2Bcouncil", templateRequests().get(1));
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals("[City council approves new park budget, Dec 16, 2026 5:10 PM]", texts(row(list, 0)));

		// the home screen's search opens the list in search mode; no match gives an empty list
		list = shownList(headlines("school+parade", "true"), null);
		assertEquals("json_headlines_search?searchKeywords=school%2Bparade", templateRequests().get(2));
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	public void savedStoriesAreListedReopenedAndRemoved() throws Exception {
		shownList(headlines("/home/headlines", ""), null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenSlideActivity.class);
		intent.putExtra("startPage", 2);
		intent.putExtra("container", "News");
		intent.putExtra("adzone", "/4321/aggie/news");
		ScreenSlideActivity slides = Robolectric.buildActivity(ScreenSlideActivity.class, intent).setup().visible().get();
		shownPage((ViewPager) slides.findViewById(R.id.pager));
		// startPage 2 opens story 1003, and saving it writes that id to savedIDs.
		slides.onOptionsItemSelected(menu(slides).findItem(R.id.menu_save_story));
		assertEquals("1003", prefs().getString("savedIDs", ""));

		ViewSavedStories saved = Robolectric.buildActivity(ViewSavedStories.class).setup().visible().get();
		ViewGroup rows = (ViewGroup) saved.findViewById(R.id.itemContainer);
		assertEquals("[Volunteers clean up the river bank, X]", texts(rows));
		// Tapping child 0, the row's title, reopens the story; it fetches json_headline_story for
		// sid 1003 and shares that story's URL.
		Intent reopen = clicked(saved, ((ViewGroup) rows.getChildAt(0)).getChildAt(0));
		ScreenSlideActivity story = Robolectric.buildActivity(ScreenSlideActivity.class, reopen).setup().visible().get();
		String shown = texts(shownPage((ViewPager) story.findViewById(R.id.pager)));
		assertTrue(shown, shown.startsWith("[Volunteers at work, Volunteers clean up the river bank, "));
		assertTrue(templateRequests().contains("json_headline_story?sid=1003"));
		assertEquals("Volunteers clean up the river bank http://www.stationnews.example/story/1003", shared(story));

		((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
		// The "?" default shows that savedIDs is still present but empty after child 1, the X, is
		// tapped.
		assertEquals("", prefs().getString("savedIDs", "?"));
		assertTrue(texts(rows).startsWith("[You have not saved any stories."));
	}

	@Test
	public void commentsPageLoadsTheStorysComments() throws Exception {
		ViewComments comments = Robolectric.buildActivity(ViewComments.class,
				action("action_get_comments", "Comments", "1001", "/home/headlines")).setup().visible().get();
		// The story id comes from data and spath from extra; typeName and device are added by the
		// screen.
		assertEquals("http://www.stationnews.example/templates/mobileFeaturesFrontPage?typeName=comments&sid=1001&spath=/home/headlines&device=android",
				Shadows.shadowOf((WebView) comments.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void webPagesGalleriesAndExternalLinksOpenWhereTheyAsk() throws Exception {
		// Each case is action, data, extra and the expected outcome. The outcome is either the URL
		// loaded in the screen's WebView, or "browser " plus the data of an Intent the screen
		// started. Extra "false" stays in the app, while "true" and "external" go to the browser,
		// as does an external video.
		String[][] cases = {
				{"action_get_url", "http://www.stationnews.example/media/station_guide.pdf", "false", "http://www.stationnews.example/media/station_guide.pdf"},
				{"action_slide_show", "1001", "", "http://www.stationnews.example/templates/App_Slide_Show?sid=1001"},
				{"action_image_gallery", "http://a.example/1.png", "One", "http://www.stationnews.example/templates/App_Slide_Show?imgs=http://a.example/1.png&titles=One"},
				{"action_image_gallery_full", "http://a.example/1.png", "One", "http://www.stationnews.example/templates/App_Slide_Show?imgs=http://a.example/1.png&titles=One&fs=y"},
				{"action_get_url", "http://www.stationnews.example/weather/closings", "true", "browser http://www.stationnews.example/weather/closings"},
				{"action_get_url", "http://www.stationnews.example/weather/closings", "external", "browser http://www.stationnews.example/weather/closings"},
				{"action_external_video", "v501", "", "browser http://www.stationnews.example/templates/App_External_Video?vidid=v501"}};
		for (String[] c : cases) {
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, action(c[0], "Page", c[1], c[2])).setup().visible().get();
			Intent browser = Shadows.shadowOf(web).getNextStartedActivity();
			String opened = browser == null ? Shadows.shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl()
					: "browser " + browser.getDataString();
			// The action names the failing case, and the screen must finish exactly when it handed
			// the page to the browser.
			assertEquals(c[0], c[3], opened);
			assertEquals(c[0], browser != null, web.isFinishing());
		}
	}

	@Test
	public void failedDownloadKeepsTheCachedStories() throws Exception {
		ViewHeadlines screen = headlines("/home/headlines", "");
		RecyclerView list = shownList(screen, null);
		// No server answers offline.example, as the parser test below also expects, so the refresh
		// fails and the new adapter still holds all 8 rows.
		prefs().edit().putString("domain", "offline.example").commit();
		screen.onOptionsItemSelected(menu(screen).findItem(R.id.menu_refresh));
		list = shownList(screen, list.getAdapter());
		assertEquals(8, list.getAdapter().getItemCount());
	}

	@Test
	public void jsonParserGivesTheObjectOrNull() throws Exception {
		JSONParser parser = new JSONParser();
		// parseJSON returns the parsed object for a JSON reply and null for an error status, a
		// non-JSON body or an unreachable host; parseJSONGet returns an object over https.
		JSONObject story = parser.parseJSON("http://" + HOST + "/templates/json_headline_story?sid=1002");
		assertEquals("Road work closes Elm Street bridge", story.getJSONObject("news").getJSONArray("article").getJSONObject(0).getString("title"));
		assertNull(parser.parseJSON("http://" + HOST + "/templates/no_such_template"));            // error status
		assertNull(parser.parseJSON("http://" + HOST + "/templates/App_Slide_Show?sid=1001"));     // not JSON
		assertNull(parser.parseJSON("http://offline.example/templates/json_headline_story?sid=1")); // no server
		assertNotNull(parser.parseJSONGet("https://" + HOST + "/templates/json_headlines_search?searchKeywords=bridge"));
	}
}
