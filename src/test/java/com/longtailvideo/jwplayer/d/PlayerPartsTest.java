/*
 * Robolectric tests of four player parts, each driven directly through its fields and callbacks
 * while Robolectric shadows fake the Android services. The ad test runs on the main looper's fake
 * clock and reads progress, callback events and the javascript that the JsBridge last loaded into
 * its WebView.
 */
package com.longtailvideo.jwplayer.d;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.Surface;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.a.a_2;
import com.longtailvideo.jwplayer.b.b;
import com.longtailvideo.jwplayer.b.c;
import com.longtailvideo.jwplayer.b.d;
import com.longtailvideo.jwplayer.c.PlayerManager;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.JsBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The player's in-tree pieces: caption style, device report, orientation watcher and the IMA ad adapter. */
@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {

	/**
	 * Every test reaches captioning through this helper, so the shadow state the tests set and the
	 * code reads belongs to the application's CaptioningManager.
	 */
	static CaptioningManager captioning() {
		return (CaptioningManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAPTIONING_SERVICE);
	}

	@Test
	public void systemCaptionStyleIsCopiedIntoTheConfigAndUnsetPartsAreCleared() {
		PlayerConfig config = new PlayerConfig();
		config.setCaptionsBackgroundColor("#000000");
		// captions off: the config stays as it was
		assertEquals("#000000", new a_2(captioning()).a(config).getCaptionsBackgroundColor());

		Shadows.shadowOf(captioning()).setEnabled(true);
		Shadows.shadowOf(captioning()).setFontScale(1.5f);
		// Foreground 0x80FF8000 has alpha 0x80, which is 128 of 255, so the expected opacity is 50
		// and the color #FF8000. The unspecified background leaves both background fields null,
		// and the opaque window color 0xFF102030 gives #102030 at 100.
		Shadows.shadowOf(captioning()).setUserStyle(0x80FF8000, CaptioningManager.CaptionStyle.COLOR_UNSPECIFIED,
				CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED, 0xFF000000, 0xFF102030, null);
		new a_2(captioning()).a(config);
		assertEquals("#FF8000", config.getCaptionsColor());
		assertEquals(Integer.valueOf(50), config.getCaptionsFontOpacity());
		assertNull(config.getCaptionsBackgroundColor());
		assertNull(config.getCaptionsBackgroundOpacity());
		assertEquals("raised", config.getCaptionsEdgeStyle());
		assertEquals("#102030", config.getCaptionsWindowColor());
		assertEquals(Integer.valueOf(100), config.getCaptionsWindowOpacity());
		// 21 is the 1.5 font scale times 14.
		assertEquals(Integer.valueOf(21), config.getCaptionsFontSize());
	}

	@Test
	public void deviceReportIsWrittenAsJson() throws Exception {
		// The systemcaptions value of 1 rests on captions being on; nothing in the test turns on
		// text to speech, so that key is 0.
		Shadows.shadowOf(captioning()).setEnabled(true);
		JSONObject report = b.a(RuntimeEnvironment.getApplication()).toJson();
		assertEquals("com.dallalor.android.aggie", report.getString("bundleid"));
		assertEquals("2.0.0", report.getString("iossdkversion"));
		assertEquals(1, report.getInt("sdkplatform"));
		assertEquals(1, report.getInt("systemcaptions"));
		assertEquals(0, report.getInt("texttospeech"));
		assertTrue(report.has("applicationname") && report.has("mobiledevicemodel") && report.has("hardwareacceleration"));
	}

	@Test
	public void orientationWatcherReportsOnlyChangesInDegrees() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		final List<Integer> seen = new ArrayList<Integer>();
		c watcher = new c(activity, new d() {
			@Override
			public void a(int orientation) {
				seen.add(orientation);
			}
		});
		// Angle 5 arrives with the display at its default rotation and is expected as 0. After
		// rotation 90, both 85 and 95 yield a single 90, so a repeated value is not passed on.
		watcher.d.onOrientationChanged(5);
		Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		watcher.d.onOrientationChanged(85);
		watcher.d.onOrientationChanged(95);
		Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
		watcher.d.onOrientationChanged(265);
		assertEquals("[0, 90, 270]", seen.toString());
		watcher.d.disable();
	}

	@Test
	public void imaAdapterPlaysTheAdThenGivesTheContentBack() throws Exception {
		String adUrl = "http://ads.example/preroll.mp4";
		String content = "http://www.stationnews.example/media/u9001_1500.mp4";
		ShadowMediaMetadataRetriever.addMetadata(adUrl, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
		ShadowMediaMetadataRetriever.addMetadata(content, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
		ImaController host = new ImaController();
		host.pauseEnabled = true;
		host.tagUrl = "http://pubads.example/tag";
		PlayerManager manager = new PlayerManager();
		WebView web = new WebView(RuntimeEnvironment.getApplication());
		JsBridge bridge = new JsBridge(web);
		ImaAdPlayerAdapter adapter = new ImaAdPlayerAdapter(host, manager, bridge, null);
		// The content URL goes into adTag and the resume point into startPosition; both are read
		// back after resumeContent.
		adapter.adTag = content;
		adapter.startPosition = 30000;
		final List<String> events = new ArrayList<String>();
		adapter.adPlayer.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
			public void onPlay() { events.add("play"); }
			public void onEnded() { events.add("ended"); }
			public void onError() { events.add("error"); }
		});

		adapter.adPlayer.loadAd(adUrl);
		adapter.adPlayer.playAd();
		assertFalse(bridge.getControlsEnabled());
		// Five seconds of the fake clock put the ad at 5000 ms of its 15000, while content
		// progress stays VIDEO_TIME_NOT_READY.
		ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals("[play]", events.toString());
		assertTrue(bridge.isPlaying());
		VideoProgressUpdate ad = adapter.adPlayer.getAdProgress();
		assertEquals(15000, ad.getDuration());
		assertEquals(5000, ad.getCurrentTime());
		assertSame(VideoProgressUpdate.VIDEO_TIME_NOT_READY, adapter.contentProgressProvider.getContentProgress());

		// paused at 5 s, the ad resumes from there
		adapter.adPlayer.pauseAd();
		adapter.adPlayer.resumeAd();
		// Resuming fires a second onPlay; 11 s more take the ad from 5000 ms to 16000, past its
		// 15000 ms end, so onEnded follows.
		ShadowLooper.idleMainLooper(11000, TimeUnit.MILLISECONDS);
		assertEquals("[play, play, ended]", events.toString());

		// The event name carries its javascript quotes and shows up as written in the trigger
		// call. Pod index 0 is expected as the pre position, and the 2 total ads as podCount.
		adapter.triggerAdEvent("'adComplete'", new Ad() {
			public boolean isLinear() { return true; }
			public AdPodInfo getAdPodInfo() {
				return new AdPodInfo() {
					public int getPodIndex() { return 0; }
					public int getAdPosition() { return 1; }
					public int getTotalAds() { return 2; }
				};
			}
		});
		// The WebView shadow keeps only the last URL loaded, so this read must come before
		// anything else loads one.
		String js = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:playerInstance.trigger('adComplete', {"));
		JSONObject event = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf(')')));
		assertEquals("pre", event.getString("adposition"));
		assertEquals("http://pubads.example/tag", event.getString("tag"));
		assertEquals(15000, event.getLong("duration"));
		assertEquals(2, event.getInt("podCount"));

		// back to the content, from where it stood
		adapter.adPlayer.stopAd();
		// adActive is cleared by hand before resumeContent; stopAd is expected to add no ended
		// event, as the last assertion checks.
		adapter.adActive = false;
		adapter.resumeContent();
		assertTrue(bridge.getControlsEnabled());
		assertEquals(content, manager.currentPlayer.getUrl());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		VideoProgressUpdate progress = adapter.contentProgressProvider.getContentProgress();
		assertEquals(120000, progress.getDuration());
		// 31000 is startPosition 30000 plus the one second idled on the looper.
		assertEquals(31000, progress.getCurrentTime());
		assertEquals("[play, play, ended]", events.toString());
	}
}
