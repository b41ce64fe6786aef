/*
 * Exercises the animated radar through the actions, activities and fragments the app builds around
 * the WSI map library. Before each test, setUp starts the stub servers and runs WeatherJobsTest's
 * download setup, and the class installs WeatherJobsTest.ZipGeocoder as a Robolectric shadow.
 * radarAction asks ActionHandler for the radar intent, startRadar launches that intent and waits
 * for the map fragment's view, and map and fragment read state back from a screen. The settings
 * and transparency tests open a second radar screen at the end, showing that the choices carry
 * over to a new screen.
 */
package com.dallalor.android.source;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;
import com.wsi.android.framework.settings.MeasurementUnitsSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Animated radar jobs: the map screen, its settings and layer transparency, the preview in the weather screen, web radar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherJobsTest.ZipGeocoder.class)
public class RadarJobsTest {

	@Before
	public void setUp() throws Exception {
		// Both steps run before any screen or action a test builds.
		AppTestSupport.startServers();
		WeatherJobsTest.downloadSetup();
	}

	static Intent radarAction(String zip) {
		// Every argument except the zip is fixed. With an empty zip the handler chooses the
		// location, which in the web-radar case below becomes 77840.
		return new ActionHandler(RuntimeEnvironment.getApplication())
				.getSingleIntent("action_weather_radar", "Animated Radar", zip, "", "Weather", "/4321/aggie/weather", "home");
	}

	/** Starts the radar screen and waits for its map. */
	static ViewAnimatedRadar startRadar() throws Exception {
		Intent intent = radarAction("");
		assertEquals(ViewAnimatedRadar.class.getName(), intent.getComponent().getClassName());
		// setup and visible take the activity through its lifecycle, but the map fragment's view
		// can appear later, hence the wait.
		final ViewAnimatedRadar screen = Robolectric.buildActivity(ViewAnimatedRadar.class, intent).setup().visible().get();
		AppTestSupport.waitUntil("the radar map", new Callable<Boolean>() {
			public Boolean call() {
				Fragment map = screen.getSupportFragmentManager().findFragmentByTag("fd_map_screen_tag");
				return map != null && map.getView() != null;
			}
		});
		return screen;
	}

	/**
	 * Takes any Activity because the weather screen hosts the same map_view as the radar screen.
	 */
	static WSIMap map(android.app.Activity screen) {
		return ((WSIMapView) screen.findViewById(R.id.map_view)).getWSIMap();
	}

