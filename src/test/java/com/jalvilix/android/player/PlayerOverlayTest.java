/*
 * Tests the views the player adds over the video depending on PlayerSetting: a logo named in the
 * video info, a countdown during a pre-roll ad, and the Facebook and Twitter share buttons. Each
 * test embeds a player in a fresh activity, plays video 1001, then polls or clicks until the view
 * appears. It then checks the related requests, URLs and recorded events. The share tests also
 * check that opening a share page pauses the video and that closing it resumes playback.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the settings add over the video: the TV logo, the ad countdown, and the Facebook and Twitter share buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerOverlayTest {

	@Test
	public void logoFromTheVideoJsonIsShownWhenTurnedOn() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		final JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setShowLogo(true);
		PlayerTestSupport.playById(player, activity, "1001", setting);
		PlayerTestSupport.waitUntil("the logo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The logo counts as shown once it is attached directly to mWrapper.
				return player.mTVLogo != null && player.mTVLogo.getParent() == player.mWrapper;
			}
		});
		// A bitmap on the logo's drawable shows the image was fetched and decoded.
		assertNotNull(((android.graphics.drawable.BitmapDrawable) player.mTVLogo.getDrawable()).getBitmap());
		assertTrue(PlayerPlaybackTest.requested("/media/station_logo.png"));
	}

	@Test
	public void adCountdownIsShownOverThePreRoll() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		final JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setFreeWheelEnable(true);
		setting.setFreeWheelNetId("29773");
		setting.setFreeWheelServer("http://29773.v.fwmrm.net/ad/g/1");
		setting.setFreeWheelProfile("jalvilix_android");
		setting.setFreeWheelSection("news_section");
		// "top" selects the top countdown holder that the test waits on.
		setting.setFreeWheelRemainderTimerPosition("top");
		// play and onResume are called directly, not through playById, so the countdown can be
		// watched before the main video starts.
		player.play(activity, "1001", setting);
		player.onResume();
		PlayerTestSupport.waitUntil("the ad countdown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.mFreeWheelRemainderTopHolder.getVisibility() == View.VISIBLE;
			}
		});
		String shown = player.mFreeWheelRemainderTop.getText().toString();
		// The text must be the localized header, one digit from 0 to 3, then the localized tailer;
		// the header and tailer are used as regular-expression pieces.
		assertTrue(shown, shown.matches(JalvilixLocateText.m_jalvilix_text.get("FREE_WHEEL_RMAINDER_HEADER") + "[0-3]"
				+ JalvilixLocateText.m_jalvilix_text.get("FREE_WHEEL_RMAINDER_TAILER")));
		PlayerTestSupport.waitForPath(player, "newscast_500.mp4");
		// Once the main file is playing, the countdown holder is hidden again.
		assertEquals(View.INVISIBLE, player.mFreeWheelRemainderTopHolder.getVisibility());
	}

	@Test
	public void twitterShareOpensTheTweetPageWithTheVideoLink() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		PlayerTestSupport.Events events = new PlayerTestSupport.Events();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setTwitterMessage("Evening news");
		Properties twitter = new Properties();
		twitter.setProperty("twitter_url", "http://video.jalvilix.example/watch/1001");
		setting.setTwitterProperties(twitter);
		PlayerTestSupport.playById(player, activity, "1001", setting);
		// Only Twitter settings were given, so the Facebook button is gone and the Twitter one
		// shows.
		assertEquals(View.GONE, player.mShareFacebookView.getVisibility());
		assertEquals(View.VISIBLE, player.mShareTwitterView.getVisibility());
		player.mShareButton.performClick();
		assertTrue(events.has(8));
		player.mShareTwitterView.performClick();
		assertTrue(events.has(3));
		assertFalse(player.mVideoView.isPlaying());
		PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// the close button was brought in front of the page
		WebView page = (WebView) ((ViewGroup) popup.getContentView()).getChildAt(0);
		// The page URL carries the message form-encoded (space as +) and the video link
		// percent-encoded.
		assertEquals("http://twitter.com/intent/tweet?text=Evening+news&url=http%3A%2F%2Fvideo.jalvilix.example%2Fwatch%2F1001",
				Shadows.shadowOf(page).getLastLoadedUrl());
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		assertFalse(popup.isShowing());
		assertTrue(player.mVideoView.isPlaying());
	}

	@Test
	public void facebookShareOpensTheFeedDialogUnlessTheListenerTakesIt() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		PlayerTestSupport.Events events = new PlayerTestSupport.Events();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, events);
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setFacebookCaption("Evening news");
		setting.setFacebookAppId("1234567890");
		Properties facebook = new Properties();
		facebook.setProperty("facebook_link", "http://video.jalvilix.example/watch/1001");
		setting.setFacebookProperties(facebook);
		PlayerTestSupport.playById(player, activity, "1001", setting);
		assertEquals(View.VISIBLE, player.mShareFacebookView.getVisibility());

		// events.answer is what the listener returns. With false, the player records event 2 but
		// opens no dialog and keeps playing.
		events.answer = false;
		player.mShareFacebookView.performClick();
		assertTrue(events.has(2));
		assertTrue(player.mVideoView.isPlaying());

		events.answer = true;
		player.mShareFacebookView.performClick();
		// With true, the feed dialog opens and the video is paused.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(player.mVideoView.isPlaying());
	}
}
