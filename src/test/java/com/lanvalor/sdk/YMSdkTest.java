/*
 * Checks YMSdk start-up through AdSdkTestSupport.initialize, which starts the stub servers, resets
 * the SDK and runs services until the configuration request appears. The app id decides which
 * configuration is served: one id gets the normal configuration, another gets adsRate 0, which the
 * SDK treats as its kill switch. tearDown restores log level None itself, because reset does not
 * touch YMLogger.
 */
package com.lanvalor.sdk;

import android.app.Application;
import android.provider.Settings;
import android.util.Log;

import com.lanvalor.sdk.util.YMLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start-up, remote configuration and kill switch, test devices and log level (YMSdk, YMLogger). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YMSdkTest {

	@After
	public void tearDown() throws Exception {
		YMLogger.setLogLevel(YMLogger.LogLevel.None);
		AdSdkTestSupport.reset();
	}

	@Test
	public void initializeFetchesAndAppliesTheAppsConfiguration() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
		assertTrue(YMSdk.isInitialized());
		assertEquals(1, AdSdkTestSupport.requests("/sdk/data/3.0/android/" + AdSdkTestSupport.APP_ID).size());
		assertEquals(1.0, AdConfigParser.adsRate, 0);
		// formatTemplates is a two-level map: a string key such as '9_2', then an integer such as
		// 320.
		assertEquals(5, AdConfigParser.maxVertScrollTrackCount);
		assertEquals("https://static.adnetwork.example/templates/domino.json",
				AdConfigParser.formatTemplates.get("9_2").get(320));
	}

	@Test
	public void killSwitchDropsPlacementRequests() throws Exception {
		// The level is set first so that every line logged from here on passes through it.
		// ShadowLog.clear drops lines left by earlier work.
		YMLogger.setLogLevel(YMLogger.LogLevel.Warn);
		ShadowLog.clear();
		AdSdkTestSupport.initialize("11111111-1111-1111-1111-111111111111");
		assertEquals(0.0, AdConfigParser.adsRate, 0);
		AdSdkTestSupport.Listener listener = new AdSdkTestSupport.Listener();
		android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
		YMPlacementView view = new YMPlacementView.Builder(activity).placementId("1300620819170704066").listener(listener).build();
		AdSdkTestSupport.showInActivity(view);
		// With adsRate 0 no listener call is expected, so there is no condition to wait for.
		// Services instead run for a fixed 1.5 s, after which no ad request, child view or result
		// may exist.
		AdSdkTestSupport.runServicesFor(1500);
		assertEquals(0, AdSdkTestSupport.requests("/t_ads/ads").size());
		assertEquals(0, view.getChildCount());
		assertNull(listener.result);
		// log level Warn: the kill-switch warning is logged, info lines are not
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only entries of INFO and above that have a message are kept, each written as
			// "priority message", so the checks can look for the WARN line and reject any INFO
			// line.
			if (item.type >= Log.INFO && item.msg != null) {
				logged.add(item.type + " " + item.msg);
			}
		}
		assertTrue(logged.toString(), logged.contains(Log.WARN + " YM SDK is disabled by kill-switch"));
		for (String line : logged) {
			assertTrue(line, !line.startsWith(Log.INFO + " "));
		}
	}

	@Test
	public void testDeviceRequestsTheTestPlacementsInTurn() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-7");
		YMSdk.addTestDevice("test-device-7");
		// Showing the same placement id twice is expected to request these two test placements in
		// turn. The 'p' field of each POST body carries the id followed by a comma.
		String[] expected = {"1300620819170704066", "1347876423278639241"};
		for (String id : expected) {
			AdSdkTestSupport.Listener listener = new AdSdkTestSupport.Listener();
			AdSdkTestSupport.show("1348410671542679764", listener);
			assertEquals("displayed", listener.result);
		}
		List<StubServers.Request> posts = AdSdkTestSupport.requests("/t_ads/ads");
		assertEquals(2, posts.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(expected[i] + ",", StubServers.parseQuery(posts.get(i).bodyText()).get("p"));
		}
	}
}