	static Fragment fragment(ViewAnimatedRadar screen, String tag) {
		return screen.getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Test
	public void radarActionOpensTheAnimatedMapCentredOnTheZip() throws Exception {
		ViewAnimatedRadar screen = startRadar();
		WSIMap map = map(screen);
		assertEquals(30.6125, map.getCenterLatitude(), 1e-9);
		assertEquals(-96.328, map.getCenterLongitude(), 1e-9);
		assertTrue(map.isAnimating());
		AppTestSupport.idleFor(WSIMap.FRAME_DELAY_MS * 3);
		// After three frame delays the index is 3, so the animation advances one frame per
		// FRAME_DELAY_MS from frame 0.
		assertEquals(3, map.getFrameIndex());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.map_settings_button).getVisibility());
	}

	@Test
	public void settingsChoicesApplyToTheMapAndAreKept() throws Exception {
		ViewAnimatedRadar screen = startRadar();
		screen.findViewById(R.id.map_settings_button).performClick();
		AppTestSupport.idleFor(100);
		assertTrue(fragment(screen, "fd_map_screen_tag").isHidden());
		View settings = fragment(screen, "fd_map_settings_screen_tag").getView();
		ListView layers = (ListView) settings.findViewById(R.id.settings_map_layer);
		assertEquals(1, layers.getCheckedItemPosition()); // the header, then the active layer "Radar"
		// Position 3 counts the header at 0, as the check above shows, and selects the layer
		// asserted below as Satellite.
		layers.performItemClick(null, 3, 0);
		ListView categories = (ListView) settings.findViewById(R.id.settings_map_category_based_overlay);
		// Position 2 in the category list becomes the first overlay's active category, checked
		// below as Warnings.
		categories.performItemClick(null, 2, 0);
		ListView overlays = (ListView) settings.findViewById(R.id.settings_map_overlay);
		// The second overlay starts off, so this click turns it on.
		assertFalse(overlays.isItemChecked(1));
		overlays.performItemClick(null, 1, 0);
		settings.findViewById(R.id.metric_radio_btn).performClick();
		settings.findViewById(R.id.hybrid_radio_btn).performClick();
		settings.findViewById(R.id.settings_done_btn).performClick();
		AppTestSupport.idleFor(100);
		// Done removes the settings fragment outright, while the map fragment is only shown again.
		assertEquals(null, fragment(screen, "fd_map_settings_screen_tag"));
		assertFalse(fragment(screen, "fd_map_screen_tag").isHidden());

		WSIMap map = map(screen);
		assertEquals("Satellite", map.getActiveRasterLayer().getName());
		assertEquals("Warnings", map.getAvailableGeoOverlays().get(0).getActiveCategory().getName());
		assertTrue(map.getAvailableGeoOverlays().get(1).isTurnedOn());
		assertEquals(MeasurementUnitsSystem.METRIC, map.getMeasurementUnitsSystem());
		assertEquals(WSIMapType.HYBRID, map.getMapType());

		// the next radar screen opens with the same choices
		WSIMap again = map(startRadar());
		assertEquals("Satellite", again.getActiveRasterLayer().getName());
		assertEquals("Warnings", again.getAvailableGeoOverlays().get(0).getActiveCategory().getName());
		assertTrue(again.getAvailableGeoOverlays().get(1).isTurnedOn());
		assertEquals(MeasurementUnitsSystem.METRIC, again.getMeasurementUnitsSystem());
		assertEquals(WSIMapType.HYBRID, again.getMapType());
	}

	@Test
	public void transparencyButtonChangesTheActiveLayersOpacity() throws Exception {
		ViewAnimatedRadar screen = startRadar();
		screen.findViewById(R.id.map_settings_button).performClick();
		AppTestSupport.idleFor(100);
		fragment(screen, "fd_map_settings_screen_tag").getView().findViewById(R.id.change_transparency_button).performClick();
		AppTestSupport.idleFor(100);
		// The transparency button closes the settings and opens a dialog whose whole view is the
		// SeekBar.
		assertEquals(null, fragment(screen, "fd_map_settings_screen_tag"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Radar transparency", Shadows.shadowOf(dialog).getTitle().toString());
		SeekBar slider = (SeekBar) Shadows.shadowOf(dialog).getView();
		assertEquals(30, slider.getProgress());
		// The slider starts at 30, and changing it updates the active layer at once with no
		// confirm step; the new value also carries over to the next radar screen.
		slider.setProgress(70);
		assertEquals(70, map(screen).getActiveRasterLayer().getTransparency());
		assertEquals(70, map(startRadar()).getActiveRasterLayer().getTransparency());
	}

	@Test
	public void weatherScreenPreviewFollowsTheShownLocationAndOpensTheRadar() throws Exception {
		// Three saved locations; one next press lands on the Caldwell coordinates and zip 77836,
		// so the 99999 entry is not shown.
		MainAppDelegate.getDataSource().addLocation("1", "College Station", "77840", "false");
		MainAppDelegate.getDataSource().addLocation("2", "Nowhere", "99999", "false");
		MainAppDelegate.getDataSource().addLocation("3", "Caldwell", "77836", "false");
		final ViewWeather screen = WeatherJobsTest.startWeather(WeatherJobsTest.action("action_weather_currents"));
		AnimatedRadarFragment preview = (AnimatedRadarFragment) screen.getSupportFragmentManager().findFragmentByTag("fd_map_screen_tag");
		assertTrue(preview.isWeatherPage);
		// In the weather screen the fragment runs as a preview, with its settings button hidden.
		assertEquals(View.GONE, preview.getView().findViewById(R.id.map_settings_button).getVisibility());
		assertEquals(30.6125, map(screen).getCenterLatitude(), 1e-9);

		screen.findViewById(R.id.next_loc_button).performClick();
		// The centre changes some time after the press, so the test waits for any change before
		// checking the new coordinates.
		AppTestSupport.waitUntil("the map moved", new Callable<Boolean>() {
			public Boolean call() {
				return map(screen).getCenterLatitude() != 30.6125;
			}
		});
		assertEquals(30.531, map(screen).getCenterLatitude(), 1e-9);
		assertEquals(-96.693, map(screen).getCenterLongitude(), 1e-9);

		ViewGroup radar = (ViewGroup) screen.findViewById(R.id.radar_container);
		// The last child of the radar container takes the tap and opens the full radar for the
		// shown zip.
		radar.getChildAt(radar.getChildCount() - 1).performClick();
		Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewAnimatedRadar.class.getName(), intent.getComponent().getClassName());
		assertEquals("77836", intent.getStringExtra("zip"));

		// a refresh shows the first location again, and the map with it
		Shadows.shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		AppTestSupport.waitUntil("the map back home", new Callable<Boolean>() {
			public Boolean call() {
				// The loading view being gone and the centre being back at the first location must
				// both hold in the same check.
				return screen.findViewById(R.id.loadingView).getVisibility() == View.GONE && map(screen).getCenterLatitude() == 30.6125;
			}
		});
	}

	@Test
	public void amazonOpensTheWebRadarForTheFirstLocation() throws Exception {
		// The manufacturer string alone sends the radar action to WebViewActivity, with the first
		// location's zip as the appzip query value.
		ShadowBuild.setManufacturer("Amazon");
		Intent intent = radarAction("");
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.stationnews.example/templates/fullscreenInteractiveRadar?appzip=77840", intent.getStringExtra("url"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals(intent.getStringExtra("url"), Shadows.shadowOf(web).getLastLoadedUrl());

		ShadowBuild.setManufacturer("Google");
		// With the manufacturer reset, the installer package set here still selects the web radar.
		RuntimeEnvironment.getApplication().getPackageManager()
				.setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.amazon.venezia");
		assertEquals(WebViewActivity.class.getName(), radarAction("77836 (GPS)").getComponent().getClassName());
		// Only the digits of the GPS-marked zip reach the appzip value.
		assertTrue(radarAction("77836 (GPS)").getStringExtra("url").endsWith("?appzip=77836"));
	}
}
