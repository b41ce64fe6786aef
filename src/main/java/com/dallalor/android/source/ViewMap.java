/*
 * Shows one address, passed in the launching intent's extras, as a marker on a map, with an ad
 * banner and analytics around it. onCreate geocodes the address, places the marker and applies the
 * zoom and map type saved in default shared preferences. The options menu changes the live map's
 * type or zoom and writes the choice back under "prefMapType" or "prefMapZoom", so the next map
 * opened starts from it. The map held in mMap is shared between onCreate and the menu dialogs, and
 * the ad view built in onCreate is paused, resumed and destroyed by the lifecycle methods that
 * follow.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.IOException;
import java.util.List;

public class ViewMap extends BaseActivity {

	/**
	 * Assigned whenever the extras hold an address, found or not. It stays null when there is no
	 * address.
	 */
	private GoogleMap mMap;
	/**
	 * Set once in onCreate from the device maker; onStart and onStop start and stop Quantcast only
	 * while this flag and fromAmazonStore are both false.
	 */
	private boolean isAmazonDevice = false;
	/**
	 * True only when the installer package reported for this app is the Amazon store's.
	 */
	private boolean fromAmazonStore = false;
	/**
	 * Built by AdViewHelper in onCreate; onPause, onResume and onDestroy call it with no null
	 * check, so they rely on onCreate having set it.
	 */
	private PublisherAdView adView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		// The layout is inflated into frameLayout, which is inherited because it is not declared
		// here.
		getLayoutInflater().inflate(R.layout.view_map, frameLayout);
		
		// The comparison ignores case, so a maker reported as "Amazon" or "AMAZON" also counts.
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		String source = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		// getInstallerPackageName gives null for an app that no store installed, and the null
		// check then leaves the flag false.
		fromAmazonStore = (source != null && source.equalsIgnoreCase("com.amazon.venezia"));		// detect if app came from amazon app store
		

		// Every read below assumes this bundle is non-null, so the launching intent must carry
		// extras.
		Bundle extras = getIntent().getExtras();

		String title = extras.getString("title");
		String wnszNum = extras.getString("adzone");
		container = extras.getString("container");
		setContainer(container);

		// An absent key yields "", which sends control to the else branch.
		String trackerString = extras.getString("trackerString", "");
		Log.e("HERE", trackerString);
		// For example, a tracker string "News" and the title "Map" give the screen name
		// "News/Map". With no tracker string, a container "Traffic" gives "Traffic/Map".
		if (!trackerString.equals("")) {
			trackerString = trackerString + "/" + title;

			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} 
		else {
			trackerString = container + "/" + title;

			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		Log.e("HERE", trackerString);

		// retrieve the shared preferences system for the app
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		RelativeLayout adview = (RelativeLayout) findViewById(R.id.adview);
		AdViewHelper adhelper = new AdViewHelper();
		// The "adzone" extra picks the ad zone for the banner placed in the adview layout.
		adView = adhelper.setupAdView(adview, wnszNum, this, this, false);


		// did we find the google address key in the extras bundle?
		if (extras.containsKey("gaddress")) {
			// pull it out
			String fullAddress = extras.getString("gaddress");

			// Defaults to "" so the marker gets an empty snippet when the key is absent. Further
			// on, the marker, camera move and saved map type are applied only when geocoding finds
			// the address. Otherwise mMap is still set, but the map keeps its initial camera and
			// type.
			String snippet = "";
			// did we find a snippet in there too?
			if (extras.containsKey("snippet")) {
				snippet = extras.getString("snippet");
			}

			// retrieve the latitude/longitude for the
			// inputted address
			LatLng address = getLatLongFromAddress(fullAddress);

			// get the map fragment to save type/zoom settings; taken even when the address was not
			// found, so the map settings menu has a map to apply its choices to
			mMap = ((MapFragment) getFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// did we find it?
			if (address != null) {
				// add a marker with the address
				// save the address and optional
				// snippet string
				mMap.addMarker(new MarkerOptions()
						.position(address)
						.title(fullAddress)
						.snippet(snippet));
				// move the camera to the location
				// use the default zoom settings
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						address,
						sharedPrefs.getFloat("prefMapZoom",
								12)));
				// set the map type
				mMap.setMapType(sharedPrefs.getInt("prefMapType",
						GoogleMap.MAP_TYPE_NORMAL));
			}
		} else {
			// This dialog appears only when the "gaddress" key is absent. A key whose address
			// fails to geocode shows an empty map with no message.
			new AlertDialog.Builder(this).setMessage(
					"There was an error finding the location for the requested address.")
					.setPositiveButton("OK", null)
					.setTitle("Map Error")
					.show();
		}
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		// Returning true lets the inflated menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two items handled here; any other item takes the value returned by
        // the superclass.
        boolean retVal = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_map_prefs) {
            //show the map preference options
            String[] items = { "Map Type", "Default Zoom" };
            // Index 0 of this list opens the map type dialog and index 1 opens the zoom dialog;
            // each second dialog both changes the live map and saves the choice.
            new AlertDialog.Builder(this).
                    setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                //show the map type options
                                String[] subitems = { "Normal", "Hybrid", "Satellite", "Terrain" };
                                new AlertDialog.Builder(ViewMap.this).
                                        setItems(subitems, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewMap.this);
                                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                                // The order of the "Normal", "Hybrid", "Satellite"
                                                // and "Terrain" labels must match these branches;
                                                // picking "Satellite" (which is 2) sets and stores
                                                // MAP_TYPE_SATELLITE.
                                                if (which == 0) {
                                                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                                    editor.putInt("prefMapType", GoogleMap.MAP_TYPE_NORMAL);
                                                } else if (which == 1) {
                                                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                                                    editor.putInt("prefMapType", GoogleMap.MAP_TYPE_HYBRID);
                                                } else if (which == 2) {
                                                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                                    editor.putInt("prefMapType", GoogleMap.MAP_TYPE_SATELLITE);
                                                } else if (which == 3) {
                                                    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                                    editor.putInt("prefMapType", GoogleMap.MAP_TYPE_TERRAIN);
                                                }
                                                // apply() writes in the background, so the choice
                                                // persists without blocking the UI thread; onCreate
                                                // reads it the next time this activity opens.
                                                editor.apply();
                                            }
                                        })
                                        .setTitle("Map Type")
                                        .setCancelable(true)
                                        .show();
                            } else if (which == 1) {
                                //show zoom options
                                String[] subitems = {"1 (Closest)", "2", "3 (Normal)", "4", "5 (Furthest)"};
                                new AlertDialog.Builder(ViewMap.this).
                                        setItems(subitems, new DialogInterface.OnClickListener() {
                                            // Larger Google Maps zoom levels are closer, so "1
                                            // (Closest)" maps to the highest level and "5
                                            // (Furthest)" to the lowest. Picking "4" (which is 3)
                                            // animates to 9 and stores 9.
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewMap.this);
                                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                                if (which == 0) {
                                                    //shows individual streets
                                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(23));
                                                    // The stored value replaces the default of 12 that
                                                    // onCreate uses for its first camera move.
                                                    editor.putFloat("prefMapZoom", 21);
                                                } else if (which == 1) {
                                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(16));
                                                    editor.putFloat("prefMapZoom", 17);
                                                } else if (which == 2) {
                                                    //next level out
                                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(12));
                                                    editor.putFloat("prefMapZoom", 13);
                                                } else if (which == 3) {
                                                    //shows entire cities
                                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(9));
                                                    editor.putFloat("prefMapZoom", 9);
                                                } else if (which == 4) {
                                                    //shows the continents
                                                    mMap.animateCamera(CameraUpdateFactory.zoomTo(5));
                                                    editor.putFloat("prefMapZoom", 5);
                                                }
                                                editor.apply();
                                            }
                                        })
                                        .setTitle("Default Zoom")
                                        .setCancelable(true)
                                        .show();
                            }
                        }
                    })
                    .setTitle("Map Settings")
                    .setCancelable(true)
                    .show();

        } else if (itemId == R.id.menu_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            // Opens the settings screen for a result, tagged with request code 1.
            startActivityForResult(i, 1);
        }
        else {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
	}

	/**
	 * Asks the platform Geocoder for at most 5 matches and uses only the first. For "Paris", the
	 * first match's latitude and longitude become the LatLng. Returns null for a null or empty
	 * result list or an IOException, so callers cannot tell "not found" from a failed lookup.
	 */
	private LatLng getLatLongFromAddress(String address) {
        LatLng latlong = null;
		//get the geocoder
		Geocoder geo = new Geocoder(this);
		//make a placeholder for the final address list
		List<Address> list;
		try {
			//get the list
			list = geo.getFromLocationName(address, 5);
			//do we have at least one thing in it?
			if (list != null && list.size() >= 1) {
				//grab that thing
				Address targetAddress = list.get(0);
				//assign its latitude and longitude
				//to the return variable
				latlong = new LatLng(targetAddress.getLatitude(),
						targetAddress.getLongitude());
			}
		} catch (IOException e) {
			// The exception is only printed, and the method falls through to return null.
			e.printStackTrace();
		}
		//return the coordinates
		return latlong;
	}

	@Override
	protected void onPause() {
		// The ad is paused before the superclass call, and onResume resumes it after its
		// superclass call.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Child views are removed before destroy() so the banner is torn down before the activity
		// finishes.
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		// The screen view sent below uses the screen name set in onCreate, which always runs
		// before onStart.
		super.onStart();
		
		//send the activity to google analytics
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
		
		if (!isAmazonDevice && !fromAmazonStore) {
			// The segment label joins "Stations." with the call_letters string resource. The API
			// key comes from resources too.
			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, new String[]{"Stations." + getString(R.string.call_letters)});
		}

	}

    @Override
    public void onStop() {
        super.onStop();
        
		// This uses the same condition as onStart, so every Quantcast start is matched by a stop.
		if (!isAmazonDevice && !fromAmazonStore) {
			QuantcastClient.activityStop();
		}
    }

}
