/*
 * Tests closed captions both through the player and on the caption classes alone. The first two
 * tests play videos 1001 and 1002 with captions enabled and open the caption menu. Choosing a row
 * makes the player show, in mCcView, the cue that covers the position it was seeked to. The last
 * two tests feed cues straight into CcLive and CcDfxp and read them back with getCc. The helpers
 * labels and item expect each menu row to be a ViewGroup whose first child is the TextView holding
 * the language label, so they fail if that row layout changes.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvilix.android.player.cc.CcDfxp;
import com.jalvilix.android.player.cc.CcLive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Closed captions: the DFXP files of the video JSON, the language menu, and the text shown in time with playback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerCaptionTest {

	@Test
	public void chosenLanguageIsDownloadedAndShownInTime() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		final JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setCloseCaptionEnable(true);
		PlayerTestSupport.playById(player, activity, "1001", setting);
		assertEquals(View.VISIBLE, player.mCcButton.getVisibility());
		player.mCcButton.performClick();
		// The menu is read only after advancing 100 ms, so whatever the click posted has had time
		// to run.
		PlayerTestSupport.tick(100);
		assertEquals(View.VISIBLE, player.mCcMenuListHolder.getVisibility());
		// labels() puts a space after every label, so the expected string ends in one; OFF comes
		// after the languages.
		assertEquals("ENG SPA OFF ", labels(player));

		item(player, "ENG").performClick();
		showsAt(player, 2000, "Good evening, here are tonight's top stories.");
		showsAt(player, 6000, "A storm moves in from the west.");
		// No English cue covers 9000 ms, so the view must go blank rather than keep showing the
		// cue before it.
		showsAt(player, 9000, "");
		showsAt(player, 12000, "Sports follow after the break.");
		// Switching straight from ENG to SPA must swap the cue source; 2500 ms falls in the first
		// Spanish cue.
		item(player, "SPA").performClick();
		showsAt(player, 2500, "Buenas noches, estas son las noticias principales.");
		item(player, "OFF").performClick();
		assertEquals(View.GONE, player.mCcView.getVisibility());
		// Confirms that choosing SPA made the player fetch the Spanish DFXP file from the server.
		assertEquals(true, PlayerPlaybackTest.requested("/captions/1001.es.dfxp"));
	}

	@Test
	public void captionsOfAnotherFormatLeaveTheMenuEmpty() throws Exception {
		Activity activity = PlayerTestSupport.activity();
		JalvilixPlayer player = PlayerTestSupport.embed(activity, new PlayerTestSupport.Events());
		PlayerSetting setting = PlayerTestSupport.setting();
		setting.setCloseCaptionEnable(true);
		PlayerTestSupport.playById(player, activity, "1002", setting);
		player.mCcButton.performClick();
		// Video 1002 lists captions in a format other than DFXP, so the click builds no menu rows
		// at all.
		assertEquals(0, player.mCcMenuListHolder.getChildCount());
	}

	@Test
	public void liveCuesArrivingOutOfOrderAreShownInTimeOrder() {
		CcLive cc = new CcLive("en");
		cc.addLiveOne(1000, "first");
		cc.addLiveOne(3000, "second");
		cc.addLiveOne(5000, "fourth");
		cc.addLiveOne(4000, "third");
		// A second cue at the already used time 1000 must not replace "first", as the read at 1500
		// shows.
		cc.addLiveOne(1000, "again");
		// Each read returns the cue with the latest start at or before the position. At 4500,
		// "third" (4000) wins over "fourth" (5000) even though it was added after it.
		assertEquals("first", cc.getCc(1500));
		assertEquals("second", cc.getCc(3500));
		assertEquals("third", cc.getCc(4500));
	}

	@Test
	public void dfxpCuesAreSortedAndBadTimesSkipped() {
		CcDfxp cc = new CcDfxp("en", "unused");
		// Times come as a four-part clock value, as seconds with an s, and as a three-part clock
		// value. The cue whose times cannot be parsed must be dropped without losing the others.
		cc.httpInputReady("", new ByteArrayInputStream(("<tt xmlns='http://www.w3.org/ns/ttml'><body><div>"
				+ "<p begin='00:00:05:30' end='6s'>second</p>"
				+ "<p begin='1.5s' end='00:00:02.5'>first</p>"
				+ "<p begin='soon' end='later'>dropped</p>"
				+ "</div></body></tt>").getBytes()));
		assertEquals("second", cc.getCc(5600));
		assertEquals("first", cc.getCc(1500));
		// 4000 ms lies after the first cue ends at 2.5 s and before the second begins, so the
		// result is null, not an empty string.
		assertNull(cc.getCc(4000));
		// 7000 ms is past the last end time of 6 s.
		assertNull(cc.getCc(7000));

		CcDfxp broken = new CcDfxp("en", "unused");
		// The XML is cut off mid-element: parsing must fail without throwing and leave no cues, so
		// getCc returns null.
		broken.httpInputReady("", new ByteArrayInputStream("<tt><body><p begin='1s' end='2s'>x".getBytes()));
		assertNull(broken.getCc(1500));
	}

	/**
	 * Seeks, then polls until the caption view shows exactly the given text; an empty text waits
	 * for the view to clear.
	 */
	private static void showsAt(final JalvilixPlayer player, int position, final String text) throws Exception {
		player.mVideoView.seekTo(position);
		PlayerTestSupport.waitUntil("caption '" + text + "' at " + position, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(player.mCcView.getText().toString());
			}
		});
	}

	private static String labels(JalvilixPlayer player) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < player.mCcMenuListHolder.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) player.mCcMenuListHolder.getChildAt(i);
			out.append(((TextView) item.getChildAt(0)).getText()).append(' ');
		}
		return out.toString();
	}

	/**
	 * Returns the whole row so the test clicks it as a user would, and fails the test when no row
	 * has the label.
	 */
	private static View item(JalvilixPlayer player, String label) {
		for (int i = 0; i < player.mCcMenuListHolder.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) player.mCcMenuListHolder.getChildAt(i);
			if (label.equals(((TextView) item.getChildAt(0)).getText().toString())) {
				return item;
			}
		}
		throw new AssertionError("no caption item " + label);
	}
}
