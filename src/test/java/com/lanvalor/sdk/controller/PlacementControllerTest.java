/*
 * Feeds hand-built PlacementData straight into PlacementController.onPlacementData, with no ad
 * request, and checks the reason handed to the listener's adDisplayFailed. The SDK is initialised
 * first so the Builder accepts the view. placement() wraps the ads with a format id and a layout
 * URL, and ad() fills the store-ad template's LINK marker.
 */
package com.lanvalor.sdk.controller;

import android.app.Activity;
import android.app.Application;

import com.lanvalor.sdk.AdSdkTestSupport;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMPlacementView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Placement data the SDK cannot show reaches the app's listener as adDisplayFailed with its reason. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlacementControllerTest {

	/**
	 * LINK sits right after cta_button_copy inside configurables, so ad(",'link_type':'call'")
	 * adds that key there and ad("") leaves the ad unchanged.
	 */
	private static final String STORE_AD = "{'cr_id':'c','adv_id':'a','configurables':{'name':'N','description':'D',"
			+ "'icon':'https://static.adnetwork.example/img/1x1/000000.png','cta_button_copy':'Go'LINK},"
			+ "'actions':{'primary':{'tracker_url':'https://ads.adnetwork.example/v000/t_clk?cr=c'}}}";

	@After
	public void tearDown() throws Exception {
		AdSdkTestSupport.reset();
	}

	@Test
	public void unusablePlacementDataReportsItsReason() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
		// The cases cover a missing layout_data_url, a 'call' link_type, an 'application'
		// link_type, the unknown format 99, and an empty ads list. The first three expect the data
		// message and the last two the format message.
		String[][] cases = {
				{placement(6, "LAYOUT", "[" + ad("") + "]").replace("'layout_data_url':'LAYOUT',", ""), "Invalid Placement Data Returned"},
				{placement(6, "u", "[" + ad(",'link_type':'call'") + "]"), "Invalid Placement Data Returned"},
				{placement(6, "u", "[" + ad(",'link_type':'application'") + "]"), "Invalid Placement Data Returned"},
				{placement(99, "u", "[" + ad("") + "]"), "Invalid Placement Format returned"},
				{placement(6, "u", "[]"), "Invalid Placement Format returned"},
		};
		for (String[] c : cases) {
			AdSdkTestSupport.Listener listener = new AdSdkTestSupport.Listener();
			PlacementController controller = controller(listener);
			// Round-tripping through JSONObject turns the single-quoted test JSON into standard
			// JSON text. The view id and time are set before the controller sees the data.
			PlacementData data = new PlacementData(new JSONObject(c[0]).toString());
			data.setViewId("pv-1");
			data.setViewTime(1L);
			controller.onPlacementData(data);
			assertEquals(c[0], c[1], listener.result);
		}
	}

	private static PlacementController controller(AdSdkTestSupport.Listener listener) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new PlacementController(new YMPlacementView.Builder(activity).placementId("1").listener(listener).build());
	}

	private static String placement(int format, String layout, String ads) {
		return "{'placement_id':'1','creative_format_id':" + format + ",'layout_data_url':'" + layout + "','ads':" + ads + "}";
	}

	private static String ad(String link) {
		return STORE_AD.replace("LINK", link);
	}
}
