package com.jalvilix.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jalvilix.android.player.metadata.Vast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/**
 * A live HLS video played through the local m3u8 proxy: the test reads the proxied URLs as the media player would,
 * and the metadata filter turns the segments' ID3 tags into cue, beacon and VAST events.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamProxyTest {

	/** A player that records the metadata events it is given. */
	static class MetadataPlayer extends JalvilixPlayer {
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

		MetadataPlayer(Activity activity) {
			super(activity);
		}

		@Override
		protected void onMetaDataCueBegin(long timestamp) {
			seen.add("cue " + timestamp);
		}

		@Override
		protected void onMetadataBeacon(String payload, long timestamp) {
			seen.add("beacon " + payload + " " + timestamp);
		}

		@Override
		protected void onJalvilixVastEvent(Vast vast, long timestamp) {
			// super runs first so the player still handles the VAST; the other two hooks only
			// record.
			super.onJalvilixVastEvent(vast, timestamp);
			seen.add("vast " + vast.media_fies + " " + vast.getDuration_long() + " " + timestamp);
		}
	}

	@Test
	public void proxyRewritesThePlaylistRelaysSegmentsWithTheCookieAndReadsTheirMetadata() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		// Same layout as PlayerTestSupport.embed, built here by hand because embed constructs a
		// plain JalvilixPlayer rather than this subclass.
		JalvilixRootLayout root = new JalvilixRootLayout(activity);
		FrameLayout content = new FrameLayout(activity);
		root.addView(content);
		final MetadataPlayer player = new MetadataPlayer(activity);
		player.setId(4244);
		content.addView(player);
		activity.setContentView(root);
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setEnableM3u8Proxy(true);
		setting.setEnableMetadataFilter(true);
		player.play(activity, "3001", setting);
		player.onResume();
		PlayerTestSupport.waitForPath(player, "newsroom.m3u8");
		String local = PlayerTestSupport.path(player);
		// The VideoView gets the proxy's loopback URL, on whatever port the proxy chose, instead
		// of the origin's playlist URL.
		assertTrue(local, local.matches("http://127\\.0\\.0\\.1:\\d+/hls/newsroom\\.m3u8"));
		String origin = local.substring(0, local.indexOf("/hls/"));

		String playlist = new String(get(local));
		List<String> segments = new ArrayList<String>();
		// Lines without a leading # are segment URIs, and each must have been rewritten to an
		// absolute URL on the proxy.
		for (String line : playlist.split("\n")) {
			if (!line.startsWith("#")) {
				segments.add(line.trim());
			}
		}
		assertEquals("[" + origin + "/hls/newsroom_1.ts, " + origin + "/hls/newsroom_2.ts, " + origin + "/hls/newsroom_3.ts]", segments.toString());
		for (String segment : segments) {
			byte[] ts = get(segment);
			// Each relayed segment must be whole MPEG-TS: a multiple of 188-byte packets, starting
			// with the 0x47 sync byte.
			assertEquals(0, ts.length % 188);
			assertEquals(0x47, ts[0]);
		}
		PlayerTestSupport.waitUntil("the metadata events", new Callable<Boolean>() {
			public Boolean call() {
				return player.seen.size() == 3;
			}
		});
		// Timestamps are in ms: a cue at 10000, a beacon at 16000, and at 22000 a VAST with one
		// media file lasting 4000 ms.
		assertEquals("cue 10000", player.seen.get(0));
		assertEquals("beacon http://ads.jalvilix.example/ping?e=beacon 16000", player.seen.get(1));
		assertEquals("vast [http://ads.jalvilix.example/creative/live.mp4] 4000 22000", player.seen.get(2));
		// Every .ts request that reached StubServers must go to the live host and carry the
		// hls=newsroom- cookie, showing that the proxy relays segments with the cookie.
		for (StubServers.Request request : StubServers.requests()) {
			if (request.path.endsWith(".ts")) {
				assertEquals(request.toString(), "live.jalvilix.example", request.host);
				assertTrue(request.toString(), request.headers.get("Cookie").toString().contains("hls=newsroom-"));
			}
		}
	}

	/** Reads a URL as the media player does. */
	static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connection: close keeps each read on its own connection, and the 5 s read timeout stops
		// a stalled proxy from hanging the test.
		connection.setRequestProperty("Connection", "close");
		connection.setReadTimeout(5000);
		assertEquals(url, 200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 (the loop also stops on 0), collecting the whole body.
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
