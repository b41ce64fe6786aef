/*
 * Robolectric tests of the video playlist screen and of the player in three uses: a clip, the live
 * stream, and a button with no video extras. A last test covers the player fragment embedded in
 * the weather screen. Class-level shadows put RecordingTracker in place of the analytics tracker
 * and CommunityJobsTest.FedGeocoder in place of the geocoder. setUp empties the recorded hits and
 * runs the launcher so the station preferences exist before any screen is built. Players are
 * checked through the JW Player view's playlist item, and progress through the video_progress hits
 * after idling past the clip's length.
 */
package com.dallalor.android.source;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.analytics.Tracker;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Video jobs: the playlist, the player for a video and for the live stream, the player in the weather screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoJobsTest.RecordingTracker.class, CommunityJobsTest.FedGeocoder.class})
public class VideoJobsTest {

	static final String HOST = "http://www.stationnews.example";

	/** Records the hits the app sends to its analytics tracker (the served tracker sends them nowhere here). */
	@Implements(Tracker.class)
	public static class RecordingTracker {
		/**
		 * The list is static, so it outlives each test instance; setUp clears it, or else hits
		 * from earlier tests would appear in progressEvents.
		 */
		static final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

		@Implementation
		public void send(Map<String, String> hit) {
			hits.add(hit);
		}
	}

	/** The actions of the video_progress events sent so far. */
	static List<String> progressEvents() {
		List<String> actions = new ArrayList<String>();
		for (Map<String, String> hit : RecordingTracker.hits) {
			// &ec, &ea and &el are the hit's event category, action and label; the label is the
			// upload id, giving entries such as video_start:u9001.
			if ("video_progress".equals(hit.get("&ec"))) {
				actions.add(hit.get("&ea") + ":" + hit.get("&el"));
			}
		}
		return actions;
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServers();
		RecordingTracker.hits.clear();
		downloadStationSetup();
	}

	/** Runs the launcher as the start command does, so the station setup's preferences are stored. */
	static void downloadStationSetup() throws Exception {
		// Same launcher path as SettingsActivityTest.splashTo; only the stored preferences matter
		// here, so the started intent is discarded.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		if (gps != null && gps.isShowing()) {
			gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		AppTestSupport.nextStartedActivity(splash);
	}

	// Builds the intent through ActionHandler with the same fixed trailing arguments for every
	// test; only data and extra vary, such as a playlist URL, or a live id plus its stream URL.
	static Intent action(String action, String data, String extra) {
		return new ActionHandler(org.robolectric.RuntimeEnvironment.getApplication())
				.getSingleIntent(action, "Video", data, extra, "Video", "/4321/aggie/home", "home");
	}

	static void tap(RecyclerView list, int position) {
		// findViewByPosition returns null for a row that is not laid out, which is why the
		// playlist test measures and lays out the list before tapping.
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the row's centre, 50 ms apart, reach the list the way a finger would
		// instead of calling performClick on the row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void playlistListsReadyVideosAndOpensTheTappedOne() throws Exception {
		final ViewVideoPlaylistJW screen = Robolectric.buildActivity(ViewVideoPlaylistJW.class,
				action("action_video_gallery", HOST + "/templates/playlist.json", "")).setup().visible().get();
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
		AppTestSupport.waitUntil("the playlist", new Callable<Boolean>() {
			public Boolean call() {
				// More than one item is required because a list holding only the footer ad already
				// has a count of 1, as the failure test shows.
				return list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
			}
		});
		// five videos Done/Ingested (not the one still processing), the in-list ad at 4 and the footer ad
		assertEquals(7, screen.videoItemArray.size());
		// Ad rows carry placeholder titles; row 5, after the in-list ad, is the fifth ready video.
		assertEquals("LanvaLor", screen.videoItemArray.get(4).title);
		assertEquals("LanvaLorFooter", screen.videoItemArray.get(6).title);
		assertEquals("Road conditions", screen.videoItemArray.get(5).title);

		// a refresh replaces the list instead of appending to it
		screen.videoItemArray.get(0).title = "old";
		// DownloadVideosTask is an inner class, so it is created on the screen instance and fills
		// that screen's videoItemArray.
		screen.new DownloadVideosTask().execute(HOST + "/templates/playlist.json");
		AppTestSupport.waitUntil("the refreshed playlist", new Callable<Boolean>() {
			public Boolean call() {
				// The marked title changes only when the list is rebuilt, so this wait ends only
				// after the refresh has run.
				return !"old".equals(screen.videoItemArray.get(0).title);
			}
		});
		// Still 7 after the refresh, not 14, since the rows are replaced rather than appended.
		assertEquals(7, screen.videoItemArray.size());

		// The list is laid out at 1080 by 5000 px so that row 0 has a position for the tap.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		tap(list, 0);
		Intent player = AppTestSupport.nextStartedActivity(screen);
		assertEquals(ViewVideoPlayer.class.getName(), player.getComponent().getClassName());
		// The player title is the video title followed by the upload id in parentheses.
		assertEquals("Council votes on park(video_u9001)", player.getStringExtra("title"));
		// HD is the 1500 file and SD the 800 file of the same upload.
		assertEquals("http://www.stationnews.example/media/u9001_1500.mp4", player.getStringExtra("video_url_hd"));
		assertEquals("http://www.stationnews.example/media/u9001_800.mp4", player.getStringExtra("video_url_sd"));
		assertEquals("http://www.stationnews.example/media/v501.vtt", player.getStringExtra("caption_url"));
		assertEquals("News", player.getStringExtra("category"));
	}

