/*
 * Tests of the player's ad phase under Robolectric, against stub ad servers: MMP and VAST
 * pre-rolls in JalvilixAdPlayer, FreeWheel rolls around the content, and a client mid-roll
 * manager. CountingPlayer counts every afterPlayAD hand-over from ads to content. embed places it
 * in a JalvilixRootLayout, and setUp adds a companion frame beside it. startAd registers the
 * expected media with ShadowMediaPlayer, plays video 1001 and waits for the ad player. It then
 * fires surfaceCreated so the ad's MediaPlayer gets its source. PlayerTestSupport.tick advances
 * time, and playThrough ticks past the ad's length. requested scans the stub servers' request log,
 * and reflection reaches the private ad manager and media player.
 */
package com.jalvilix.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/** The player's ad jobs: MMP and VAST pre-rolls played in JalvilixAdPlayer, then the content. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {

	/**
	 * Base URL of the stub ad server; setting values and expected media are built from it.
	 */
	static final String ADS = "http://ads.jalvilix.example/";

	private Activity activity;
	private CountingPlayer player;
	private FrameLayout companions;

	@Before
	public void setUp() {
		activity = PlayerTestSupport.activity();
		player = embed(activity);
		// Id 9901 is the value setCompanionHolderId points to, so companion images land in this
		// frame; it is added to the player's parent to sit beside the player.
		companions = new FrameLayout(activity);
		companions.setId(9901);
		((ViewGroup) player.getParent()).addView(companions);
		StubServers.clearRequests();
	}

	@Test
	public void mmpPreRollPlaysTheSecondLowestMp4ThenTheContentAndShowsItsCompanion() throws Exception {
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setMmpServer(ADS + "mmp");
		setting.setMmpId("7001");
		setting.setCompanionHolderId(9901);
		// The expected media, spot_800.mp4, is the one the MMP answer should yield, registered
		// with a 3000 ms duration.
		JalvilixAdPlayer ad = startAd(setting, ADS + "creative/spot_800.mp4", 3000);
		waitUntil("the companion image", new Callable<Boolean>() {
			public Boolean call() {
				return companions.getChildCount() > 0;
			}
		});
		// While the ad holds the frame, the content has no path yet.
		assertNull(PlayerTestSupport.path(player));
		ShadowMediaPlayer media = playThrough(ad, 3000);
		PlayerTestSupport.waitForPath(player, "newscast_");
		// After the ad completes, its view is detached and the content starts.
		assertNull(ad.getParent());
		assertTrue(requested("/creative/companion_300x250.png"));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, media.getState());
		ImageView companion = (ImageView) companions.getChildAt(0);
		// The companion's click opens the sponsor URL through an Intent's data.
		companion.performClick();
		Intent click = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.stationnews.example/sponsor", click.getDataString());
	}

	@Test
	public void mmpAdThatFailsToPlayResumesTheContentOnce() throws Exception {
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setMmpServer(ADS + "mmp");
		setting.setMmpId("7002");
		setting.setMmpServerSideUrl(ADS + "wrap");
		// With a server-side URL set, the expected media is the wrap URL: the creative's URL
		// encoded with URLEncoder (":" and "/" become %3A and %2F) as u, and the bitrate as b.
		JalvilixAdPlayer ad = startAd(setting, ADS + "wrap?u=" + java.net.URLEncoder.encode(ADS + "creative/promo_900.m3u8", "UTF-8") + "&b=900", 3000);
		ShadowMediaPlayer media = Shadows.shadowOf(mediaPlayer(ad));
		// An error with what = 1 and extra = 0 makes the ad fail; the content must still start.
		media.invokeErrorListener(1, 0);
		PlayerTestSupport.waitForPath(player, "newscast_");
		// The extra 500 ms gives a second hand-over time to appear; the count must stay 1.
		PlayerTestSupport.tick(500);
		assertEquals(1, starts(player));
	}

	@Test
	public void unknownMmpCampaignGoesStraightToTheContent() throws Exception {
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setMmpServer(ADS + "mmp");
		setting.setMmpId("404");
		PlayerTestSupport.playById(player, activity, "1001", setting);
		// An unknown campaign id yields no ad player and exactly one hand-over to the content.
		assertNull(adPlayer(player));
		assertEquals(1, starts(player));
	}

	@Test
	public void vastPreRollSendsItsImpressionAndQuartilePingsThenPlaysTheContent() throws Exception {
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setFreeWheelLiveServerSideEnable(true);
		JalvilixAdPlayer ad = startAd(setting, ADS + "creative/spot_300.mp4", 8000);
		assertTrue(requested("/ad/p/1?nw=171224"));
		// The ad's 8000 ms quartiles fall at 2000, 4000 and 6000 ms, so after 5000 ms the
		// impression, first-quartile and midpoint pings are due and the third-quartile ping is
		// not.
		PlayerTestSupport.tick(5000);
		// Polls up to 500 × 20 ms for the midpoint ping before the assertions.
		for (int i = 0; i < 500 && !requested("e=midpoint"); i++) {
			Thread.sleep(20); // the pings go out on their own thread; the ad's clock stays at 5 s
		}
		assertTrue(requested("ad=preroll&e=midpoint"));
		assertTrue(requested("ad=preroll&e=impression"));
		assertTrue(requested("ad=preroll&e=firstQuartile"));
		assertFalse(requested("ad=preroll&e=thirdQuartile"));
		assertFalse(requested("ad=bumper"));
		// A tap on the video frame during the ad opens the same sponsor URL.
		player.onVidoeFrameClick();
		assertEquals("http://www.stationnews.example/sponsor", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
		// 3000 + 200 ms more takes the clock to 8200 ms, past the 8000 ms ad, so it completes and
		// the third-quartile ping follows.
		playThrough(ad, 3000);
		PlayerTestSupport.waitForPath(player, "newscast_");
		waitUntil("the third quartile ping", new Callable<Boolean>() {
			public Boolean call() {
				return requested("e=thirdQuartile");
			}
		});
		assertEquals(1, starts(player));
	}

	@Test
	public void freeWheelRollsPlayAroundTheContentAndARestoredPlayerSkipsThePlayedPreRolls() throws Exception {
		PlayerSetting setting = freeWheel("news_section");
		setting.setFreeWheelRemainderTimerPosition("top");
		player.play(activity, "1001", setting);
		player.onResume();
		waitUntil("the first pre-roll", playingAd(player));
		// The request carries the network, profile, section, video id and the video's 20 s
		// duration.
		assertTrue(requested("/ad/g/1?nw=171224&prof=171224%3Ajalvilix_android&csid=news_section&caid=1001&vdur=20"));
		// At 3100 ms the first pre-roll is still playing; after 2100 ms more the pre-rolls are
		// over and the first hand-over happens.
		PlayerTestSupport.tick(3100);
		assertTrue(adManager(player).isPlayAD());
		assertNull(PlayerTestSupport.path(player));
		PlayerTestSupport.tick(2100);
		PlayerTestSupport.waitForPath(player, "newscast_");
		assertEquals(1, player.afterAds);

		// Seeking past 4 s starts an overlay; the content keeps playing underneath.
		player.mVideoView.seekTo(5000);
		PlayerTestSupport.tick(300);
		assertTrue("overlay at 4 s", adManager(player).isPlayAD());
		assertTrue(player.mVideoView.isPlaying());
		PlayerTestSupport.tick(2100);
		// Seeking past 10 s starts a mid-roll, which detaches the video view; the remainder label
		// shows the time left.
		player.mVideoView.seekTo(11000);
		PlayerTestSupport.tick(300);
		assertTrue("mid-roll at 10 s", adManager(player).isPlayAD());
		assertNull(player.mVideoView.getParent());
		assertTrue(player.mFreeWheelRemainder.getText().toString().contains("2"));
		PlayerTestSupport.tick(3000);
		// Once the mid-roll ends, the second hand-over reattaches the video view.
		assertEquals(2, player.afterAds);
		assertNotNull(player.mVideoView.getParent());

		// State is saved before the post-roll, while the pre-rolls count as played.
		Bundle state = (Bundle) player.onSaveInstanceState();
		// Firing completion by hand starts the post-roll; the replay image stays hidden until it
		// ends 2100 ms later.
		Shadows.shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(null);
		assertTrue("post-roll", adManager(player).isPlayAD());
		assertEquals(View.GONE, player.mReplayImage.getVisibility());
		PlayerTestSupport.tick(2100);
		assertEquals(View.VISIBLE, player.mReplayImage.getVisibility());

		// A new player restored from the saved state must request ads again and still start the
		// content at once.
		CountingPlayer restored = embed(activity);
		restored.onRestoreInstanceState(state);
		StubServers.clearRequests();
		restored.play(activity, "1001", setting);
		restored.onResume();
		waitUntil("the restored player's ad request", new Callable<Boolean>() {
			public Boolean call() {
				return requested("/ad/g/1");
			}
		});
		// Runs the main looper up to 100 times with 20 ms pauses until the restored player has a
		// content path.
		for (int i = 0; i < 100 && PlayerTestSupport.path(restored) == null; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertNotNull("content at once, without the played pre-rolls", PlayerTestSupport.path(restored));
	}

	@Test
	public void freeWheelWithAProviderNameButNoKeyValuesStillRequestsAds() throws Exception {
		PlayerSetting setting = freeWheel("clips_section");
		// Null key values must not stop the request, and the setting is left null.
		setting.setFreeWheelKeyValuePairs(null);
		player.play(activity, "1002", setting);
		// The provider name is set after play and before onResume, which is when the request is
		// sent.
		adManager(player).setMvpAuthName("DISH");
		player.onResume();
		PlayerTestSupport.waitForPath(player, "weather_clip_");
		assertTrue(requested("csid=clips_section&caid=1002&vdur=8"));
		assertNull(setting.getFreeWheelKeyValuePairs());
	}

	@Test
	public void freeWheelRequestForAnUnknownSectionPlaysTheContentWithoutAds() throws Exception {
		PlayerTestSupport.playById(player, activity, "1001", freeWheel("no_such_section"));
		assertTrue(requested("csid=no_such_section"));
		assertEquals(1, player.afterAds);
		assertFalse(adManager(player).isPlayAD());
	}

	@Test
	public void clientMiddleRollManagerRequestsOneSlotAndReportsItsEndToTheHolder() throws Exception {
		// The manager gets no setting of its own; the section in the request asserted below comes
		// from Global.playerSetting.
		Global.playerSetting = freeWheel("news_section");
		final List<String> events = new ArrayList<String>();
		IPlayerHolderLog holder = new IPlayerHolderLog(events);
		FrameLayout frame = new FrameLayout(activity);
		com.jalvilix.android.player.free_weel_ad.ClientMiddleRollManager manager =
				new com.jalvilix.android.player.free_weel_ad.ClientMiddleRollManager(activity, holder, frame, 5);
		waitUntil("the request", new Callable<Boolean>() {
			public Boolean call() {
				return events.contains("complete 5");
			}
		});
		// No video id is given, so caid is empty and the slot's duration is 60 s.
		assertTrue(requested("csid=news_section&caid=&vdur=60"));
		manager.playAD();
		assertEquals(View.VISIBLE, frame.getVisibility());
		PlayerTestSupport.tick(3100);
		// After 3100 ms the slot has ended: the holder saw the request complete and then the end
		// of slot mid_1, and the frame is hidden again.
		assertEquals("[complete 5, end 5 mid_1]", events.toString());
		assertEquals(View.GONE, frame.getVisibility());
	}

	static PlayerSetting freeWheel(String section) {
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setFreeWheelEnable(true);
		setting.setFreeWheelNetId("171224");
		setting.setFreeWheelServer("http://29773.v.fwmrm.net/ad/g/1");
		setting.setFreeWheelProfile("171224:jalvilix_android");
		setting.setFreeWheelSection(section);
		return setting;
	}

	/**
	 * Records each holder callback as a string with its id, so a test can compare the whole
	 * sequence at once.
	 */
	static class IPlayerHolderLog implements com.jalvilix.android.player.free_weel_ad.IPlayerHolder {
		final List<String> events;

		IPlayerHolderLog(List<String> events) {
			this.events = events;
		}

		public void onEventFreeWheelNoStart(int id) {
			events.add("no start " + id);
		}

		public void onEventFreeWheelAfterRequestComplete(int id, tv.freewheel.ad.interfaces.IEvent e) {
			events.add("complete " + id);
		}

		public void onEventFreeWheelSlotEnd(int id, tv.freewheel.ad.interfaces.IEvent e) {
			// A null event is logged with "null" as its custom id.
			events.add("end " + id + " " + (e == null ? null : e.getData().get("customId")));
		}
	}

	/**
	 * ad_manager is private in JalvilixPlayer; reflection reads it so tests can ask whether an ad
	 * is playing.
	 */
	static com.jalvilix.android.player.free_weel_ad.JalvilixVideoPlayerFreeWheelAdManager adManager(JalvilixPlayer player) throws Exception {
		java.lang.reflect.Field field = JalvilixPlayer.class.getDeclaredField("ad_manager");
		field.setAccessible(true);
		return (com.jalvilix.android.player.free_weel_ad.JalvilixVideoPlayerFreeWheelAdManager) field.get(player);
	}

	/**
	 * Wraps isPlayAD as a condition for waitUntil; an exception from the reflection is passed on
	 * through call.
	 */
	static Callable<Boolean> playingAd(final JalvilixPlayer player) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return adManager(player).isPlayAD();
			}
		};
	}

	/** Plays video 1001 with the setting and waits until the ad player holds the expected media. */
	private JalvilixAdPlayer startAd(PlayerSetting setting, String media, int durationMs) throws Exception {
		// Registers the media with its duration in ms and a zero preparation delay, so the shadow
		// MediaPlayer can prepare this source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		player.play(activity, "1001", setting);
		player.onResume();
		waitUntil("the ad player", new Callable<Boolean>() {
			public Boolean call() {
				return adPlayer(player) != null;
			}
		});
		JalvilixAdPlayer ad = adPlayer(player);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadows.shadowOf(ad)).getFakeSurfaceHolder();
		// A copy of the callback list is iterated, so a callback that adds or removes callbacks
		// cannot disturb the loop; surfaceCreated is what starts the ad's playback.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// Checks that the ad chose the expected media before the test goes on.
		assertEquals(DataSource.toDataSource(media), Shadows.shadowOf(mediaPlayer(ad)).getDataSource());
		return ad;
	}

	private static ShadowMediaPlayer playThrough(JalvilixAdPlayer ad, int millis) throws Exception {
		ShadowMediaPlayer media = Shadows.shadowOf(mediaPlayer(ad));
		// Ticks 200 ms beyond the given length so the completion falls inside the tick.
		PlayerTestSupport.tick(millis + 200);
		return media;
	}

	static android.media.MediaPlayer mediaPlayer(JalvilixAdPlayer ad) throws Exception {
		java.lang.reflect.Field field = JalvilixAdPlayer.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (android.media.MediaPlayer) field.get(ad);
	}

	static JalvilixAdPlayer adPlayer(JalvilixPlayer player) {
		// Returns the first JalvilixAdPlayer child of the video frame, or null while no ad is
		// attached.
		for (int i = 0; i < player.mVideoViewFrame.getChildCount(); i++) {
			View child = player.mVideoViewFrame.getChildAt(i);
			if (child instanceof JalvilixAdPlayer) {
				return (JalvilixAdPlayer) child;
			}
		}
		return null;
	}

	/** How many times the ad phase handed over to the content. */
	static int starts(CountingPlayer player) {
		return player.afterAds;
	}

	/** A player that counts the ad managers' hand-overs to the content, embedded as PlayerTestSupport.embed does. */
	static class CountingPlayer extends JalvilixPlayer {
		/**
		 * Rises by one on each hand-over from ads to content.
		 */
		int afterAds;

		CountingPlayer(Activity activity) {
			super(activity);
		}

		@Override
		public void afterPlayAD() {
			afterAds++;
			// The count is taken before the player's own hand-over runs.
			super.afterPlayAD();
		}
	}

	static CountingPlayer embed(Activity activity) {
		// Builds root, content frame and player, with id 4243, as PlayerTestSupport.embed does,
		// then makes the root the activity's content.
		JalvilixRootLayout root = new JalvilixRootLayout(activity);
		FrameLayout content = new FrameLayout(activity);
		root.addView(content);
		CountingPlayer player = new CountingPlayer(activity);
		player.setId(4243);
		content.addView(player);
		activity.setContentView(root);
		return player;
	}

	static boolean requested(String part) {
		for (StubServers.Request request : StubServers.requests()) {
			// Matches on the whole request text, so query parameters count as well as the path.
			if (request.toString().contains(part)) {
				return true;
			}
		}
		return false;
	}

	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		PlayerTestSupport.waitUntil(what, condition);
	}
}
