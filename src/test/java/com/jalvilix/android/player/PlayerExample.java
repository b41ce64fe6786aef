/*
 * Runs, as a test, the way an app embeds the player. HostActivity builds a JalvilixRootLayout that
 * holds the player, configures a PlayerSetting, starts video 1001 and forwards each lifecycle
 * callback to the player. The play test starts the local servers and drives the activity through
 * setup. It then polls the main looper until the player has a video path and a logo, prints what
 * the player shows, picks English captions, reads the caption two seconds in, tears the activity
 * down and prints every request made.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.server.StubServers;

/**
 * The player SDK's example (README): a host Activity embeds JalvilixPlayer in a JalvilixRootLayout, plays video 1001
 * from the stand-in video-info server and forwards its lifecycle; the example prints what the player shows, turns on
 * English captions and reads the caption two seconds in, then closes the screen.
 * Run with: mvn -B test -Dtest=PlayerExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerExample {

	/** A host screen as an app writes it. */
	public static class HostActivity extends Activity {
		/**
		 * Package-visible so the test can reach the player once setup has run.
		 */
		JalvilixPlayer player;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			JalvilixRootLayout root = new JalvilixRootLayout(this);
			player = new JalvilixPlayer(this);
			player.setId(1);
			root.addView(player);
			setContentView(root);

			PlayerSetting setting = new PlayerSetting();
			setting.setVideoMetaUrlPrefix("http://video.jalvilix.example/info/");
			setting.setCloseCaptionEnable(true);
			setting.setShowLogo(true);
			// Prints every event with its id and message. Returning true lets the player go on
			// with its own action, as the Facebook share test shows when the answer is true.
			player.setUserEventListener(new PlayerEvnetListener() {
				@Override
				public boolean onEventHappen(int id, String message, Bundle bundle) {
					System.out.println("  player event " + id + (message == null ? "" : ": " + message));
					return true;
				}
			});
			// play throws a checked Exception that onCreate cannot declare, so it is rethrown
			// unchecked.
			try {
				player.play(this, "1001", setting);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected void onResume() {
			super.onResume();
			// Resume is forwarded after the activity's own; pause, stop and destroy are forwarded
			// before it.
			player.onResume();
		}

		@Override
		protected void onPause() {
			player.onPause();
			super.onPause();
		}

		@Override
		protected void onStop() {
			player.onStop();
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			player.onDestroy();
			super.onDestroy();
		}
	}

	@Test
	public void play() throws Exception {
		// The request log is cleared so the list printed at the end covers this run only.
		StubServers.start();
		StubServers.clearRequests();
		// setup runs create, start and resume, so play and the player's onResume both happen here.
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
		JalvilixPlayer player = controller.get().player;
		// Polls for up to 20 s of wall time, idling the main looper 100 ms at a time and sleeping
		// so background loads can deliver. It stops once both the path and the logo are set, or
		// when time runs out.
		long end = System.currentTimeMillis() + 20000;
		while ((Shadows.shadowOf(player.mVideoView).getVideoPath() == null || player.mTVLogo == null)
				&& System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Robolectric's VideoView decodes nothing: give it the clip's length, as a real player learns it when prepared
		Shadows.shadowOf(player.mVideoView).setDuration(20000);
		System.out.println("Playing: " + Shadows.shadowOf(player.mVideoView).getVideoPath());
		System.out.println("Title: " + player.getVideoTitle());
		System.out.println("Description: " + player.getVideoDescription());
		System.out.println("Logo shown: " + (player.mTVLogo != null && player.mTVLogo.getParent() != null));
		System.out.println("Controls showing: " + player.isControlOverlayShow());

		// Runs the pending main-looper tasks after the click so the menu rows exist before they
		// are read.
		player.mCcButton.performClick();
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < player.mCcMenuListHolder.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) player.mCcMenuListHolder.getChildAt(i);
			String label = ((TextView) item.getChildAt(0)).getText().toString();
			System.out.println("Caption choice: " + label);
			if (label.equals("ENG")) {
				item.performClick();
			}
		}
		player.mVideoView.seekTo(2000);
		end = System.currentTimeMillis() + 20000;
		// Waits, within the same 20 s bound, until any caption text appears.
		while (player.mCcView.getText().length() == 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		System.out.println("Caption at 0:02: " + player.mCcView.getText()
				+ (player.mCcView.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		System.out.println("Time shown: " + player.mPlayedTimeTextView.getText() + " / " + player.mRemainingTimeTextView.getText());
		// Pause, stop and destroy reach the player through HostActivity's forwarding callbacks.
		controller.pause().stop().destroy();
		System.out.println("Stand-in requests:");
		for (StubServers.Request request : StubServers.requests()) {
			System.out.println("  " + request.method + " " + request.host + request.path);
		}
	}
}
