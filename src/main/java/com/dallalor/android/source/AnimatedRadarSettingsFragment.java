/*
 * Builds a settings screen that reads the current state of the host's map and writes each choice
 * the user makes straight back to it. onAttach keeps the host activity as the controller behind
 * the done and transparency buttons. onCreateView then finds the map view inside the container
 * before initializeContent wires the controls, so every init step depends on that lookup. Three
 * lists (raster layers, category-based overlays, plain overlays) each get a non-selectable header
 * and a fixed height of header plus rows plus dividers. Two segmented radio groups cover
 * measurement units and map type.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapGeoOverlayCategory;
import com.wsi.android.framework.map.WSIMapRasterLayer;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;
import com.wsi.android.framework.settings.MeasurementUnitsSystem;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 *
 */


@SuppressLint("InflateParams")
public class AnimatedRadarSettingsFragment extends Fragment
{

	private static final String TAG = AnimatedRadarSettingsFragment.class.getSimpleName();

	/**
	 * Looked up in the container during onCreateView; every listener and init step reaches the
	 * WSIMap through it.
	 */
	private WSIMapView mMapView;

	/**
	 * The host activity, cast in onAttach; a host that does not implement WSISDKUiController fails
	 * there with ClassCastException.
	 */
	private WSISDKUiController mSDKUiController;

	@Override
	public void onAttach(final Activity activity)
	{
		Log.d(TAG, "onAttach :: activity [" + activity + "]");

		super.onAttach(activity);

		mSDKUiController = (WSISDKUiController) activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreateView");

		final View fragmentView =
				inflater.inflate(R.layout.fragment_map_settings, container, false);

		// With attachToRoot false the inflated view normally has no parent; if it has one, it is
		// detached here so it can be returned as the fragment's view.
		if (fragmentView != null && fragmentView.getParent() != null)
		{
			final ViewGroup parent = (ViewGroup) fragmentView.getParent();

			parent.removeView(fragmentView);
		}

		// The map view is searched in container, not in this fragment's own layout, so it must
		// already exist in the host's hierarchy; a null container throws here.
		mMapView = (WSIMapView) container.findViewById(R.id.map_view);

		// Must come after the lookup above, because every init method reads mMapView.
		initializeContent(inflater, fragmentView);

		return fragmentView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mMapView = null;
	}

	private void initializeContent(final LayoutInflater inflater, final View content)
	{
		// Each step finds its own views in content and reads mMapView; none uses another step's
		// result.
		initMapLayerSettings(inflater, content);
		initDoneButton(content);
		initMapOverlaySettings(inflater, content);
		initMeasurementRadioGroup(content);
		initMapTypeRadioGroup(content);
		initTransparencyButton(content);
	}

