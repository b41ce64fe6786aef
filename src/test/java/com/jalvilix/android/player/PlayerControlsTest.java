/*
 * Tests the playback controls of JalvilixPlayer on videos 1001 (a file with a backup URL), 1002 (a
 * short clip) and 1003 (a live stream). Each test builds a player in a fresh activity, acts on it
 * through clicks, synthetic touches or the listeners Robolectric's ShadowVideoView keeps, and
 * checks views, the video path and the events recorded. JUnit creates a new instance for each
 * test, so the events recorder is never shared between tests. leaveDemoMode resets a static flag
 * after every test, so demo playback in one test cannot leak into the next.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The controls over a playing video: overlay, play/pause, seek, live back 30 s, replay, backup URL, screen, volume, bitrate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerControlsTest {

	/**
	 * Receives the events of every player built by playing() in this test.
	 */
	private final PlayerTestSupport.Events events = new PlayerTestSupport.Events();

	@After
	public void leaveDemoMode() {
		// demo mode (playDemo2, playVideoUrl) is a static flag that changes the FreeWheel requests of later players
		JalvilixBasePlayer.hack_mode = false;
	}

	/**
	 * Creates an activity, embeds a player that reports to events, and starts the given video
	 * through PlayerTestSupport.playById.
	 */
	private JalvilixPlayer playing(String id, PlayerSetting setting) throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
		PlayerTestSupport.playById(player, activity, id, setting);
		return player;
	}

	@Test
	public void playPauseAndOverlayShowHide() throws Exception {
		final JalvilixPlayer player = playing("1001", PlayerTestSupport.setting());
		player.mPlayPauseButton.performClick();
		assertFalse(player.mVideoView.isPlaying());
		player.mPlayPauseButton.performClick();
		assertTrue(player.mVideoView.isPlaying());

		// Forces the overlay visible, whatever its state after start, so the next click is known
		// to hide it.
		if (!player.isControlOverlayShow()) {
			player.performClick();
		}
		assertEquals(View.VISIBLE, player.mControlOverlay.getVisibility());
		events.seen.clear();
		player.performClick();
		assertEquals(View.INVISIBLE, player.mControlOverlay.getVisibility());
		player.performClick();
		// After the hide and show clicks, the first two recorded entries must start with 10: and
		// 9:; the whole list is printed if not.
		assertTrue(events.seen.toString(), events.seen.get(0).startsWith("10:") && events.seen.get(1).startsWith("9:"));
		// left alone, the overlay hides itself after 3.2 s
		PlayerTestSupport.waitUntil("the overlay to hide", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !player.isControlOverlayShow();
			}
		});
		// The automatic hide must record "10:null" as its latest entry.
		assertEquals("10:null", events.seen.get(events.seen.size() - 1));
	}

	@Test
	public void controlsTouchedWhileTheVideoInfoLoads() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
		// play is called without waiting for the video info, so the following clicks land while it
		// loads. The test passes once the path still reaches newscast_500.mp4.
		player.play(activity, "1001", PlayerTestSupport.setting());
		player.mPlayPauseButton.performClick();
		player.mScreenModeButton.performClick();
		player.mScreenModeButton.performClick();
		player.onResume();
		PlayerTestSupport.waitForPath(player, "newscast_500.mp4");
	}

	@Test
	public void draggingTheSeekBarSeeks() throws Exception {
		JalvilixPlayer player = playing("1001", PlayerTestSupport.setting());
		ShadowVideoView video = Shadows.shadowOf(player.mVideoView);
		// Gives the video a length so a touch can map to a time: the middle of a 20000 ms bar is
		// 10000 ms.
		video.setDuration(20000);
		PlayerTestSupport.tick(300);
		int width = player.mSeekBar.getWidth();
		assertTrue("seek bar laid out", width > 0);
		// the bar takes its length when it is first drawn
		player.mSeekBar.draw(new Canvas(Bitmap.createBitmap(width, player.mSeekBar.getHeight(), Bitmap.Config.ARGB_8888)));
		// Pressing and releasing at half the width seeks to 10000 ms and leaves the video paused.
		touch(player.mSeekBar, MotionEvent.ACTION_DOWN, width / 2f);
		touch(player.mSeekBar, MotionEvent.ACTION_UP, width / 2f);
		assertEquals(10000, player.mVideoView.getCurrentPosition());
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	@Test
	public void liveVideoHidesTheSeekBarAndItsIconGoesBack30Seconds() throws Exception {
		JalvilixPlayer player = playing("1003", PlayerTestSupport.setting());
		// Video 1003 resolves to a live stream, so the seek bar is hidden and the live icon is
		// shown instead.
		assertTrue(PlayerTestSupport.path(player).endsWith("live_500.m3u8"));
		assertEquals(View.INVISIBLE, player.mSeekBar.getVisibility());
		assertEquals(View.VISIBLE, player.mLiveIcon.getVisibility());
		player.mVideoView.seekTo(90000);
		player.mLiveIcon.performClick();
		// From 90000 ms the icon goes back 30000 ms to 60000.
		assertEquals(60000, player.mVideoView.getCurrentPosition());
	}

	@Test
	public void replayButtonAfterTheEndAndAutoReplay() throws Exception {
		JalvilixPlayer player = playing("1002", PlayerTestSupport.setting());
		// The overlay is closed first because isShown also requires every ancestor to be visible.
		player.closeControlOverlay();
		// Calling the completion listener the player registered stands in for the clip reaching
		// its end.
		Shadows.shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(null);
		PlayerTestSupport.tick(200);
		assertTrue(player.mReplayImage.isShown());
		assertFalse(player.mVideoView.isPlaying());
		player.mReplayImage.performClick();
		PlayerTestSupport.tick(200);
		assertEquals(View.GONE, player.mReplayImage.getVisibility());
		assertTrue(player.mVideoView.isPlaying());
		// Replay restarts the same clip rather than moving to another path.
		assertTrue(PlayerTestSupport.path(player).endsWith("weather_clip_400.mp4"));

		PlayerSetting auto = PlayerTestSupport.setting();
		auto.setAutoReplayAfterFinish(true);
		// With auto replay on and the replay button disabled, completion restarts playback at once
		// and the replay image stays gone.
		auto.setDisableReplayButton(true);
		JalvilixPlayer again = playing("1002", auto);
		Shadows.shadowOf(again.mVideoView).getOnCompletionListener().onCompletion(null);
		PlayerTestSupport.tick(200);
		assertEquals(View.GONE, again.mReplayImage.getVisibility());
		assertTrue(again.mVideoView.isPlaying());
	}

	@Test
	public void playbackErrorSwitchesBetweenPrimaryAndBackup() throws Exception {
		JalvilixPlayer player = playing("1001", PlayerTestSupport.setting());
		// Fires the player's own error listener. The player reports event 525 and moves to the
		// backup URL.
		Shadows.shadowOf(player.mVideoView).getOnErrorListener().onError(null, 1, 0);
		PlayerTestSupport.tick(200);
		assertTrue(events.has(525));
		assertEquals("http://video.jalvilix.example/media/newscast_backup_500.mp4", PlayerTestSupport.path(player));
		// A second error moves back to the primary, so repeated errors alternate between the two
		// URLs.
		Shadows.shadowOf(player.mVideoView).getOnErrorListener().onError(null, 1, 0);
		PlayerTestSupport.tick(200);
		assertEquals("http://video.jalvilix.example/media/newscast_500.mp4", PlayerTestSupport.path(player));
	}

	@Test
	public void fullScreenInsideTheRootLayoutAndBack() throws Exception {
		JalvilixPlayer player = playing("1001", PlayerTestSupport.setting());
		// The root is the player's grandparent, and its first child is the content that full
		// screen hides.
		ViewGroup root = (ViewGroup) player.getParent().getParent();
		View content = root.getChildAt(0);
		player.mScreenModeButton.performClick();
		// Full screen moves mWrapper out of the player into the root and hides the content. Going
		// back re-parents it into the player, shows the content again and keeps playing.
		assertTrue(player.mWrapper.getParent() == root);
		assertEquals(View.GONE, content.getVisibility());
		player.mScreenModeButton.performClick();
		assertTrue(player.mWrapper.getParent() == player);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertTrue(player.mVideoView.isPlaying());

		PlayerSetting fullScreen = PlayerTestSupport.setting();
		fullScreen.setFullScreenMode(true);
		JalvilixPlayer started = playing("1001", fullScreen);
		// With setFullScreenMode the player starts already moved into the root.
		assertTrue(started.mWrapper.getParent() == started.getParent().getParent());
	}

	@Test
	public void volumeButtonOpensTheBarThatSetsTheMusicVolume() throws Exception {
		JalvilixPlayer player = playing("1001", PlayerTestSupport.setting());
		AudioManager audio = (AudioManager) player.getContext().getSystemService(Context.AUDIO_SERVICE);
		player.mVolumeButton.performClick();
		assertEquals(View.VISIBLE, player.mVolumeControlWrap.getVisibility());
		PlayerTestSupport.tick(200);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		View bar = player.mVolumeController;
		assertTrue("volume bar laid out", bar.getHeight() > 0);
		View wrap = player.mVolumeControlWrap;
		// Drawing the wrap gives the bar its size before it is touched, as with the seek bar.
		wrap.draw(new Canvas(Bitmap.createBitmap(wrap.getWidth(), wrap.getHeight(), Bitmap.Config.ARGB_8888)));
		// the bar stands upright with its maximum at the top: a touch a quarter down sets three quarters
		touchAt(bar, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 4f);
		touchAt(bar, MotionEvent.ACTION_UP, 1, bar.getHeight() / 4f);
		// A touch at y = height/4 gives max × (1 − 0.25); for example, a max of 15 yields
		// Math.round(11.25) = 11.
		assertEquals(Math.round(max * 0.75f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		PlayerTestSupport.tick(0);
		// After the tick the button shows the high-volume bitmap, checked by identity against
		// mVolumeHigh.
		assertTrue(((BitmapDrawable) player.mVolumeButton.getDrawable()).getBitmap() == player.mVolumeHigh);
		player.mVolumeButton.performClick();
		assertEquals(View.GONE, player.mVolumeControlWrap.getVisibility());
	}

	@Test
	public void bitrateMenuListsTheRatesAndSwitches() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
		// Started with playDemo2, and the test waits for any path containing media/ before opening
		// the settings menu.
		player.playDemo2(activity, "1001", PlayerTestSupport.setting(), null);
		player.onResume();
		PlayerTestSupport.waitForPath(player, "media/");
		assertEquals(View.VISIBLE, player.mSettingsButton.getVisibility());
		player.mSettingsButton.performClick();
		assertEquals(View.VISIBLE, player.mSettingsMenuListHolder.getVisibility());
		// The settings holder wraps a list as its first child, and each row of that list has its
		// rate label as its first child.
		ViewGroup list = (ViewGroup) player.mSettingsMenuListHolder.getChildAt(0);
		StringBuilder rates = new StringBuilder();
		View lowest = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) list.getChildAt(i);
			String rate = ((TextView) item.getChildAt(0)).getText().toString();
			rates.append(rate).append(' ');
			if (rate.equals("300")) {
				lowest = item;
			}
		}
		// The rates are listed in ascending order.
		assertEquals("300 500 800 ", rates.toString());
		player.mVideoView.seekTo(6000);
		// Picking 300 switches to the 300 file, and mCurrentVideoPosition keeps the 6000 ms
		// reached before the switch.
		lowest.performClick();
		PlayerTestSupport.waitForPath(player, "newscast_300.mp4");
		// the new rate starts where the old one was
		assertEquals(6000, player.mCurrentVideoPosition);
	}

	/**
	 * Touches at a fixed y of 5 px, inside the bar's height.
	 */
	private static void touch(View view, int action, float x) {
		touchAt(view, action, x, 5);
	}

	/**
	 * Builds an event with equal down and event times and no meta state, dispatches it, then
	 * recycles it because obtain takes events from a shared pool.
	 */
	private static void touchAt(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
