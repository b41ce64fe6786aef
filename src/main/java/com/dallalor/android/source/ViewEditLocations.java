/*
 * Lets the user view, delete and add saved weather locations. onCreate loads every stored location
 * into an in-memory list, and displayList redraws one row per entry from that list. New locations
 * come either from a typed zip code dialog or from the Places autocomplete screen, whose result
 * onActivityResult geocodes to a postal code; both routes end in addLocation. Each addition and
 * deletion resets the stored weather timestamp to 0. Every displayList call also clears the three
 * stored weather tables, so weather must be fetched again.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ViewEditLocations extends BaseActivity {
	private Context context;
	private LinearLayout sub_container;
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
	
	/**
	 * In-memory copy of the stored locations. Rows are drawn from this list, so each storage
	 * change below is mirrored here before displayList runs.
	 */
	private List<Locations> locations = new ArrayList<Locations>();
	/**
	 * Request code that onActivityResult checks to recognise the autocomplete result.
	 */
	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    getLayoutInflater().inflate(R.layout.view_edit_locations, frameLayout);

		MainAppDelegate.getGaTracker().setScreenName("Edit Locations");

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia");

		context = this;

		sub_container = (LinearLayout)findViewById(R.id.itemContainer);
		// The list is replaced by the stored locations before the first draw.
		locations = MainAppDelegate.getDataSource().getAllLocations();			
        displayList();
		
	}
	
	private void displayList() {
		// All rows are removed first, so each call rebuilds the list from scratch instead of
		// appending.
		sub_container.removeAllViews();
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		
		if (locations.size() > 0) {
			for (int i = 0; i < locations.size(); i++) {
				buildRow(locations.get(i));
			}
		} else {
			TextView e = new TextView(this);
			LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			e.setTextSize(16);
			e.setPadding(20, 10, 10, 20);
			e.setGravity(Gravity.CENTER_HORIZONTAL);
			e.setText("You have not added any locations. If you have GPS enabled, your current location will appear. If you would like to add a new location, tap the Add button above.");
			e.setLayoutParams(p1);
			sub_container.addView(e);
		}

		// mark weather as needing updated
		editor.putLong("wx_updated_timestamp", 0);
		editor.apply();

        // The stored current, daily and hourly weather are deleted on every redraw, including the
        // first one from onCreate, so just opening this screen discards cached weather.
        MainAppDelegate.getDataSource().deleteAllWeather();
        MainAppDelegate.getDataSource().deleteAllWeatherDaily();
        MainAppDelegate.getDataSource().deleteAllWeatherHourly();
	}

	private void buildRow(final Locations loc) {
		final LinearLayout c = new LinearLayout(context);
		c.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		c.setOrientation(LinearLayout.HORIZONTAL);
		c.setGravity(Gravity.CENTER_VERTICAL);

		TextView sortBtn = new TextView(this);
		// Zero widths with weights of 0.9 and 0.1 split the row, giving the name nine tenths and
		// the delete mark one tenth.
		LayoutParams p1 = new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.9f);
		sortBtn.setTextSize(22);
		sortBtn.setPadding(80, 30, 0, 30);
		sortBtn.setText(loc.getName());
		sortBtn.setTag("999991");
		sortBtn.setLayoutParams(p1);
		c.addView(sortBtn);
		
		TextView delete = new TextView(this);
		LayoutParams p2 = new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.1f);
		delete.setTextSize(20);
		delete.setPadding(0, 30, 30, 80);
		delete.setGravity(Gravity.CENTER);
		delete.setTypeface(Typeface.DEFAULT_BOLD);
		delete.setTextColor(Color.RED);
		delete.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
				Log.e("HERE", "GPS: "+loc.getIsGPS());
				// The index is looked up when the mark is tapped, not when the row is built,
				// because earlier deletions shift positions in the list.
				int i = locations.indexOf(loc);

				// isGPS is stored as the text true or false. Deleting the GPS row also turns off
				// the gpsEnabled preference.
				if (loc.getIsGPS().equals("true")) {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("gpsEnabled", false);
		    		editor.apply();
				}
				
				// Storage and the in-memory list are both updated before displayList redraws from
				// the list.
				MainAppDelegate.getDataSource().deleteLocationByZip(loc.getZip());

				locations.remove(i);

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ViewEditLocations.this);
				SharedPreferences.Editor editor = settings.edit();

				// mark weather as needing updated
				editor.putLong("wx_updated_timestamp", 0);
				editor.apply();

				displayList();
	        }
		});
		delete.setText("X");
		delete.setLayoutParams(p2);
		c.addView(delete);

		sub_container.addView(c);
	}
	
	private void addLocation(String placeID, String placeName, String placeZip) {
		Locations newLocation = new Locations();
		newLocation.setPlaceID(placeID);
		newLocation.setName(placeName);
		newLocation.setZip(placeZip);
		// Locations added here are never GPS entries, so isGPS is always false, both in memory and
		// in storage.
		newLocation.setIsGPS("false");

		MainAppDelegate.getDataSource().addLocation(placeID, placeName, placeZip, "false");
		locations.add(newLocation);
		
		// The warning appears once the list holds three or more entries: adding a third location
		// makes the size 3, which is greater than 2. The location is still added.
		if (locations.size() > 2) {
			Toast.makeText(this, "Warning: Adding more locations can increase the loading time of weather information. Please consider limiting the number of locations to 2 or 3.", Toast.LENGTH_LONG).show();
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();

		// mark weather as needing updated
		editor.putLong("wx_updated_timestamp", 0);
		editor.apply();

		displayList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editlocations, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retVal = true;
		int id = item.getItemId();
		// The home item is consumed with no action, because retVal stays true and the superclass
		// is not called.
		if (id == android.R.id.home) {
		} else if (id == R.id.menu_add_location) {
            // Amazon builds do not use Places autocomplete. The typed text becomes the place ID,
            // name and zip alike; only an empty entry is refused. The phone input type gives a numeric
            // keypad.
            if (fromAmazonStore || isAmazonDevice) {
                final EditText input = new EditText(context);
                input.setInputType(InputType.TYPE_CLASS_PHONE);
                new AlertDialog.Builder(context)
                        .setTitle("Add Location")
                        .setMessage("Enter the zip code you wish to add.")
                        .setView(input)
                        .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String zipcode = input.getText().toString();
                                if (!zipcode.equals("")) {
                                    addLocation(zipcode, zipcode, zipcode);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
            } else {
                try {
                    // Opens the full-screen autocomplete. If Play Services is missing or needs
                    // repair, a toast shows the error and nothing is added.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException|GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(this, "Something went wrong: "+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                } // Handled in onActivityResult
            }
		} else if (id == R.id.menu_settings) {
            Intent i = new Intent(ViewEditLocations.this, SettingsActivity.class);
            this.startActivityForResult(i, 1);
		} else {
			retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}


	/**
	 * Called when the autocomplete activity finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Place place = PlaceAutocomplete.getPlace(this, data);

				String zipcode = "";

				Geocoder gcd = new Geocoder(getApplicationContext());
				try {
					// The place's coordinates are reverse-geocoded to at most 10 addresses, and
					// the first address with a postal code supplies the zip.
					List<Address> addresses = gcd.getFromLocation(place.getLatLng().latitude, place.getLatLng().longitude, 10);
					if (addresses != null) {
						for (Address a: addresses) {
							if (a.getPostalCode() != null) {
								zipcode = a.getPostalCode();
								break;
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// If geocoding throws IOException or no address has a postal code, zipcode stays
				// empty, the location is not added, and an error toast is shown.
				if (!zipcode.equals("")) {
					// The place ID and the full address text become the stored ID and name, unlike
					// the dialog route, where the zip fills all three.
					addLocation(place.getId(), place.getAddress().toString(), zipcode);
				} else {
					Toast.makeText(this, "There was an error selecting your location." , Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
				Status status = PlaceAutocomplete.getStatus(this, data);
                Toast.makeText(this, "There was an error selecting your location: " +
                        status.getStatusMessage() , Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
    public void onStart() {
        super.onStart();
		// Sends a screen view hit under the screen name set in onCreate.
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }
}