	/*
	 * Find and initialize the button that returns to the previous screen
	 */
	private void initDoneButton(final View content)
	{
		final Button doneButton = (Button) content.findViewById(R.id.settings_done_btn);
		doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				mSDKUiController.goToPreviousScreen();
			}
		});
	}

	/*
	 * Find and initialize the button that shows the transparency settings
	 */
	private void initTransparencyButton(final View content)
	{
		final Button transparencyButton = (Button) content.findViewById(R.id.change_transparency_button);
		transparencyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				mSDKUiController.showTransparency();
			}
		});
	}

	/*
	 * Find and initialize appropriate group of radio buttons for Measurement Units
	 */
	private void initMeasurementRadioGroup(final View content)
	{
		final SegmentedGroup radioGroup =
				(SegmentedGroup) content.findViewById(R.id.measurement_units_radio_group);

		// The listener is set before the initial check below, so that check call fires it and
		// writes the map's current unit system back to the map, which leaves it unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final RadioGroup radioGroup,
					final int checkedId)
			{
				final WSIMap map = mMapView.getWSIMap();

				// Any id other than the two unit buttons leaves the map untouched.
				if (checkedId == R.id.english_radio_btn)
				{
					map.setMeasurementUnitsSystem(MeasurementUnitsSystem.ENGLISH);
				}
				else if (checkedId == R.id.metric_radio_btn)
				{
					map.setMeasurementUnitsSystem(MeasurementUnitsSystem.METRIC);
				}
			}
		});

		final WSIMap map = mMapView.getWSIMap();

		// Preselects the button for the map's current units; a value other than ENGLISH or METRIC
		// leaves no button checked.
		switch (map.getMeasurementUnitsSystem())
		{
		case ENGLISH:
			radioGroup.check(R.id.english_radio_btn);
			break;

		case METRIC:
			radioGroup.check(R.id.metric_radio_btn);
			break;
			
		default:
			// NOOP
		}
	}

	/*
	 * Find and initialize appropriate group of radio buttons for Map Type
	 */
	private void initMapTypeRadioGroup(final View content)
	{
		final SegmentedGroup radioGroup =
				(SegmentedGroup) content.findViewById(R.id.map_type_radio_group);

		// As with units, the listener is set first, so the preselection below re-applies the map's
		// current type.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final RadioGroup radioGroup,
					final int checkedId)
			{
				final WSIMap map = mMapView.getWSIMap();

				if (checkedId == R.id.standard_radio_btn)
				{
					map.setMapType(WSIMapType.NORMAL);
				}
				else if (checkedId == R.id.hybrid_radio_btn)
				{
					map.setMapType(WSIMapType.HYBRID);
				}
				else if (checkedId == R.id.satellite_radio_btn)
				{
					map.setMapType(WSIMapType.SATELLITE);
				}
			}
		});

		final WSIMap map = mMapView.getWSIMap();

		// Only NORMAL, HYBRID and SATELLITE have buttons; any other map type leaves the group with
		// nothing checked.
		switch (map.getMapType())
		{
		case NORMAL:
			radioGroup.check(R.id.standard_radio_btn);
			break;
		case HYBRID:
			radioGroup.check(R.id.hybrid_radio_btn);
			break;
		case SATELLITE:
			radioGroup.check(R.id.satellite_radio_btn);
			break;
			default:
				// NOOP
		}
	}

	/*
	 * Find and initialize the list of available map layers right from WSIMap
	 */
	private void initMapLayerSettings(final LayoutInflater inflater, final View content)
	{
		final ListView mapLayersList = (ListView) content.findViewById(R.id.settings_map_layer);

		// Inflated with no parent, so its layout params are set by hand below, as
		// AbsListView.LayoutParams because it goes into a ListView.
		final TextView header = (TextView) inflater.inflate(R.layout.settings_sublist_header, null);
		header.setText(R.string.settings_map_layers);
		final int headerHeight = Math.round(getResources().getDimension(R.dimen.settings_screen_item_title_height));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		header.setLayoutParams(params);
		// Added as not selectable and before setAdapter, which older platform versions require;
		// from here on, list positions are offset by getHeaderViewsCount().
		mapLayersList.addHeaderView(header, null, false);

		WSIMap map = mMapView.getWSIMap();

		List<WSIMapRasterLayer> items = map.getAvailableRasterLayers();

		final ArrayAdapter<WSIMapRasterLayer> layersAdapter = new ArrayAdapter<WSIMapRasterLayer>(
				getActivity(),
				R.layout.wnw_overlay_list_item,
				android.R.id.text1,
				items);

		mapLayersList.setAdapter(layersAdapter);
		final ViewGroup.LayoutParams layoutParams = mapLayersList.getLayoutParams();
		final int size = items.size();
		// The height is item height times rows, plus one divider per row and one more, plus the
		// header. For example, a 48px item, 3 layers, a 1px divider and a 40px header give 48*3 +
		// 4*1 + 40 = 188px.
		layoutParams.height = Math.round(getResources().getDimension(R.dimen.settings_screen_item_height)) * size + (size + 1) * mapLayersList.getDividerHeight() + headerHeight;

		WSIMapRasterLayer layer = map.getActiveRasterLayer();

		final int layerPosition;

		// With no active layer, the first layer row is checked.
		if (layer == null)
		{
			layerPosition = 0;
		}
		else
		{
			layerPosition = layersAdapter.getPosition(layer);
		}

		// The adapter index is shifted past the header; with one header, layer 0 is list position
		// 1.
		mapLayersList.setItemChecked(mapLayersList.getHeaderViewsCount() + layerPosition, true);

		mapLayersList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> adapterView,
			                        final View view, final int position, final long l)
			{
				// getItemAtPosition takes the header-shifted position directly. Selecting a row
				// only sets the active layer; the checked mark is left to the ListView.
				final WSIMapRasterLayer layer = (WSIMapRasterLayer) mapLayersList.getItemAtPosition(position);
				mMapView.getWSIMap().setActiveRasterLayer(layer);
			}
		});
	}

	/*
	 * Find and initialize appropriate on\off buttons for map overlays
	 */
	private void initMapOverlaySettings(final LayoutInflater inflater, final View content)
	{
		// Splits the map's overlays by isCategoryBased, keeping their original order within each
		// group.
		final List<WSIMapGeoOverlay> categoryBasedOverlays = new ArrayList<WSIMapGeoOverlay>();
		final List<WSIMapGeoOverlay> notCategoryBasedOverlays = new ArrayList<WSIMapGeoOverlay>();

		for (WSIMapGeoOverlay wsiMapGeoOverlay: mMapView.getWSIMap().getAvailableGeoOverlays())
		{
			if (wsiMapGeoOverlay.isCategoryBased())
			{
				categoryBasedOverlays.add(wsiMapGeoOverlay);
				continue;
			}
			notCategoryBasedOverlays.add(wsiMapGeoOverlay);
		}

		initCategoryBasedOverlays(categoryBasedOverlays, inflater, content);
		initNotCategoryBasedOverlays(notCategoryBasedOverlays, inflater, content);
	}

	/**
	 * For each category-based overlay, fills the category list with its categories under the
	 * weather-alert header and checks its active category; an empty input leaves the list
	 * untouched.
	 */
	private void initCategoryBasedOverlays(final List<WSIMapGeoOverlay> categoryBasedOverlays, final LayoutInflater inflater, final View content)
	{
		for (final WSIMapGeoOverlay wsiMapGeoOverlay: categoryBasedOverlays)
		{
			final ListView geoFeaturesList = (ListView) content.findViewById(R.id.settings_map_category_based_overlay);

			final TextView header = (TextView) inflater.inflate(R.layout.settings_sublist_header, null);
			header.setText(R.string.overlay_WeatherAlert);
			final int headerHeight = Math.round(getResources().getDimension(R.dimen.settings_screen_item_title_height));
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
			header.setLayoutParams(params);
			geoFeaturesList.addHeaderView(header, null, false);

			final List<WSIMapGeoOverlayCategory> categories = wsiMapGeoOverlay.getCategories();

			final CategoryBasedOverlayListAdapter adapter = new CategoryBasedOverlayListAdapter(getActivity(), R.layout.wnw_overlay_list_item, categories);

			geoFeaturesList.setAdapter(adapter);

			final ViewGroup.LayoutParams layoutParams = geoFeaturesList.getLayoutParams();

			final int size = categories.size();

			// Uses the same height formula as the layer list: rows times item height, size + 1
			// dividers, plus the header.
			layoutParams.height = Math.round(getResources().getDimension(R.dimen.settings_screen_item_height)) * size + (size + 1) * geoFeaturesList.getDividerHeight() + headerHeight;

			final WSIMapGeoOverlayCategory cat = wsiMapGeoOverlay.getActiveCategory();

			// The active category's adapter index plus the header count gives the list row to
			// check.
			geoFeaturesList.setItemChecked(adapter.getPosition(cat) + geoFeaturesList.getHeaderViewsCount(), true);

			geoFeaturesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
				{
					final WSIMapGeoOverlayCategory category = (WSIMapGeoOverlayCategory) geoFeaturesList.getItemAtPosition(position);
					// The header was added with null data, so this guard skips any click that
					// resolves to it.
					if (category != null)
					{
						// Choosing a category replaces the overlay's active one.
						wsiMapGeoOverlay.setActiveCategory(category);
					}
				}
			});
		}
	}

	private void initNotCategoryBasedOverlays(final List<WSIMapGeoOverlay> overlays, final LayoutInflater inflater, final View content)
	{
		/* initialize list of available map overlays to be added to WSIMap */
		final ListView mapOverlaysList = (ListView) content.findViewById(R.id.settings_map_overlay);

		final TextView header = (TextView) inflater.inflate(R.layout.settings_sublist_header, null);
		header.setText(R.string.settings_overlays);
		final int headerHeight = Math.round(getResources().getDimension(R.dimen.settings_screen_item_title_height));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		header.setLayoutParams(params);
		mapOverlaysList.addHeaderView(header, null, false);

		// Each overlay is shown through its getName rather than toString.
		final SimpleOverlayListAdapter adapter = new SimpleOverlayListAdapter(getActivity(), R.layout.checkable_list_item, overlays);
		mapOverlaysList.setAdapter(adapter);

		final ViewGroup.LayoutParams layoutParams = mapOverlaysList.getLayoutParams();

		final int size = overlays.size();

		// Same height formula, sized to the number of non-category overlays.
		layoutParams.height = Math.round(getResources().getDimension(R.dimen.settings_screen_item_height)) * size + (size + 1) * mapOverlaysList.getDividerHeight() + headerHeight;

		for (final WSIMapGeoOverlay geoOverlay : overlays)
		{
			// Several rows may end up checked, one for every overlay that is already on.
			if (geoOverlay.isTurnedOn())
			{
				mapOverlaysList.setItemChecked(adapter.getPosition(geoOverlay) + mapOverlaysList.getHeaderViewsCount(), true);
			}
		}

		mapOverlaysList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> adapterView,
			                        final View view, final int position, final long l)
			{
				final WSIMapGeoOverlay wsiMapGeoOverlay = (WSIMapGeoOverlay) mapOverlaysList.getItemAtPosition(position);
				if (wsiMapGeoOverlay != null)
				{
					// The toggle follows the overlay's own on/off state, not the row's checked
					// state.
					if (wsiMapGeoOverlay.isTurnedOn())
					{
						wsiMapGeoOverlay.turnOffOverlay();
					}
					else
					{
						wsiMapGeoOverlay.turnOnOverlay();
					}
				}
			}
		});
	}

	/**
	 * Shows each category by its getName. Because this constructor takes no text-field id and
	 * getView casts to TextView, the row layout's root must be a TextView.
	 */
	private class CategoryBasedOverlayListAdapter extends ArrayAdapter<WSIMapGeoOverlayCategory>
	{
		public CategoryBasedOverlayListAdapter(final Context context,
				final int resource, final List<WSIMapGeoOverlayCategory> categories)
		{
			super(context, resource, categories);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			final TextView v = (TextView) super.getView(position, convertView, parent);

			v.setText(getItem(position).getName());

			return v;
		}
	}

	/**
	 * Same as the category adapter, but for whole overlays; the row layout's root must again be a
	 * TextView.
	 */
	private class SimpleOverlayListAdapter extends ArrayAdapter<WSIMapGeoOverlay>
	{
		public SimpleOverlayListAdapter(final Context context,
		                                final int resource,
		                                final List<WSIMapGeoOverlay> managers)
		{
			super(context, resource, managers);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent)
		{
			final TextView v = (TextView) super.getView(position, convertView, parent);

			v.setText(getItem(position).getName());

			return v;
		}
	}
}
