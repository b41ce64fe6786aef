package com.jalvilix.android.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/**
 * Helpers for the player SDK's tests: an Activity whose content is a JalvilixRootLayout holding the player (as a host
 * embeds it), a setting pointing at the stand-in video-info server, and waiting for the player's background work.
 */
final class PlayerTestSupport {

	static final String PREFIX = "http://video.jalvilix.example/info/";

	private PlayerTestSupport() {
	}

	/** Events the player sent to its PlayerEvnetListener, as "id:message". */
	static final class Events implements PlayerEvnetListener {
		final List<String> seen = new ArrayList<String>();
		boolean answer = true;

		@Override
		public boolean onEventHappen(int id, String message, Bundle bundle) {
			seen.add(id + ":" + message);
			return answer;
		}

		boolean has(int id) {
			for (String one : seen) {
				if (one.startsWith(id + ":")) {
					return true;
				}
			}
			return false;
		}
	}

	static Activity activity() {
		StubServers.start();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A player with an id inside a frame inside the activity's JalvilixRootLayout. */
	static JalvilixPlayer embed(Activity activity, Events events) {
		JalvilixRootLayout root = new JalvilixRootLayout(activity);
		FrameLayout content = new FrameLayout(activity);
		root.addView(content);
		JalvilixPlayer player = new JalvilixPlayer(activity);
		player.setId(4242);
		content.addView(player);
		activity.setContentView(root);
		player.setUserEventListener(events);
		return player;
	}

	static PlayerSetting setting() {
		PlayerSetting setting = new PlayerSetting();
		setting.setVideoMetaUrlPrefix(PREFIX);
		return setting;
	}

	/** Plays the video by id as a host does (play, then onResume) and waits until the VideoView has its URL. */
	static void playById(JalvilixPlayer player, Activity activity, String id, PlayerSetting setting) throws Exception {
		player.play(activity, id, setting);
		player.onResume();
		waitForPath(player, "media/");
	}

	static void waitForPath(final JalvilixPlayer player, final String part) throws Exception {
		waitUntil("the video path with " + part, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String path = path(player);
				return path != null && path.contains(part);
			}
		});
	}

	static String path(JalvilixPlayer player) {
		return Shadows.shadowOf(player.mVideoView).getVideoPath();
	}

	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Lets the player's 100 ms timer loop run for the given time. */
	static void tick(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}
}
