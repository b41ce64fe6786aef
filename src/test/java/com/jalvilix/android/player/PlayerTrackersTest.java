/*
 * Plays id 1001 with UIM, analytics and Conviva tracking switched on, and checks what each tracker
 * sent by reading the requests StubServers recorded. UIM calls are form-encoded POSTs to /uim,
 * told apart by their eventName field. Analytics calls are HTTPS GETs to one host, whose t
 * parameter is Base64 of a query string. The helpers decode both logs on every call, and
 * waitForPosts and waitForGets poll them through PlayerTestSupport.waitUntil because the trackers
 * send in the background. The Conviva session id is read by reflection: it is at least 0 while
 * playing and -1 after onPause.
 */
package com.jalvilix.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/** The trackers a player feeds while content plays: the UIM form posts, the analytics GETs and a Conviva session. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTrackersTest {

	@Test
	public void startProgressPauseAndEndReachTheTrackersAndTheConvivaSessionIsReleased() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setTrackUimServerUrl(PlayerAdsTest.ADS + "uim");
		setting.setTrackUimChannelName("KJLX");
		setting.setTrackAnalyticsTrackId("JX-77");
		setting.setTrackConvivaEnable(true);
		// Clearing before play means the posts and GETs below come only from this playback, so
		// waitForPosts can compare the exact list.
		StubServers.clearRequests();
		PlayerTestSupport.playById(player, activity, "1001", setting);
		assertTrue(conviva(player) >= 0);

		String url = PlayerTestSupport.path(player);
		// The media info registers a 20000 ms clip, which is where the 20 in the later packets and
		// in view_duration comes from.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
		MediaPlayer media = new MediaPlayer();
		media.setDataSource(url);
		media.prepare();
		// Firing onPrepared starts the content, after which the UIM tracker posts beginStream and
		// then streamData.
		Shadows.shadowOf(player.mVideoView).getOnPreparedListener().onPrepared(media);
		waitForPosts("beginStream", "streamData");
		// Seeking to 19700 of the 20000 ms and ticking 300 ms lets the timer report progress; the
		// test then waits for a GET containing vmd#$#20!$!.
		player.mVideoView.seekTo(19700);
		PlayerTestSupport.tick(300);
		waitForGets("vmd#$#20!$!");
		// The video is paused before completion; onCompletion must then add the adStream post and
		// a GET containing vdc#$#20!$!.
		player.mPlayPauseButton.performClick();
		Shadows.shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(media);
		waitForPosts("beginStream", "streamData", "adStream");
		waitForGets("vdc#$#20!$!");

		Map<String, String> begin = post("beginStream");
		assertEquals("1001", begin.get("contentID"));
		assertEquals("KJLX", begin.get("chName"));
		assertEquals("Android", begin.get("os"));
		assertEquals("C", begin.get("video_type"));
		// 20000 ms of content is reported as 20.
		assertEquals("20", post("adStream").get("view_duration"));
		String sent = analytics().toString();
		// The title of document 1001 contains a colon, which reaches the analytics packet as ^$^.
		assertTrue(sent, sent.contains("vpd#$#Evening Newscast^$^ Top Stories:"));
		assertTrue(sent, sent.contains("upa#$#20!$!"));
		// The key is Base64, without line wraps, of a query built from the track id JX-77 and the
		// content id 1001.
		assertTrue(sent, sent.contains("key=" + Base64.encodeToString("pbd=JX-77&syd=0&vid=0&exid=1001".getBytes(), Base64.NO_WRAP)));

		player.onPause();
		// onPause releases the Conviva session and puts the field back to -1.
		assertEquals(-1, conviva(player));
	}

	private static int conviva(JalvilixPlayer player) throws Exception {
		java.lang.reflect.Field session = JalvilixPlayer.class.getDeclaredField("mConvivaSessionId");
		session.setAccessible(true);
		return session.getInt(player);
	}

	/** The UIM tracker's form posts, decoded. */
	static List<Map<String, String>> posts() {
		// Decodes the body of every recorded /uim POST into a map, in the order the requests were
		// recorded.
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (StubServers.Request request : StubServers.requests()) {
			if (request.method.equals("POST") && request.path.equals("/uim")) {
				found.add(StubServers.parseQuery(request.bodyText()));
			}
		}
		return found;
	}

	/** The analytics tracker's GETs, which must come over HTTPS: the t parameter decoded, then its own parameters decoded. */
	static List<String> analytics() {
		List<String> found = new ArrayList<String>();
		for (StubServers.Request request : StubServers.requests()) {
			if (request.host.equals("analytics-v2.tracking.example") && request.method.equals("GET") && request.secure) {
				// The t value is Base64-decoded, parsed as a query string and turned into text, so
				// callers can search it for packet fragments.
				found.add(StubServers.parseQuery(new String(Base64.decode(request.query.get("t"), Base64.DEFAULT))).toString());
			}
		}
		return found;
	}

	/**
	 * Returns the first post with that eventName; when none matches, it fails and shows every
	 * post.
	 */
	static Map<String, String> post(String event) {
		for (Map<String, String> post : posts()) {
			if (event.equals(post.get("eventName"))) {
				return post;
			}
		}
		throw new AssertionError("no " + event + " post in " + posts());
	}

	/** Waits until the UIM posts other than the periodic beat (longStream for an episode) are the given ones. */
	static void waitForPosts(final String... events) throws Exception {
		PlayerTestSupport.waitUntil("the UIM posts", new Callable<Boolean>() {
			public Boolean call() {
				List<String> names = new ArrayList<String>();
				for (Map<String, String> post : posts()) {
					names.add(post.get("eventName"));
				}
				names.remove("longStream");
				// The same events must appear in the same order, so an extra or reordered post
				// keeps the wait going until it times out.
				return names.equals(java.util.Arrays.asList(events));
			}
		});
	}

	static void waitForGets(final String packet) throws Exception {
		PlayerTestSupport.waitUntil("an analytics GET with " + packet, new Callable<Boolean>() {
			public Boolean call() {
				// The packet text may appear anywhere in any decoded GET.
				return analytics().toString().contains(packet);
			}
		});
	}
}
