/*
 * Asks TemplateManager for the template of a format-6 placement with one ad, whose layout URL the
 * stub servers answer with 404. Services run until the listener receives data. The test expects
 * exactly one request for the missing URL and, in return, the store template as the stub servers
 * hold it.
 */
package com.lanvalor.sdk.model;

import android.app.Application;

import com.lanvalor.sdk.AdSdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;

/** Template look-up for a placement (TemplateManager, TemplateDataService, TemplateFetcher). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateManagerTest {

	@After
	public void tearDown() throws Exception {
		AdSdkTestSupport.reset();
	}

	@Test
	public void missingLayoutFallsBackToTheConfiguredFormatTemplate() throws Exception {
		AdSdkTestSupport.initialize(AdSdkTestSupport.APP_ID);
		// The placement is built directly from JSON, so no ad request is made and only template
		// traffic reaches the servers.
		Placement placement = new PlacementFactory("pv-1", 1L).buildPlacement(new JSONObject("{'placement_id':'7',"
				+ "'creative_format_id':6,'layout_data_url':'https://static.adnetwork.example/templates/gone.json',"
				+ "'ads':[{'cr_id':'c','adv_id':'a','configurables':{'name':'N','description':'D','icon':'i','cta_button_copy':'Go'},"
				+ "'actions':{'primary':{'tracker_url':'https://ads.adnetwork.example/v000/t_clk?cr=c'}}}]}"));
		final String[] template = new String[1];
		TemplateManager.getInstance().requestTemplate(placement, new TemplateManager.TemplateListener() {
			@Override
			public void onTemplateReceived(String templateData) {
				template[0] = templateData;
			}
		});
		AdSdkTestSupport.runServicesUntil("the template", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return template[0] != null;
			}
		});
		// the layout URL answers 404, so the config's template for format 6 with one ad is used
		assertEquals(1, AdSdkTestSupport.requests("/templates/gone.json").size());
		// Both sides are reparsed with JSONObject so that layout differences in the JSON text do
		// not count.
		assertEquals(new JSONObject(StubServers.data("ads/templates/store.json")).toString(), new JSONObject(template[0]).toString());
	}
}
