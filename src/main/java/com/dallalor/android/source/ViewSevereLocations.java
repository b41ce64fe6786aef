/*
 * Lets the user keep up to three counties for severe-weather alerts, each stored as a OneSignal
 * tag named "wx" plus the county id. onCreate starts downloadClosingsJson, which fills countyList
 * from a JSON feed, pushes the "County, State" names into the autocomplete adapter and then calls
 * getTags. The getTags callback stores the tag set in tagsObject and rebuilds the rows on the UI
 * thread through displayList. Picking a suggestion sends a new tag and tapping a row's "X" deletes
 * one; both then call getTags to redraw. Names and ids are matched through the same "County,
 * State" string, built in three places that must stay in step.
 */
package com.dallalor.android.source;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 	Severe weather alert counties activity
 *
 */

public class ViewSevereLocations extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private LinearLayout sub_container;
	private Context context;
	private RelativeLayout container;
	/**
	 * Holds the latest tag set from OneSignal and stays null until the first getTags callback;
	 * displayList and countTags both read it, and only keys starting with "wx" count as alert
	 * counties.
	 */
	private JSONObject tagsObject;

	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	private ArrayList<String> counties = new ArrayList<String>();
	private ArrayList<String> entriesArray = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	boolean paused = false;

	/**
	 * Filled on the background thread by doInBackground and then read on the UI thread by
	 * getIDFromCounty and getCountyFromID. Each entry's id is the county's "fips" value from the
	 * feed.
	 */
	ArrayList<CountyObject> countyList = new ArrayList<CountyObject>();

	AutoCompleteTextView textView = null;

	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

	/**
	 *	On Create Method
	 *
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate XML layout
		getLayoutInflater().inflate(R.layout.view_edit_severe, frameLayout);

		// Set Tracker
		MainAppDelegate.getGaTracker().setScreenName("Edit Severe Counties");

		// Determine if device is Amazon
		this.isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

		// Determine if app was installed from Amazon
		String referrer = this.getApplicationContext().getPackageManager().getInstallerPackageName(this.getApplicationContext().getPackageName());
		// The installer name is null when the installer is unknown, so the null check comes before
		// the string comparison.
		this.fromAmazonStore = referrer != null && referrer.equalsIgnoreCase("com.amazon.venezia");

		context = this;

		textView = (AutoCompleteTextView )findViewById(R.id.autoCompleteSevereTextView);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, counties);

		// A threshold of 1 shows suggestions as soon as the first character is typed.
		textView.setThreshold(1);
	    textView.setAdapter(adapter);
	    textView.setOnItemSelectedListener(this);
	    textView.setOnItemClickListener(this);


		// Set containers
		sub_container = (LinearLayout)findViewById(R.id.itemContainer);

		// Download Json Object
		downloadClosingsJson dlTask = new downloadClosingsJson();
		// The download runs asynchronously, so a name or id lookup made before it finishes sees an
		// empty countyList.
		dlTask.execute();

	}

	// Methods
	private void displayList() {

		// Remove all views
		sub_container.removeAllViews();

		// tagsObject is null until getTags has answered; in that case one empty placeholder text
		// view is shown instead of rows.
		if(tagsObject != null) {

			Iterator<String> keyValue = tagsObject.keys();

			while (keyValue.hasNext()) {

				String key2 = keyValue.next();

				String value;
				try {
					value = tagsObject.getString(key2);
			        // Only "wx" keys become rows and other tags are ignored; for example
			        // {"wx001":"true","other":"1"} yields a single row for county id "001".
			        if(key2.substring(0,2).equals("wx")) {
			        	buildRow(key2,value);
			        }
				} catch (JSONException e) {
					Log.e("tagsObject", "Value is empty");
				}

			}

		} else {

			Log.e("tagsObject", "Value is empty");

			TextView text = new TextView(this);
	    	LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	text.setTextSize(16);
			text.setPadding(20, 10, 10, 20);
			text.setGravity(1);
			text.setText("");
			text.setLayoutParams(rowLayout);
			sub_container.addView(text);

		}

	}

	/**
	 * Builds one row for a tag key: the label comes from getCountyFromID, which is empty when the
	 * id is not in countyList, and the red "X" deletes that exact key.
	 */
	private void buildRow(final String key, String value) {

		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams layout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(layout2);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);

    	// Build title
		TextView sortBtn = new TextView(this);
    	// A width of 0 with weights of 0.9 and 0.1 splits the row's width 90/10 between the label
    	// and the delete button.
    	LinearLayout.LayoutParams t=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,.9f);
    	sortBtn.setTextSize(22);
		sortBtn.setPadding(30, 30, 0, 30);
		sortBtn.setText(getCountyFromID(key));
		sortBtn.setTag("999991");
		sortBtn.setLayoutParams(t);
		row.addView(sortBtn);

		// Build delete button
		TextView delete = new TextView(this);
    	LinearLayout.LayoutParams t2=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,.1f);
		delete.setTextSize(20);
		delete.setPadding(0, 30, 30, 80);
		delete.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		delete.setTypeface(Typeface.DEFAULT_BOLD);
		delete.setTextColor(Color.RED);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delete Tag
				OneSignal.deleteTag(key);
				// After the delete is requested, getTags re-reads the tags so the row list is
				// rebuilt from the new tagsObject.
				getTags();

			}

		});
		delete.setText("X");
		delete.setLayoutParams(t2);
		row.addView(delete);

		sub_container.addView(row);

	}


    /**
	 *	Create Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editclosings, menu);
		return true;
	}

	/**
	 * Set menu click events
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// handled starts as true, so every listed case reports the item as consumed; only the
		// default branch asks the superclass.
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				break;

			case R.id.menu_add_location:
				// Amazon devices and installs get a plain text dialog instead of the place picker
				if(fromAmazonStore == true || isAmazonDevice == true) {
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_CLASS_PHONE);
					new AlertDialog.Builder(context)
					.setTitle("Add Location")
					.setMessage("Enter the county you wish to add.")
					.setView(input)
					.setPositiveButton("Add", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	String value = input.getText().toString();
					    }
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
					        // Canceled.
					    }
					}).show();
				}

				else {

					try {
					    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
					            .build(this);
					    // The picker's result comes back through onActivityResult with
					    // PLACE_AUTOCOMPLETE_REQUEST_CODE.
					    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

					} catch (GooglePlayServicesRepairableException e) {
						Toast.makeText(this, "Something went wrong: " + e.getLocalizedMessage(),
						        Toast.LENGTH_SHORT).show();
					} catch (GooglePlayServicesNotAvailableException e) {
						Toast.makeText(this, "Something went wrong: " + e.getLocalizedMessage(),
						        Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case R.id.menu_settings:
				// Open settings
				Intent i = new Intent(this, SettingsActivity.class);
				startActivityForResult(i, 1);
				break;

			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				handled = super.onOptionsItemSelected(item);

		}
		return handled;

	}

	// Activity has been paused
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

		// Track for analytics
		MainAppDelegate.getGaTracker().send(new
	                HitBuilders.ScreenViewBuilder()
	                .build());

	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

		// This local variable shadows the field but looks up the same autocomplete view.
		TextView textView = (TextView)findViewById(R.id.autoCompleteSevereTextView);

		// The limit counts the "wx" keys in tagsObject, which changes only when a getTags callback
		// arrives. With two county tags a third pick is accepted; with three, the dialog is shown
		// instead.
		if(countTags() < 3) {

			// Selected county string
			String user_hometown = parent.getItemAtPosition(position) + "";

			// Look up the county id
			String id2 = getIDFromCounty(user_hometown);

			// Add county to list
			OneSignal.sendTag("wx"+ id2, "true");

			// Display List
			getTags();

		} else {

			new AlertDialog.Builder(context)
		    .setTitle("Error Adding County")
		    .setMessage("Only 3 counties can be added.")
		    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // Do nothing.
		        }
		    }).show();

		}

		// Clean textview
		textView.setText("");

	}

	/**
	 * Scans countyList in order and returns the id of the first entry whose "County, State" text
	 * equals the argument, or "" when none matches.
	 */
	public String getIDFromCounty(String county) {

		String id = "";

		for (int i=0;i<countyList.size();i++) {

			String countyCheck = countyList.get(i).getCounty() + ", " + countyList.get(i).getState();

			if(countyCheck.equals(county)) {
				id = countyList.get(i).getId();
				break;
			}

		}

		return id;

	}

	public String getCountyFromID(String key) {

		String county = "";

		// Drops the two-character prefix, so "wx001" becomes "001" before the id comparison.
		String countyId = key.substring(2, key.length());

		for (int i=0;i<countyList.size();i++) {

			if(countyList.get(i).getId().equals(countyId)) {
				county = countyList.get(i).getCounty() + ", " + countyList.get(i).getState();
				break;
			}

		}

		return county;

	}

	/**
	 * Get tags from server
	 */
	public void getTags() {

		OneSignal.getTags(new OneSignal.GetTagsHandler() {

			@Override
			public void tagsAvailable(JSONObject tags) {

				// The tags are stored before the rebuild is posted, so displayList reads the new
				// set; runOnUiThread is used because the rows are views.
				tagsObject = tags;

				runOnUiThread(new Runnable() {

				     @Override
				     public void run() {
				          displayList();
				     }

				});

			}

		});

	}

	/**
	 * Count the tags
	 * @return tags
	 */
	public int countTags() {

		// Returns 0 when no tags have arrived yet, otherwise the number of keys starting with
		// "wx".
		int count = 0;

		if(tagsObject != null) {

			Iterator<String> keyValue = tagsObject.keys();

			while (keyValue.hasNext()) {

				String key2 = keyValue.next();
		        if(key2.substring(0,2).equals("wx")) {
		        	count++;
		        }

			}

		} else {
			Log.e("tagsObject", "Value is empty");
		}

		return count;

	}

	/**
	 * Runs in the background and fills countyList; the names go to the adapter on the UI thread.
	 * It has no onPostExecute; the screen updates through getTags.
	 */
	public class downloadClosingsJson extends AsyncTask<String, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {

        super.onPreExecute();

        }
        @Override
        protected Boolean doInBackground(String... params)
        {
        	// Class for parsing Json
    		JSONParser jParser = new JSONParser();

    		// Call letters from Strings.xml
			String callletters = getString(R.string.call_letters);

			if(paused == false) {

			if(MainAppDelegate.getDataSource() != null) {

	    		// Get array with county data
	        	try {

		    		// Get Json array
	        		JSONObject jObject	 = jParser.parseJSON("http://api.example/modules/severe/api/severe_counties_" + callletters.toUpperCase(Locale.ENGLISH) + ".json");

	        		// jObject is null when fetching or parsing fails; the method then falls
	        		// through and returns false.
	        		if(jObject != null) {

	        			JSONObject orgObject	= jObject.getJSONObject("counties");
		    			JSONArray orgArray		= orgObject.getJSONArray("county");

		    			// Loop through all objects in Json
		    			for (int i = 0; i < orgArray.length(); i++) {

		    				JSONObject orgObj = orgArray.getJSONObject(i);

		    				// Entries without "fips" are skipped. A missing "name" or "state"
		    				// throws JSONException, which stops the loop and leaves the earlier
		    				// entries in countyList.
		    				if(orgObj.has("fips") == true) {
		    					// Add to array

		    			        countyList.add(new CountyObject(
		    			        		orgObj.getString("name"),
		    			        		orgObj.getString("fips"),
		    			        		orgObj.getString("state")
		    			        		));

		    				}


		    			}

		    			// The names are built on the worker thread, but the adapter is changed
		    			// only inside runOnUiThread.
		    			final ArrayList<String> names = new ArrayList<String>();
		    			for (int i=0;i<countyList.size();i++) {
		    				names.add(countyList.get(i).getCounty() + ", " + countyList.get(i).getState());
		    			}
		    			runOnUiThread(new Runnable() {
		    				@Override
		    				public void run() {
		    					for (int i=0;i<names.size();i++) {
		    						adapter.add(names.get(i));
		    					}
		    				}
		    			});

		    			// Get tags
		        	    getTags();

		    			return true;

		    		}

	        	} catch (JSONException e) {
	    			e.printStackTrace();
	    		}

			}

			}

    		// Returns false when paused is set, when there is no data source, when the feed is
    		// null or when a JSONException occurs.
    		return false;
        }
    }


	/**
	 * Plain holder for one county: its name, its "fips" id and its state.
	 */
	public class CountyObject {

        public String county;
        public String id;
        public String state;

        public CountyObject(String county, String id, String state) {

            this.county = county;
            this.id = id;
            this.state = state;

        }

        // getting name
        public String getCounty() {
            return this.county;
        }

        // setting name
        public void setCounty(String name) {
            this.county = name;
        }

        // getting id
        public String getId() {
            return this.id;
        }


        // getting state
        public String getState() {
            return this.state;
        }

        // setting state
        public void setState(String state) {
            this.state = state;
        }

    }

}
