/*
 * Lets the user pick up to four organizations to get closing alerts for. Each choice is stored as
 * a OneSignal tag whose key is "c" plus the organization id, and the current picks are listed with
 * a red X to remove each one. onCreate selects the name segment and starts downloadClosingsJson,
 * which fetches the organization feed off the UI thread and builds name, zip and county lists. Its
 * onPostExecute merges those lists into the activity's fields, rebinds the autocomplete through
 * onCheckedChanged and then calls getTags. getTags asks OneSignal for the tag set, stores it in
 * tagsObject and redraws the rows on the UI thread. Adding and removing a tag both end in getTags,
 * so tagsObject and the list follow OneSignal's copy.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.onesignal.OneSignal;
import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewClosings extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {
	private ArrayAdapter<String> adapter;
	private RelativeLayout container;
	private LinearLayout sub_container;
	private Context context;
	/**
	 * Last tag set returned by OneSignal; it stays null until the first getTags callback and is
	 * read by displayList and countTags.
	 */
	private JSONObject tagsObject;

	/**
	 * Set in onCreate; when this or fromAmazonStore is true, the add-location menu shows a
	 * zip-code prompt instead of the Places autocomplete.
	 */
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	/**
	 * Display strings for the name segment's ArrayAdapter; they are filled in onPostExecute on the
	 * UI thread.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private SimpleAdapter simpleAdapter;
	/**
	 * Rows for the zip and county segments. Each map holds line1 (organization name) and line2
	 * (zip or county), the keys the SimpleAdapter in onCheckedChanged binds.
	 */
	ArrayList<HashMap<String, String>> zips = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> counties = new ArrayList<HashMap<String, String>>();
	/**
	 * doInBackground skips the download while this is true.
	 */
	boolean paused = false;

	/**
	 * Name-to-id lookup used by getIDFromName, getIDFromNameAlt and getNameFromID; an organization
	 * with both name and altName appears twice with the same id.
	 */
	ArrayList<NameObject> nameList = new ArrayList<NameObject>();
	/**
	 * Filled directly by the background task, unlike the name entries, which go through a staging
	 * list.
	 */
	ArrayList<ZipObject> zipList = new ArrayList<ZipObject>();
	ArrayList<CountyObject> countyList = new ArrayList<CountyObject>();
	AutoCompleteTextView textView = null;

	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
	public final CountDownLatch latch = new CountDownLatch(1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflates into frameLayout from BaseActivity, so this screen sits inside the shared base
		// layout.
		getLayoutInflater().inflate(R.layout.view_edit_closings, frameLayout);
		// Get tracker.
		Tracker t = MainAppDelegate.getGaTracker();
		// Set screen name.
		t.setScreenName("Edit Closings");

		// An Amazon manufacturer or the Amazon Appstore installer marks the build as Amazon;
		// getInstallerPackageName returns null when the installer is unknown, hence the null check
		// below.
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		String installer = getApplicationContext().getPackageManager()
				.getInstallerPackageName(getApplicationContext().getPackageName());
		fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");

		context = this;

		sub_container = (LinearLayout) findViewById(R.id.itemContainer);

		SegmentedGroup segmented3 = (SegmentedGroup) findViewById(R.id.closingsRadioButtons);
		segmented3.setOnCheckedChangeListener(this);
		RadioButton buttonName = (RadioButton) findViewById(R.id.buttonClosingsName);
		// Checking the name button fires onCheckedChanged, which binds the names adapter while the
		// list is still empty.
		buttonName.setChecked(true);

		// The list and the tags appear only after this task's onPostExecute has run.
		downloadClosingsJson dlTask = new downloadClosingsJson();
		dlTask.execute();

	}

	/**
	 * Rebuilds the list from tagsObject: it clears sub_container, then adds one row for each key
	 * starting with "c", so other tags are ignored. When no tag set has arrived yet, it adds a
	 * single empty full-width TextView instead.
	 */
	private void displayList(){
		sub_container.removeAllViews();
		if(tagsObject != null){
			Iterator<?> ite_keys = tagsObject.keys();

			while (ite_keys.hasNext()) {
				String key =  (String)ite_keys.next();
				String value = "";
				try {
				
					// getString sits inside the try, so a key whose value cannot be read is logged
					// and skipped while the loop goes on.
					value = tagsObject.getString(key);

					if(key.substring(0, 1).equals("c")){
						buildRow(key, value);
					}
				} catch (JSONException e) {
					Log.e("tagsObject","Value is empty");
				}
			}

		} else {
			Log.e("tagsObject","Value is empty");



			TextView text = new TextView(this);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			text.setTextSize(16);
			text.setPadding(20, 10, 10, 20);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setText("");
			text.setLayoutParams(p1);

			sub_container.addView(text);
		}

	}


	/**
	 * Adds one row: the organization name gets 90% of the width and a red bold X gets the other
	 * 10%. For key "c42", getNameFromID looks up id "42", and an unknown id shows empty text.
	 * Tapping the X deletes the tag and calls getTags, which redraws the whole list when OneSignal
	 * answers.
	 */
	private void buildRow(String key, String value) {
		// Copied into a final local so the anonymous click listener can capture it.
		final String keyt = key;
		LinearLayout mainRow = new LinearLayout(context);
		mainRow.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mainRow.setOrientation(LinearLayout.HORIZONTAL);
		mainRow.setGravity(Gravity.CENTER_VERTICAL);

		TextView sort = new TextView(this);
		LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f);
		sort.setTextSize(22);
		sort.setPadding(30, 30, 0, 30);
		sort.setText(getNameFromID(key));
		sort.setTag("999991");
		sort.setLayoutParams(p2);

		mainRow.addView(sort);

		TextView date = new TextView(this);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0.1f);
		date.setTextSize(20);
		date.setPadding(0, 30, 30, 80);
		date.setGravity(Gravity.CENTER);
		date.setTypeface(Typeface.DEFAULT_BOLD);
		date.setTextColor(Color.RED);
		date.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OneSignal.deleteTag(keyt);
				getTags();
			}

		});
		date.setText("X");
		date.setLayoutParams(layout);
		mainRow.addView(date);

		sub_container.addView(mainRow);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.editclosings, menu);
		return true;
	}

	/**
	 * Add location opens a zip-code dialog on Amazon devices or Amazon Store installs, and the
	 * full-screen Places autocomplete elsewhere. Settings opens SettingsActivity with request code
	 * 1, the home item is consumed with no action, and any other item goes to BaseActivity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_add_location:
				if(fromAmazonStore || isAmazonDevice) {
					final EditText input = new EditText(context);
					input.setInputType(InputType.TYPE_CLASS_PHONE);
					new AlertDialog.Builder(context)
							.setTitle("Add Location")
							.setMessage("Enter the zip code you wish to add.")
							.setView(input)
							.setPositiveButton("Add", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String value = input.getText().toString();

								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Do nothing.
						}
					}).show();
				} else {
					// The builder throws when Google Play services is missing or needs repair; the
					// user then sees a short toast with the message.
					try {
						Intent intent =
								new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(this);
						startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
					} catch (GooglePlayServicesRepairableException
							| GooglePlayServicesNotAvailableException e) {
						Toast.makeText(this, "Something went wrong: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.menu_settings:
				Intent intent = new Intent(this, SettingsActivity.class);
				startActivityForResult(intent, 1);
				break;
			case android.R.id.home:
				break;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				handled = super.onOptionsItemSelected(item);
		}

		return handled;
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

		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
							   long arg3) {

	}

	/**
	 * Hides the soft keyboard through the focused view's window token when the dropdown selection
	 * is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Runs when a suggestion is tapped. It maps the suggestion to an organization id according to
	 * the checked segment and sends a "c"+id tag set to "true". If four or more "c" tags already
	 * exist, it shows an error dialog instead. The count comes from the cached tagsObject, so it
	 * reflects the last getTags answer, and the text field is cleared in both cases.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
		RadioButton buttonName = (RadioButton) findViewById(R.id.buttonClosingsName);
		RadioButton buttonZip = (RadioButton) findViewById(R.id.buttonClosingsZip);
		RadioButton buttonCounty = (RadioButton) findViewById(R.id.buttonClosingsCounty);

		TextView textView = (TextView) findViewById(R.id.autoCompleteClosingsTextView);
		if (countTags() < 4) {
			String t = "";
			if (buttonName.isChecked()) {
				// Name suggestions are plain strings from the ArrayAdapter, so the text matches a
				// name directly.
				t = getIDFromName("" + parent.getItemAtPosition(position));
			} else if (buttonZip.isChecked()) {
				// Zip and county suggestions are HashMap rows, so the row's string form goes to
				// getIDFromNameAlt.
				t = getIDFromNameAlt("" + parent.getItemAtPosition(position));
			} else if (buttonCounty.isChecked()) {
				t = getIDFromNameAlt("" + parent.getItemAtPosition(position));
			}
			OneSignal.sendTag("c" + t, "true");
			getTags();
		} else {
			new AlertDialog.Builder(context)
					.setTitle("Error Adding Closing")
					.setMessage("Only 4 closings can be added.")
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();

		}
		textView.setText("");

	}

	/**
	 * Rebinds the autocomplete to the list for the checked segment: an ArrayAdapter of names, or a
	 * two-line SimpleAdapter over zips or counties. Both adapters are reset first, so the
	 * simpleAdapter test picks whichever one this call built.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		textView = (AutoCompleteTextView) findViewById(R.id.autoCompleteClosingsTextView);
		adapter = null;
		simpleAdapter = null;

		if (checkedId == R.id.buttonClosingsName) {

			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, names);

		} else if (checkedId == R.id.buttonClosingsZip) {

			simpleAdapter = new SimpleAdapter(this, zips,
					R.layout.custom_autocompletetextview_item, new String[] {
							"line1", "line2" }, new int[] { R.id.item,
							R.id.item2 });

		} else if (checkedId == R.id.buttonClosingsCounty) {

			simpleAdapter = new SimpleAdapter(this, counties,
					R.layout.custom_autocompletetextview_item, new String[] {
							"line1", "line2" }, new int[] { R.id.item,
							R.id.item2 });
		}
		// A threshold of 1 shows suggestions after the first typed character.
		textView.setThreshold(1);
		if (simpleAdapter != null) {
			textView.setAdapter(simpleAdapter);
		} else {
			textView.setAdapter(adapter);
		}
		textView.setOnItemSelectedListener(this);
		textView.setOnItemClickListener(this);
	}

	/**
	 * Linear, case-sensitive search of nameList; returns the first matching id, or an empty string
	 * when no name matches.
	 */
	public String getIDFromName(String name) {
		String id = "";
		for (int i = 0; i < nameList.size(); i++) {
			if (nameList.get(i).getName().equals(name)) {
				id = nameList.get(i).getId();
				break;
			}
		}
		return id;
	}

	/**
	 * Pulls the organization name out of a HashMap row's string form: the text after the second
	 * '=', minus the last character. For "{line2=75201, line1=Oak School}", the split gives
	 * "{line2", "75201, line1" and "Oak School}", which trims to "Oak School". That name is then
	 * matched against nameList. This expects line1 to be printed last and no '=' in the values. An
	 * empty nameList returns "" without parsing.
	 */
	public String getIDFromNameAlt(String name) {
		String id = "";
		for (int i = 0; i < nameList.size(); i++) {
			String[] nameTarget = name.split("=");
			String nameCheck = nameTarget[2].substring(0,
					nameTarget[2].length() - 1);
			if (nameList.get(i).getName().equals(nameCheck)) {
				id = nameList.get(i).getId();
				break;
			}
		}
		return id;
	}

	/**
	 * Inverse of getIDFromName: drops the leading "c" and returns the first name with that id, or
	 * "". Name entries are added before altName entries, so the main name wins.
	 */
	public String getNameFromID(String key) {
		String name = "";
		// tag keys carry a leading "c" before the organization id
		String tagId = key.substring(1, key.length());
		for (int i = 0; i < nameList.size(); i++) {

			if (nameList.get(i).getId().equals(tagId)) {
				name = nameList.get(i).getName();
				break;
			}
		}
		return name;
	}

	/**
	 * Asks OneSignal for the device's tags asynchronously. The handler stores them in tagsObject
	 * and posts displayList to the UI thread, because views may only be touched there.
	 */
	public void getTags(){

		OneSignal.getTags(new OneSignal.GetTagsHandler() {
			@Override
			public void tagsAvailable(JSONObject tags) {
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
	 * Counts cached keys starting with "c", the same filter displayList uses; returns 0 while
	 * tagsObject is null. For keys c12, c40 and x1, it returns 2.
	 */
	public int countTags(){
		int y = 0;
		if(tagsObject != null){
			Iterator<?> ite_keys = tagsObject.keys();

			while (ite_keys.hasNext()) {
				String key =  (String)ite_keys.next();



				if(key.substring(0, 1).equals("c")){
					y++;
				}
			}

		} else {
			Log.e("tagsObject","Value is empty");
		}
		return y;
	}

	
	/**
	 * Pairs a display name with the organization id used in tag keys.
	 */
	public class NameObject {
		public String name;
		public String id;

		public NameObject(String name, String id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * One zip code for an organization, with its id and name for the two-line suggestion row.
	 */
	public class ZipObject {
		public String zip;
		public String id;
		public String name;

		public ZipObject(String zip, String id, String name) {
			this.zip = zip;
			this.id = id;
			this.name = name;
		}

		public String getZip() {
			return zip;
		}

		public void setZip(String zip) {
			this.zip = zip;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * One county for an organization, with its id and name for the two-line suggestion row.
	 */
	public class CountyObject {
		public String county;
		public String id;
		public String name;

		public CountyObject(String county, String id, String name) {
			this.county = county;
			this.id = id;
			this.name = name;
		}

		public String getCounty() {
			return county;
		}

		public void setCounty(String county) {
			this.county = county;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Parses the feed in doInBackground into staging lists, then hands them to the activity in
	 * onPostExecute, which runs on the UI thread.
	 */
	public class downloadClosingsJson extends AsyncTask<String, Void, Boolean> {
		private ArrayList<NameObject> newNameList = new ArrayList<NameObject>();
		private ArrayList<String> newNames = new ArrayList<String>();
		private ArrayList<HashMap<String, String>> newZips = new ArrayList<HashMap<String, String>>();
		private ArrayList<HashMap<String, String>> newCounties = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			JSONParser jParser = new JSONParser();
			// The feed file name is the call letters uppercased plus "_push.json"; Locale.ENGLISH
			// keeps the uppercasing the same under any device locale.
			String callletters = getString(R.string.call_letters);
			if(!paused) {
				// Without a data source nothing is fetched and the task returns false.
				if(MainAppDelegate.getDataSource() != null){
					try {
						JSONObject jObject = jParser.parseJSON("http://orgsync.example/profiles/cache/orgPush/"
								+ callletters.toUpperCase(Locale.ENGLISH) + "_push.json");

						if (jObject != null) {
							JSONObject jOrganizations = jObject
									.getJSONObject("organizations");
							JSONArray jArray = jOrganizations.getJSONArray("org");

							// Each org entry can add two name entries (name and altName) sharing
							// one id, plus optional zip and county entries. A missing field throws
							// JSONException, which is caught below and makes the task return
							// false.
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject oneObject = jArray.getJSONObject(i);
								if(oneObject.has("name")){
									newNameList.add(new NameObject(oneObject
											.getString("name"), oneObject
											.getString("id")));
								}
								if(oneObject.has("altName")){
									newNameList.add(new NameObject(oneObject
											.getString("altName"), oneObject
											.getString("id")));
								}
								if(oneObject.has("zip")){
									zipList.add(new ZipObject(oneObject.getString("zip"), oneObject
											.getString("id"), oneObject.getString("name")));
								}
								if(oneObject.has("county")){
									countyList.add(new CountyObject(oneObject
											.getString("county"), oneObject.getString("id"), oneObject.getString("name")));
								}
							}
							for (int i = 0; i < newNameList.size(); i++) {
								newNames.add(newNameList.get(i).getName());
							}
							// Turns zip and county entries into line1/line2 maps for the
							// SimpleAdapter's R.id.item and R.id.item2.
							for (int i = 0; i < zipList.size(); i++) {
								HashMap<String, String> item;
								item = new HashMap<String, String>();
								item.put("line1", zipList.get(i).getName());
								item.put("line2", zipList.get(i).getZip());
								newZips.add(item);
							}
							for (int i = 0; i < countyList.size(); i++) {
								HashMap<String, String> item;
								item = new HashMap<String, String>();
								item.put("line1", countyList.get(i).getName());
								item.put("line2", countyList.get(i).getCounty());
								newCounties.add(item);
							}
							return true;
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			}
			// Reached when paused, with no data source, with a null parse result, or after a JSON
			// error.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The staging lists are merged whatever the result, but only a successful parse
			// triggers getTags.
			nameList.addAll(newNameList);
			names.addAll(newNames);
			zips.addAll(newZips);
			counties.addAll(newCounties);
			// Re-running onCheckedChanged builds fresh adapters over the grown lists for the
			// segment that is checked.
			RadioGroup group = (RadioGroup) findViewById(R.id.closingsRadioButtons);
			onCheckedChanged(group, group.getCheckedRadioButtonId());
			if (result) {
				getTags();
			}
		}

	}

}
