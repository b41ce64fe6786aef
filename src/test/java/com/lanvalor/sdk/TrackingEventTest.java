/*
 * Shows the window-format placement at the top of a ScrollView page and draws it. It then scrolls
 * the ad almost out of sight and flings the page seven times, and reads the tracking requests
 * recorded by the stub servers. The full SDK start-up runs before the test, and the expected list
 * encodes both the order of events and the cap on scroll events from the served configuration.
 */
package com.lanvalor.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** View and scroll tracking events sent to the tracking server (ViewabilityEventGenerator, ScrollEventGenerator). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingEventTest {

	private static final String WINDOW = "1300637378475834068";

	@Before
	public void setUp() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
	}

	@After
	public void tearDown() throws Exception {
		AdSdkTestSupport.reset();
	}

	@Test
	public void viewEventsOnceEachAndScrollEventsUpToTheConfiguredCount() throws Exception {
		YMPlacementView view = AdSdkTestSupport.show(WINDOW, new AdSdkTestSupport.Listener());
		Activity activity = (Activity) view.getContext();
		// Drawing twice reports view events while the ad is fully on screen. Each type is expected
		// only once in the list below, so a second draw must not add duplicates.
		AdSdkTestSupport.draw(activity);
		AdSdkTestSupport.draw(activity);
		ScrollView scroller = AdSdkTestSupport.find(activity.getWindow().getDecorView(), ScrollView.class);
		// the page is scrolled until one pixel row of the ad is left: below 1 % seen
		scroller.scrollTo(0, view.getBottom() - 1);
		AdSdkTestSupport.draw(activity);
		// Each pass is a down, move, up gesture that takes the finger from y 400 to 100, followed
		// by 50 ms of looper and service runs before the next gesture.
		for (int i = 0; i < 7; i++) {
			long t = SystemClock.uptimeMillis();
			scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
			scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
			scroller.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
			AdSdkTestSupport.runServicesFor(50);
		}
		List<String> types = new ArrayList<String>();
		for (StubServers.Request event : AdSdkTestSupport.requests("/v000/t_tkr/ev")) {
			assertEquals(WINDOW, event.query.get("plid"));
			assertTrue(event.query.get("pvid").startsWith("pv-"));
			// Engagement events get their di value appended, so 'eng0' means an eng event with
			// di=0. Other types are kept bare.
			types.add(event.query.get("type") + ("eng".equals(event.query.get("type")) ? event.query.get("di") : ""));
		}
		// v (1 % seen), fv (all seen), d (gone after fv), five of the seven scrolls (max_vert_scroll_track_cnt 5; finger up: di=0)
		assertEquals("[v, fv, d, eng0, eng0, eng0, eng0, eng0]", types.toString());
	}
}
