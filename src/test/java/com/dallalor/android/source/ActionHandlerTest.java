/*
 * Robolectric tests of ActionHandler's Intent building. A table-driven test checks, for each
 * action name, the target activity class, the exact number of extras and each extra's string
 * value. Two more tests cover how a home tile's fields map onto extras, and how the radar action
 * switches to a web page when the app's installer package is set.
 */
package com.dallalor.android.source;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J4: every action builds the Intent of its screen with its extras. */
@RunWith(RobolectricTestRunner.class)
public class ActionHandlerTest {

	/** action, screen, extras the action adds for data "D" and extra "E". */
	private static final String[][] TABLE = {
			{"action_headlines", "ViewHeadlines", "path=D search=E"},
			{"action_recipes", "ViewRecipes", "path=D search=E"},
			{"action_slide_show", "WebViewActivity", "url=D openExternal=false isImageGallery=true showFullScreen=true fromStory=true"},
			{"action_image_gallery_full", "WebViewActivity", "url=/templates/App_Slide_Show?imgs=D&titles=E openExternal=false isImageGallery=true showFullScreen=true"},
			{"action_image_gallery", "WebViewActivity", "url=/templates/App_Slide_Show?imgs=D&titles=E openExternal=false isImageGallery=true showFullScreen=false"},
			{"action_get_map", "ViewMap", "gaddress=D snippet=E"},
			{"action_get_comments", "ViewComments", "sid=D path=E"},
			{"action_video_gallery", "ViewVideoPlaylistJW", "playlist=D"},
			{"action_vod_player", "ViewVideoPlayer", ""},
			{"action_external_video", "WebViewActivity", "url=/templates/App_External_Video?vidid=D openExternal=true isExternalVideo=true"},
			{"action_live_stream", "ViewVideoPlayer", "is_livestream=true upload_id=D video_url_hd=E video_url_sd= caption_url="},
			{"action_get_url", "WebViewActivity", "url=D openExternal=E"},
			{"action_weather_currents", "ViewWeather", "zip=D"},
			{"action_weather_currents_only", "ViewWeather", "zip=D"},
			{"action_hourly_forecast", "ViewWeather", "zip=D"},
			{"action_daily_forecast", "ViewWeather", "zip=D"},
			{"action_weather_radar", "ViewAnimatedRadar", "zip=D"},
			{"action_community_today", "ViewCommunityToday", "path=D"},
			{"action_community_calendar", "ViewCalendar", "path=D"},
			{"action_sports_list", "ViewSports", "scoretype=D"},
			{"action_ugc_form", "ViewUGCForm", "data=D type=E"},
			{"action_show_settings", "SettingsActivity", ""},
			{"action_edit_locations", "ViewEditLocations", ""},
	};

	@Test
	public void everyActionOpensItsScreenWithItsExtras() {
		ActionHandler handler = new ActionHandler(RuntimeEnvironment.getApplication());
		for (String[] row : TABLE) {
			// Each argument gets a distinct marker, so every extra shows which argument it came
			// from: title, container, adzone and tracker come from T, C, Z and K, and data and
			// extra from D and E.
			Intent i = handler.getSingleIntent(row[0], "T", "D", "E", "C", "Z", "K");
			// The action name is the assertion message, so a failure names its row.
			assertEquals(row[0], "com.dallalor.android.source." + row[1], i.getComponent().getClassName());
			String common = "title=T action=" + row[0] + " container=C adzone=Z trackerString=K";
			// Matching the exact count makes any extra the row does not list fail the test. For
			// action_get_map, 5 common pairs plus 2 row pairs give 7. An empty row adds 0, because
			// splitting an empty string would yield one element.
			int extras = common.split(" ").length + (row[2].isEmpty() ? 0 : row[2].split(" ").length);
			assertEquals(row[0], extras, i.getExtras().size());
			// trim drops the trailing space left when the row lists no extras.
			for (String pair : (common + " " + row[2]).trim().split(" ")) {
				// The limit of 2 keeps any later '=' inside the value, as in the gallery URLs. An
				// empty value such as video_url_sd= expects the empty string. Since getStringExtra
				// is used, flags like openExternal=false must be stored as strings.
				String[] kv = pair.split("=", 2);
				assertEquals(row[0] + " " + kv[0], kv[1], i.getStringExtra(kv[0]));
			}
		}
	}

	@Test
	public void homeTileTitleBecomesContainerAndTracker() {
		HomeButton btn = new HomeButton();
		btn.setTitle("Radar");
		btn.setAction("action_weather_radar");
		btn.setData("77840");
		btn.setExtra("");
		btn.setAdzone("/4321/aggie/radar");
		// The second argument becomes the title and the tile's title becomes the container. The
		// tracker is the third argument, a '/', then the tile title.
		Intent i = new ActionHandler(RuntimeEnvironment.getApplication()).getHomeAction(btn, "Live Radar", "Home Screen");
		assertEquals("Live Radar", i.getStringExtra("title"));
		assertEquals("Radar", i.getStringExtra("container"));
		assertEquals("Home Screen/Radar", i.getStringExtra("trackerString"));
		assertEquals("/4321/aggie/radar", i.getStringExtra("adzone"));
	}

	@Test
	public void amazonRadarIsTheWebPageForTheFirstStoredZip() {
		Application app = RuntimeEnvironment.getApplication();
		// With this installer package set, the radar action is expected to open WebViewActivity.
		// The zip in the URL comes from the first entry of the '|'-separated locations, without
		// its suffix.
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("domain", "www.stationnews.example")
				.putString("locations", "|77801 (GPS)|77840").putString("default_zip_code", "77836").commit();
		ActionHandler handler = new ActionHandler(app);

		Intent i = handler.getSingleIntent("action_weather_radar", "Radar", "", "", "", "", "");
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.stationnews.example/templates/fullscreenInteractiveRadar?appzip=77801", i.getStringExtra("url"));
		assertEquals("false", i.getStringExtra("openExternal"));
		// A non-empty data argument overrides the stored locations.
		assertEquals("http://www.stationnews.example/templates/fullscreenInteractiveRadar?appzip=77845",
				handler.getSingleIntent("action_weather_radar", "Radar", "77845", "", "", "", "").getStringExtra("url"));
		// With no locations stored, the default zip preference supplies the zip.
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("locations").commit();
		assertEquals("http://www.stationnews.example/templates/fullscreenInteractiveRadar?appzip=77836",
				handler.getSingleIntent("action_weather_radar", "Radar", "", "", "", "", "").getStringExtra("url"));
	}
}
