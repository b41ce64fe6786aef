/*
 * Drives JalvilixPlayer under Robolectric the way a host app does. Each test builds a fresh
 * activity and embedded player through PlayerTestSupport, calls play or playVideoUrl and then
 * onResume, and polls the main looper until the shadow VideoView holds a path. Playing by id
 * fetches the video document from StubServers under the configured prefix, so the tests check both
 * what the player shows and which requests StubServers recorded. Errors are observed through the
 * user event listener and, where one is given, through an ErrorListener.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Creating, configuring and starting the player: by id from the stand-in video-info server, by URL, and its errors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerPlaybackTest {

	@After
	public void leaveDemoMode() {
		// demo mode (playDemo2, playVideoUrl) is a static flag that changes the FreeWheel requests of later players
		JalvilixBasePlayer.hack_mode = false;
	}

	@Test
	public void createdPlayerHoldsItsControls() {
		JalvilixPlayer player = PlayerTestSupport.embed(PlayerTestSupport.activity(), new PlayerTestSupport.Events());
		// In normal mode the wrapper sits directly inside the player; PlayerStateTest checks that
		// full screen moves it up to the root layout.
		assertTrue(player.mWrapper.getParent() == player);
		assertTrue(player.mVideoView.getParent() == player.mVideoViewFrame);
		assertTrue(player.mPlayPauseButton.getParent() != null);
		assertTrue(player.mSeekBar.getParent() != null);
		assertEquals(View.GONE, player.mReplayImage.getVisibility());
	}

	@Test
	public void playByIdPicksTheRateBelow550AndStartsAfterOnResume() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		final JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		player.play(activity, "1001", PlayerTestSupport.setting());
		// The document is fetched in the background, so waitUntil polls mJsonReady while idling
		// the main looper in 100 ms steps, giving up after 60 seconds.
		PlayerTestSupport.waitUntil("the video JSON", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.mJsonReady;
			}
		});
		// Even with the document ready, no path is set yet: playback waits until the host calls
		// onResume.
		assertNull(PlayerTestSupport.path(player));
		player.onResume();
		PlayerTestSupport.waitForPath(player, "media/");
		assertEquals("http://video.jalvilix.example/media/newscast_500.mp4", PlayerTestSupport.path(player));
		assertEquals("Evening Newscast: Top Stories", player.mVideoTitleView.getText().toString());
		assertEquals("Tonight's top local stories, weather and sports.", player.mVideoDescView.getText().toString());
		assertTrue(player.mVideoView.isPlaying());
		// requested matches by substring, so this shows the id was fetched under the info path.
		assertTrue(requested("/info/1001.js"));
	}

	@Test
	public void propertiesConfigureThePlayer() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		Properties properties = new Properties();
		properties.setProperty("video_info_url_prefix", PlayerTestSupport.PREFIX);
		properties.setProperty("close_caption_enable", "true");
		properties.setProperty("full_screen_button", "false");
		// The Properties keys take the place of PlayerSetting setters: full_screen_button false
		// hides the screen-mode button, and close_caption_enable true shows the CC button.
		player.play(activity, "1002", properties);
		player.onResume();
		PlayerTestSupport.waitForPath(player, "media/");
		assertEquals("http://video.jalvilix.example/media/weather_clip_400.mp4", PlayerTestSupport.path(player));
		assertEquals(View.GONE, player.mScreenModeButton.getVisibility());
		assertEquals(View.VISIBLE, player.mCcButton.getVisibility());
	}

	@Test
	public void invalidSettingIsRejectedWith541() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		PlayerTestSupport.Events events = new PlayerTestSupport.Events();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
		PlayerSetting freeWheelWithoutIds = PlayerTestSupport.setting();
		// This is a separate check of isValid: enabling FreeWheel without its ids makes the
		// setting invalid.
		freeWheelWithoutIds.setFreeWheelEnable(true);
		assertFalse(freeWheelWithoutIds.isValid());
		try {
			// An empty PlayerSetting has no video-info prefix, so play both throws and reports
			// event 541 to the listener.
			player.play(activity, "1001", new PlayerSetting());
			fail("a setting without the video-info prefix was accepted");
		} catch (Exception expected) {
			assertTrue(events.has(541));
		}
	}

	@Test
	public void unknownIdAndBadDocumentsAreReported() throws Exception {
		// Each pair is an id served by StubServers and the error code expected for it: 9999 and
		// 1006 both give 523, and 1005 gives 521.
		String[][] cases = {{"9999", "523"}, {"1006", "523"}, {"1005", "521"}};
		for (String[] one : cases) {
			Activity activity = PlayerTestSupport.activity();
			final PlayerTestSupport.Events events = new PlayerTestSupport.Events();
			JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
			final List<Integer> errors = new ArrayList<Integer>();
			// The four-argument play also registers an ErrorListener; this one records every code
			// it hears and returns 1 to the player.
			player.play(activity, one[0], PlayerTestSupport.setting(), new ErrorListener() {
				@Override
				public int onError(int errorCode, String message, Bundle data) {
					errors.add(errorCode);
					return 1;
				}
			});
			player.onResume();
			final int code = Integer.parseInt(one[1]);
			PlayerTestSupport.waitUntil("error " + code + " for " + one[0], new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return events.has(code);
				}
			});
			// The listener must hear exactly one error with the same code as the event, so a
			// second report or a different code fails here.
			assertEquals(Arrays.asList(code), errors);
			assertNull(PlayerTestSupport.path(player));
		}
	}

	@Test
	public void playVideoUrlPlaysTheGivenUrlWithoutFetching() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		// Clearing the recorded requests first lets the last assertion prove that playVideoUrl
		// made no info fetch.
		StubServers.clearRequests();
		String url = "http://video.jalvilix.example/media/weather_clip_1200.mp4";
		player.playVideoUrl(activity, url, "Direct clip", 1, PlayerTestSupport.setting());
		player.onResume();
		PlayerTestSupport.waitForPath(player, "media/");
		assertEquals(url, PlayerTestSupport.path(player));
		assertEquals("Direct clip", player.mVideoTitleView.getText().toString());
		assertFalse(requested("/info/"));
	}

	/**
	 * Substring match over the recorded request paths, so "/info/" matches a fetch for any id.
	 */
	static boolean requested(String part) {
		for (StubServers.Request request : StubServers.requests()) {
			if (request.path.contains(part)) {
				return true;
			}
		}
		return false;
	}
}
