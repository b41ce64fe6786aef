/*
 * Exercises YMPlacementView end to end against the stub servers, starting each test from a freshly
 * initialised SDK that has fetched its configuration and resetting it afterwards. Placements are
 * shown through AdSdkTestSupport.show, which returns once the listener has been told. They are
 * then checked by the listener's result, the visible TextView texts, image requests recorded by
 * the servers, or the activity intents started by clicks.
 */
package com.lanvalor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.lanvalor.sdk.mantis.ButtonView;
import com.lanvalor.sdk.mantis.PlainImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Inline placements (YMPlacementView): each format shown from the stand-in server, failures, XML, clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YMPlacementViewTest {

	@Before
	public void setUp() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
	}

	@After
	public void tearDown() throws Exception {
		AdSdkTestSupport.reset();
	}

	@Test
	public void everyFormatIsShownWithItsAdsTextsAndImages() throws Exception {
		// Each row is a placement id followed by what must appear: either a text among the visible
		// TextViews, or an '/img/' path that must have been requested from the ad servers exactly
		// once.
		String[][] cases = {
				// id (format), texts or the image the ad must show
				{"1300620819170704066", "Harbor Weather Radio", "Storm alerts for the coast"}, // 6 store
				{"1347878466785491083", "Trail Maps", "Recipe Box", "Tide Tables", "Night Sky"}, // 6 store, 4 ads
				{"1300612765570153148", "County Fair Tickets", "Lake Cabins", "Farm Market", "Ice Rink"}, // 9 domino, 4 ads
				{"1300623757624589003", "Main Street Bakery", "bakery.example.com"}, // 7 postcard
				{"1347784747000380169", "Riverside Auto", "/img/320x180/546E7A.png"}, // 18 feature
				{"1300645173472377585", "Weekend Sale", "$28"}, // 23 ticker
				{"1300637378475834068", "/img/200x400/3949AB.png"}, // 15 window
				{"1300636391983921875", "/img/200x400/C0CA33.png"}, // 14 hyperscroller
				{"1300640789627779802", "/img/200x360/6D4C41.png"}, // 16 pull
		};
		for (String[] c : cases) {
			AdSdkTestSupport.Listener listener = new AdSdkTestSupport.Listener();
			YMPlacementView view = AdSdkTestSupport.show(c[0], listener);
			assertEquals(c[0], "displayed", listener.result);
			List<String> texts = AdSdkTestSupport.texts(view, new ArrayList<String>());
			// The first visible text is expected to be the 'Sponsored' label for every format,
			// ahead of any of the ad's own texts.
			assertEquals(c[0] + " " + texts, "Sponsored", texts.get(0));
			for (int i = 1; i < c.length; i++) {
				// Images are checked by request count because they carry no text. Requests are not
				// cleared between rows, so the count is cumulative, and an image path shared by
				// two rows would make the second check fail.
				assertTrue(c[0] + " " + texts + " misses " + c[i],
						c[i].startsWith("/img/") ? AdSdkTestSupport.requests(c[i]).size() == 1 : texts.contains(c[i]));
			}
		}
		// each template is fetched once, then read from the template store
		assertEquals(1, AdSdkTestSupport.requests("/templates/store.json").size());
	}

	@Test
	public void appsListAndFooterPlacementsAreServed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both ids are read from the app's string resources, so this covers the placements the app
		// itself is set up with.
		int[] ids = {com.dallalor.android.source.R.string.yield_mo_id, com.dallalor.android.source.R.string.yield_mo_footer_id};
		for (int id : ids) {
			AdSdkTestSupport.Listener listener = new AdSdkTestSupport.Listener();
			AdSdkTestSupport.show(app.getString(id), listener);
			assertEquals(app.getString(id), "displayed", listener.result);
		}
	}

	@Test
	public void xmlPlacementIdIsShown() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		// The id is given as the placementId XML attribute, as a layout file would give it, not
		// through the Builder. With no listener set, the wait polls instead for the postcard ad's
		// text.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.placementId, "1300623757624589003").build();
		final YMPlacementView view = new YMPlacementView(activity, attrs);
		AdSdkTestSupport.showInActivity(view);
		AdSdkTestSupport.runServicesUntil("the XML placement", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AdSdkTestSupport.texts(view, new ArrayList<String>()).contains("Main Street Bakery");
			}
		});
	}

	@Test
	public void unknownPlacementAndRefusedRequestReportFailure() throws Exception {
		AdSdkTestSupport.Listener listener = new AdSdkTestSupport.Listener();
		YMPlacementView view = AdSdkTestSupport.show("1300000000000000000", listener);
		assertEquals("Placement Request failed with code - PL_NOT_FOUND", listener.result);
		assertEquals(0, view.getChildCount());
		// an app id the ad server does not know: the request is refused (HTTP 403)
		AdSdkTestSupport.initialize("22222222-2222-2222-2222-222222222222");
		// initialize above reset every SDK singleton and restarted the SDK, so this show runs from
		// scratch with the new app id.
		listener = new AdSdkTestSupport.Listener();
		AdSdkTestSupport.show("1300620819170704066", listener);
		assertEquals("Placement Request failed with code - INV_CNCT", listener.result);
	}

	@Test
	public void builderRejectsMissingIdAndUninitialisedSdk() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			// The SDK is initialised at this point, so the only cause of this failure is the empty
			// id.
			new YMPlacementView.Builder(activity).placementId("").build();
			fail("empty id accepted");
		} catch (IllegalArgumentException expected) {
		}
		// reset clears the YMSdk instance, so build() is expected to throw YMException even with a
		// valid id.
		AdSdkTestSupport.reset();
		try {
			new YMPlacementView.Builder(activity).placementId("1300620819170704066").build();
			fail("built before YMSdk.initialize");
		} catch (YMException expected) {
		}
	}

	@Test
	public void clicksOpenTheStoreTheTrackerOrThePrivacyPage() throws Exception {
		// application ad: the store page, and the tracker is called in the background
		YMPlacementView store = AdSdkTestSupport.show("1300620819170704066", new AdSdkTestSupport.Listener());
		// The store intent is expected at once after the click. The click tracker request only
		// appears after services run, hence the wait below.
		AdSdkTestSupport.find(store, ButtonView.class).performClick();
		assertEquals("market://details?id=com.example.weatherradio", nextStarted().getDataString());
		AdSdkTestSupport.runServicesUntil("the click tracker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AdSdkTestSupport.requests("/v000/t_clk").size() == 1;
			}
		});
		// The wait stopped at exactly one t_clk request, so get(0) is this click's.
		assertEquals("cr-601", AdSdkTestSupport.requests("/v000/t_clk").get(0).query.get("cr"));
		// website ad: its tracker URL in the browser
		YMPlacementView feature = AdSdkTestSupport.show("1347784747000380169", new AdSdkTestSupport.Listener());
		AdSdkTestSupport.find(feature, ButtonView.class).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://ads.adnetwork.example/v000/t_clk?cr=cr-1801&dest=https%3A%2F%2Fwww.example.com%2Fauto",
				browser.getDataString());
		// its ad is retargeted: the ad-choices icon shows and opens the privacy page
		PlainImageView icon = AdSdkTestSupport.find(feature, PlainImageView.class);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		assertEquals(ServerUrls.getPrivacyUrl(), nextStarted().getDataString());
	}

	/**
	 * Pops the next activity intent Robolectric recorded for the application and fails the test if
	 * there is none. Each call consumes one intent, so the three clicks above are checked in
	 * order.
	 */
	private static Intent nextStarted() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			fail("no activity started");
		}
		return intent;
	}
}
