package com.dallalor.android.source;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.wsi.android.framework.map.WSIMapRasterLayer;
import com.wsi.android.framework.map.WSIMapView;

/**
 * The animated radar map. Full screen inside ViewAnimatedRadar (with a button to the map settings), or as the
 * preview inside ViewWeather (isWeatherPage). The map is centred on the host's coords: "zip,lat,lng" (or the
 * lookup body of getlatlng.php), whose last two comma-separated values are the latitude and longitude.
 */
public class AnimatedRadarFragment extends Fragment {

	public boolean isWeatherPage = false;

	private WSIMapView mMapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_animated_radar, container, false);
		mMapView = (WSIMapView) rootView.findViewById(R.id.map_view);

		Button settingsButton = (Button) rootView.findViewById(R.id.map_settings_button);
		if (isWeatherPage) {
			// ViewWeather is not a WSISDKUiController; its preview opens the radar screen on tap instead
			settingsButton.setVisibility(View.GONE);
		} else {
			settingsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((WSISDKUiController) getActivity()).showMapSettingsScreen();
				}
			});
		}

		updateLocationOnMap();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.getWSIMap().startAnimation();
	}

	@Override
	public void onPause() {
		mMapView.getWSIMap().stopAnimation();
		super.onPause();
	}

	/**
	 * Centres the map on the host's current coords; coords without a latitude and longitude leave the map where it is.
	 */
	public void updateLocationOnMap() {
		if (mMapView == null) {
			return; // the view is not made yet; onCreateView reads the coords
		}
		String coords;
		if (getActivity() instanceof ViewWeather) {
			coords = ((ViewWeather) getActivity()).coords;
		} else {
			coords = ((ViewAnimatedRadar) getActivity()).coords;
		}
		if (coords == null) {
			return;
		}
		String[] parts = coords.trim().split(",");
		if (parts.length < 2) {
			return;
		}
		try {
			double lat = Double.parseDouble(parts[parts.length - 2].trim());
			double lng = Double.parseDouble(parts[parts.length - 1].trim());
			mMapView.getWSIMap().setCenter(lat, lng);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the user set the active radar layer's transparency (0 = opaque, 100 = invisible) with a slider.
	 */
	public void processLayerTransparency() {
		final WSIMapRasterLayer layer = mMapView.getWSIMap().getActiveRasterLayer();
		SeekBar seekBar = new SeekBar(getActivity());
		seekBar.setMax(100);
		seekBar.setProgress(layer.getTransparency());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				layer.setTransparency(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.radar_layer_transparency, layer.getName()))
				.setView(seekBar)
				.setNegativeButton("Done", null)
				.show();
	}
}
