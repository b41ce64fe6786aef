package com.lanvalor.sdk;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/**
 * README example of the ad SDK's public calls: YMSdk.initialize, then a YMPlacementView built with a listener and
 * shown in an Activity; prints what the ad shows and what the SDK asked the stand-in ad server.
 * Run with: mvn -B test -Dtest=AdSdkExample [-Dplacement=ID] (default: the app's footer placement, a postcard ad).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdSdkExample {

	@Test
	public void showOnePlacement() throws Exception {
		StubServers.start();
		StubServers.clearRequests();
		AdSdkTestSupport.reset();

		// 1. start the SDK once, with the app's id (normally in Application.onCreate)
		YMSdk.initialize(RuntimeEnvironment.getApplication(), "00000000-0000-0000-0000-000000000000");

		// 2. a placement view with a listener, placed in a screen
		final String[] outcome = new String[1];
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		YMPlacementView ad = new YMPlacementView.Builder(activity)
				.placementId(System.getProperty("placement", "1300623757624589003"))
				.listener(new YMPlacementListener() {
					@Override
					public void adDisplayed() {
						outcome[0] = "adDisplayed()";
					}

					@Override
					public void adDisplayFailed(YMException e) {
						outcome[0] = "adDisplayFailed: " + e.getLocalizedMessage();
					}

					@Override
					public void adLeavesApp() {
					}
				})
				.build();
		LinearLayout page = new LinearLayout(activity);
		page.addView(ad);
		activity.setContentView(page);

		// 3. Robolectric only records started services: run them (and the main looper) until the listener hears
		AdSdkTestSupport.runServicesUntil("the ad", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return outcome[0] != null;
			}
		});
		AdSdkTestSupport.runServicesFor(500);
		AdSdkTestSupport.draw(activity);

		System.out.println("Listener: " + outcome[0]);
		System.out.println("Ad texts: " + AdSdkTestSupport.texts(ad, new ArrayList<String>()));
		System.out.println("Requests to the stand-in ad server:");
		for (StubServers.Request request : AdSdkTestSupport.requests("/")) {
			System.out.println("  " + request.method + " " + request.host + request.path
					+ (request.rawQuery == null ? "" : "?" + request.rawQuery));
		}
		AdSdkTestSupport.reset();
	}
}
