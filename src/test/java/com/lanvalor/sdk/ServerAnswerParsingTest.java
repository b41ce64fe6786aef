/*
 * Checks how the SDK parses server answers without running any services: a PlacementResponse built
 * from JSON text, AdConfigParser's static fields after parseConfig, and TemplateStorage look-ups
 * against a clock the test controls. AdConfigParser's fields and the TemplateStorage singleton are
 * process-wide, so tearDown resets them after each test and nothing set here reaches later tests.
 */
package com.lanvalor.sdk;

import android.app.Application;
import android.content.Context;

import com.lanvalor.sdk.util.TimestampProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ad server's answers: the placement response, the config document, and stored templates' age. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerAnswerParsingTest {

	@After
	public void tearDown() throws Exception {
		AdSdkTestSupport.reset();
	}

	@Test
	public void responseSplitsWrappersAndErrorsAndDefaultsAMissingPageView() {
		// The id listed under 'epls' ('h') is expected among the extra placements, which leaves
		// 'a' and the erroring 'b' as the two standard ones. 'a' carries no page-view fields, so
		// the defaults asserted below apply to it.
		PlacementResponse response = new PlacementResponse("{'epls':['h'],'data':["
				+ "{'placement_id':'h','configs':{'t_pos':'0'}},{'placement_id':'a'},{'placement_id':'b','error_code':'PL_NOT_FOUND'}]}");
		assertEquals("h", response.getExtraPlacements().get(0).getPlacementId());
		List<PlacementData> standard = response.getStandardPlacements();
		assertEquals(2, standard.size());
		assertEquals("invalid_pv_id", standard.get(0).getViewId());
		assertEquals(-1337, standard.get(0).getViewTime());
		assertTrue(!standard.get(0).hasError());
		assertEquals("PL_NOT_FOUND", standard.get(1).getErrorCode());
	}

	@Test
	public void configWithoutAdsrateChangesNothing() {
		// adsRate starts at 0.0 so the test can show that a config with formats and configs but no
		// 'adsrate' key leaves adsRate, the format templates and the scroll-track count as they
		// were.
		AdConfigParser.adsRate = 0.0;
		AdConfigParser.parseConfig("{'formats':[{'creative_format_id':6,'creative_count':1,'templates':[{'cwdip':320,"
				+ "'placement_template_url':'https://static.adnetwork.example/templates/store.json'}]}],'configs':[{'max_vert_scroll_track_cnt':3}]}");
		assertEquals(0.0, AdConfigParser.adsRate, 0);
		assertTrue(AdConfigParser.formatTemplates.isEmpty());
		assertEquals(0, AdConfigParser.maxVertScrollTrackCount);
	}

	@Test
	public void storedTemplateIsUsedUntilItExpires() {
		// A one-element array lets the anonymous TimestampProvider read a clock the test advances.
		// The template is saved at 1000000 ms and still returned at 1059000 (59 s later). At
		// 1060000 (60 s, equal to templateExpirationSecs) the 'value_not_found' marker comes back
		// instead.
		final long[] now = {1000000L};
		TemplateStorage storage = TemplateStorage.getInstance();
		storage.init(RuntimeEnvironment.getApplication().getSharedPreferences("downloaded_template_data_store", Context.MODE_PRIVATE),
				new TimestampProvider() {
					@Override
					public long getTimestamp() {
						return now[0];
					}
				});
		AdConfigParser.parseConfig("{'adsrate':1,'templateExpirationSecs':60}");
		storage.saveTemplate("https://static.adnetwork.example/templates/store.json", "{'views':[]}");
		now[0] += 59000;
		assertEquals("{'views':[]}", storage.getTemplate("https://static.adnetwork.example/templates/store.json"));
		now[0] += 1000;
		assertEquals("value_not_found", storage.getTemplate("https://static.adnetwork.example/templates/store.json"));
	}
}