	@Test
	public void playerLoadsTheVideoReportsProgressAndGoesFullscreen() throws Exception {
		String hd = HOST + "/media/u9001_1500.mp4";
		// Gives the HD file a duration of 120000 ms, which the progress marks below depend on.
		ShadowMediaMetadataRetriever.addMetadata(hd, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewVideoPlayer.class);
		intent.putExtra("title", "Council votes on park(video_u9001)");
		intent.putExtra("container", "Video");
		intent.putExtra("adzone", "/4321/aggie/home");
		intent.putExtra("video_url_hd", hd);
		intent.putExtra("video_url_sd", HOST + "/media/u9001_800.mp4");
		intent.putExtra("caption_url", HOST + "/media/v501.vtt");
		intent.putExtra("upload_id", "u9001");
		intent.putExtra("category", "Local News");
		ActivityController<ViewVideoPlayer> controller = Robolectric.buildActivity(ViewVideoPlayer.class, intent).setup().visible();
		ViewVideoPlayer player = controller.get();

		PlaylistItem item = ((JWPlayerView) player.findViewById(R.id.playerView)).getPlaylistItem();
		// Both sources are present, HD first.
		assertEquals(2, item.getSources().size());
		assertEquals(hd, item.getSources().get(0).getFile());
		assertEquals(HOST + "/media/v501.vtt", item.getCaptions().get(0).getFile());
		String tag = item.getAdSchedule().get(0).getAd().getTag();
		// The ad tag starts with the station ad unit, and the "Local News" category ends it
		// encoded as Category%3DLocal%20News.
		assertTrue(tag, tag.startsWith("http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/AGGIE&"));
		assertTrue(tag, tag.endsWith("&cust_params=Category%3DLocal%20News"));
		// The offset "pre" schedules the ad before the video.
		assertEquals("pre", item.getAdSchedule().get(0).getOffset());

		// 121000 ms is one second past the 120000 ms duration; the 25, 50 and 75 marks fall at 30,
		// 60 and 90 s, so every event through video_complete has fired.
		AppTestSupport.idleFor(121000);
		assertEquals("[video_start:u9001, video_progress_25:u9001, video_progress_50:u9001, video_progress_75:u9001, video_complete:u9001]",
				progressEvents().toString());

		// landscape goes fullscreen and hides the toolbar; Back leaves fullscreen and keeps the screen
		Configuration landscape = new Configuration(player.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Turning the configuration to landscape switches the player to fullscreen.
		controller.configurationChange(landscape);
		assertTrue(player.mPlayerView.getFullscreen());
		assertEquals(View.GONE, player.findViewById(R.id.nav_toolbar).getVisibility());
		// In fullscreen, Back leaves fullscreen, brings the toolbar back and keeps the activity
		// open.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(player.mPlayerView.getFullscreen());
		assertEquals(View.VISIBLE, player.findViewById(R.id.nav_toolbar).getVisibility());
		assertFalse(player.isFinishing());
	}

	@Test
	public void liveStreamPlaysTheButtonsStreamWithTheLiveAdAndNoProgress() throws Exception {
		String stream = "http://gray.vod.anv.bz/live/aggie.m3u8";
		ViewVideoPlayer player = Robolectric.buildActivity(ViewVideoPlayer.class,
				action("action_live_stream", "live-1", stream)).setup().visible().get();
		PlaylistItem item = player.mPlayerView.getPlaylistItem();
		// A single source, the stream itself, with no captions.
		assertEquals(1, item.getSources().size());
		assertEquals(stream, item.getSources().get(0).getFile());
		assertTrue(item.getCaptions().isEmpty());
		String tag = item.getAdSchedule().get(0).getAd().getTag();
		// The live player uses the AGGIE_Live ad unit, and the live id ends the tag after the
		// ANV_GRTV_ prefix.
		assertTrue(tag, tag.contains("&iu=/301721715/AGGIE_Live&"));
		assertTrue(tag, tag.endsWith("&cmsid=2499&vid=ANV_GRTV_live-1"));
		// A minute of idling sends no progress events for the live stream.
		AppTestSupport.idleFor(60000);
		assertTrue(progressEvents().isEmpty());
	}

	@Test
	public void playlistThatFailsToLoadShowsOnlyTheFooterAd() throws Exception {
		final ViewVideoPlaylistJW screen = Robolectric.buildActivity(ViewVideoPlaylistJW.class,
				action("action_video_gallery", HOST + "/templates/no_such_playlist.json", "")).setup().visible().get();
		AppTestSupport.waitUntil("the empty list", new Callable<Boolean>() {
			public Boolean call() {
				// A playlist that fails to load shows sub_container; the wait ends on that, since
				// the item count alone cannot tell an empty result from a slow one.
				return screen.findViewById(R.id.sub_container).getVisibility() == View.VISIBLE;
			}
		});
		// The failed list holds only the footer ad.
		assertEquals(1, screen.videoItemArray.size());
		assertEquals("LanvaLorFooter", screen.videoItemArray.get(0).title);
	}

	@Test
	public void vodPlayerButtonWithoutVideoExtrasLoadsAnUntargetedPreroll() throws Exception {
		ViewVideoPlayer player = Robolectric.buildActivity(ViewVideoPlayer.class,
				action("action_vod_player", "", "")).setup().visible().get();
		PlaylistItem item = player.mPlayerView.getPlaylistItem();
		assertEquals("", item.getSources().get(0).getFile());
		assertTrue(item.getCaptions().isEmpty());
		String tag = item.getAdSchedule().get(0).getAd().getTag();
		// The tag keeps the default ad unit with no category, and ends with a six-digit
		// correlator.
		assertTrue(tag, tag.matches(".*&iu=/301721715/AGGIE&.*&correlator=\\d{6}"));
	}

	@Test
	public void weatherScreenEmbedsTheForecastVideoWithoutAutostart() throws Exception {
		// Gives the forecast clip a duration of 161000 ms.
		ShadowMediaMetadataRetriever.addMetadata("http://media.broadcaster.example/video/wx-0412-hd.mp4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "161000");
		// Gives postal code 77840 coordinates so the weather screen's geocoder lookup for it
		// resolves.
		CommunityJobsTest.FedGeocoder.places.put("77840", new double[] {30.61, -96.31});
		final ViewWeather weather = Robolectric.buildActivity(ViewWeather.class,
				action("action_weather_currents", "", "")).setup().visible().get();
		AppTestSupport.waitUntil("the forecast video", new Callable<Boolean>() {
			public Boolean call() {
				// The fragment can exist before its view does, so the wait requires both.
				return weather.getSupportFragmentManager().findFragmentByTag("videoFragment") != null
						&& weather.getSupportFragmentManager().findFragmentByTag("videoFragment").getView() != null;
			}
		});
		Fragment video = weather.getSupportFragmentManager().findFragmentByTag("videoFragment");
		JWPlayerView view = (JWPlayerView) video.getView().findViewById(R.id.playerView);
		// The embedded player must not start by itself.
		assertFalse(view.getAutostart());
		PlaylistItem item = view.getPlaylistItem();
		assertEquals("http://media.broadcaster.example/video/wx-0412-hd.mp4", item.getSources().get(0).getFile());
		assertEquals("http://media.broadcaster.example/video/wx-0412.jpg", item.getImage());
		assertEquals("http://media.broadcaster.example/video/wx-0412.vtt", item.getCaptions().get(0).getFile());
		// The weather ad is targeted with the category Weather.
		assertTrue(item.getAdSchedule().get(0).getAd().getTag().endsWith("&cust_params=Category%3DWeather"));
		AppTestSupport.idleFor(5000);
		// Five idle seconds pass with no events, which confirms that nothing played without a tap.
		assertTrue(progressEvents().isEmpty());
		view.performClick();
		AppTestSupport.idleFor(200);
		// Clicking the view starts playback, which sends exactly one start event, labelled
		// wx-0412.
		assertEquals("[video_start:wx-0412]", progressEvents().toString());
	}
}
