/*
 * Checks that JalvilixPlayer follows the lifecycle calls a host forwards to it and keeps its state
 * when the activity is recreated. Each test starts playback with PlayerTestSupport.playById,
 * changes position or state through the shadow VideoView and the player's buttons, then runs the
 * main looper with tick so the player's periodic UI updates happen. The rotation case saves the
 * view hierarchy of one player and restores it into a new player that has the same id, 4242,
 * because Android matches saved view state by id. The last test covers JalvilixLocateText's
 * fallback chain.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Forwarded lifecycle, state kept across a rotation, and the localized texts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerStateTest {

	@Test
	public void pauseResumeAndDestroyAreForwarded() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerTestSupport.playById(player, activity, "1001", PlayerTestSupport.setting());
		player.mVideoView.seekTo(4000);
		player.onPause();
		assertFalse(player.mVideoView.isPlaying());
		// onPause records the VideoView position, here 4000 ms. After onResume and 300 ms of
		// ticks, the played-time label shows it as 00:04.
		assertEquals(4000, player.mCurrentVideoPosition);
		player.onResume();
		assertTrue(player.mVideoView.isPlaying());
		PlayerTestSupport.tick(300);
		assertEquals("00:04", player.mPlayedTimeTextView.getText().toString());
		player.onStop();
		player.onDestroy();
		// After onStop and onDestroy the timer must no longer update the label: seeking to 9000
		// and ticking leaves it at 00:04 rather than 00:09.
		PlayerTestSupport.tick(300);
		player.mVideoView.seekTo(9000);
		PlayerTestSupport.tick(300);
		assertEquals("00:04", player.mPlayedTimeTextView.getText().toString());
	}

	@Test
	public void rotationKeepsThePositionPausedStateAndFullScreen() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerTestSupport.playById(player, activity, "1001", PlayerTestSupport.setting());
		player.mVideoView.seekTo(7000);
		// The first click pauses the running video and the second enters full screen; both must
		// survive the restore below.
		player.mPlayPauseButton.performClick();
		player.mScreenModeButton.performClick();
		SparseArray<Parcelable> state = new SparseArray<Parcelable>();
		player.saveHierarchyState(state);

		// the new activity plays the same id again, then Android restores the view's state before onResume
		Activity rotated = PlayerTestSupport.activity();
		JalvilixPlayer again = PlayerTestSupport.embed(rotated, new PlayerTestSupport.Events());
		again.play(rotated, "1001", PlayerTestSupport.setting());
		again.restoreHierarchyState(state);
		again.onResume();
		PlayerTestSupport.waitForPath(again, "newscast_500.mp4");
		// In full screen the wrapper is moved out of the player to the JalvilixRootLayout, two
		// levels above the player.
		assertTrue(again.mWrapper.getParent() == again.getParent().getParent());

		String url = PlayerTestSupport.path(again);
		// ShadowMediaPlayer needs media info registered for the URL before prepare succeeds; the
		// 20000 ms duration matches the one given to the VideoView shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(url);
		media.prepare();
		Shadows.shadowOf(again.mVideoView).setDuration(20000);
		assertEquals(View.VISIBLE, again.mLoadAnimation.getVisibility());
		// The test fires onPrepared itself. The player must then hide the load animation, seek the
		// media to the saved 7000 ms and leave it paused.
		Shadows.shadowOf(again.mVideoView).getOnPreparedListener().onPrepared(media);
		PlayerTestSupport.tick(300);
		assertEquals(View.GONE, again.mLoadAnimation.getVisibility());
		// A 500 ms tolerance allows for the ticks that ran after the seek.
		assertTrue("at " + media.getCurrentPosition(), Math.abs(media.getCurrentPosition() - 7000) < 500);
		assertFalse(media.isPlaying());
	}

	@Test
	public void localizedTextsFallBackToSpanishThenToTheKey() {
		Activity activity = PlayerTestSupport.activity();
		// The arguments are a table name, the wanted language and a fallback language. English has
		// its own text; French has none, so the Spanish text is used; an unknown key comes back
		// unchanged.
		JalvilixLocateText english = new JalvilixLocateText(activity, "jalvilix_player", "en", "es");
		assertEquals("Ad: ", english.get("FREE_WHEEL_RMAINDER_HEADER"));
		JalvilixLocateText french = new JalvilixLocateText(activity, "jalvilix_player", "fr", "es");
		assertEquals("Publicidad: ", french.get("FREE_WHEEL_RMAINDER_HEADER"));
		assertEquals("NO_SUCH_TEXT", french.get("NO_SUCH_TEXT"));
	}
}
