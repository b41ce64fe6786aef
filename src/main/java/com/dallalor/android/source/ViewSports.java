/*
 * Shows a list of sports scores grouped by league. onCreate reads the launch extras, sets the
 * analytics screen name, sets up the ad view and starts DownloadSportsTask with either "local" or
 * "pro". The task clears all stored scores, downloads the matching JSON file and inserts each game
 * into the data source. onPostExecute then calls showList, which fills the league spinner and
 * shows the first league's games. If the activity is paused when the task finishes, showPending
 * defers showList until onResume. Picking a league reloads the list from storage, and the refresh
 * menu item runs the task again.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Sports List Activity
 *
 */

public class ViewSports extends BaseActivity {

	ListView list;
	RelativeLayout mainContainer;
	LinearLayout subContainer;
	RelativeLayout adview;
	private PublisherAdView adView;
	Spinner leagueSpinner = null;

	// Bundle variables
	String title;
	String action;
	/**
	 * The ad zone from the "adzone" extra, passed to AdViewHelper.
	 */
	String wnszNum;
	String container;
	String scoreType;
	/**
	 * Set in onPause and cleared in onResume; read by the download task so that no views are
	 * touched while the activity is paused.
	 */
	boolean paused = false;
	/**
	 * Set when the download finishes while paused, so that onResume can show the list it skipped.
	 */
	boolean showPending = false;

	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;

	// Shared Prefs
	SharedPreferences sharedPrefs;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    getLayoutInflater().inflate(R.layout.view_sports_list, frameLayout);

	    mainContainer = (RelativeLayout) findViewById( R.id.main_container );
	    subContainer = (LinearLayout) findViewById( R.id.sub_container );

	    // Determine if device is Amazon
	  	this.isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

	  	// Determine if app was installed from Amazon
	  	String referrer = this.getApplicationContext().getPackageManager().getInstallerPackageName(this.getApplicationContext().getPackageName());
	  	this.fromAmazonStore = referrer != null && referrer.equalsIgnoreCase("com.amazon.venezia");

	    // Bundle extras
	    Bundle extras 	= 	getIntent().getExtras();
	    // The launching intent must carry extras, because getExtras returns null when it has none.
	    title			=	extras.getString("title");
	    action			= 	extras.getString("action");
	    wnszNum			=	extras.getString("adzone");
	    container		= 	extras.getString("container");

	    setContainer(container);

	    String trackerString 				=	extras.getString("trackerString", "");
 	    // "scoretype" must be present, since it is compared with "local" further down.
 	    scoreType 							=	extras.getString("scoretype");

	    // For example, trackerString "Sports" with title "Scores" gives the screen name
	    // "Sports/Scores"; with no trackerString the container name is used instead.
	    if(!trackerString.equals("")) {
	    	trackerString						=	trackerString + "/" + title;
	    	MainAppDelegate.getGaTracker().setScreenName(trackerString);
	    } else {
	    	trackerString						=	container + "/" + title;
	    	MainAppDelegate.getGaTracker().setScreenName(trackerString);
	    }

	    Log.e("HERE", trackerString);

	    // Shared Prefs
	    sharedPrefs	=	PreferenceManager.getDefaultSharedPreferences(this);

	    // Create ADs
	    adview = (RelativeLayout) findViewById( R.id.adview );
	    AdViewHelper adhelper = new AdViewHelper();
	    // The ad view is kept so that onPause, onResume and onDestroy can pause, resume and
	    // destroy it.
	    this.adView = adhelper.setupAdView(adview, wnszNum, this, this, false);

	    // Set ListView
	    list = (ListView)findViewById(R.id.sportslist);

	    // which set of scores to download
	    if(!scoreType.equals("local")) {
	    	// Any value other than "local", for example "nfl", becomes "pro", so only two feeds
	    	// are ever requested.
	    	scoreType = "pro";
	    }

	   DownloadSportsTask mSportsTask	= new DownloadSportsTask();
	   mSportsTask.execute(scoreType);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Put stuff
	   savedInstanceState.putInt("refresh", 0);

	   // Call super
	    super.onSaveInstanceState(savedInstanceState);

	}



	// Download Sports Json Task
	public class DownloadSportsTask extends AsyncTask<String, Void, Boolean> {

	    @Override
	    protected void onPreExecute() {

		    super.onPreExecute();

	    }

	    @Override
	    protected Boolean doInBackground(String... params) {

	    	String sType = params[0];

	    	// Class for parsing Json
	    	JSONParser jParser = new JSONParser();

	    	// Sports server and station call letters from shared preferences
	    	String sportsServer			= sharedPrefs.getString("sports_server", "");
	    	// Both values default to an empty string when they are not set in preferences.
	    	String station				= sharedPrefs.getString("station_callletters", "");

	    	if(paused == false) {

	    		if(MainAppDelegate.getDataSource() != null) {

	    			// Delete all existing scores
		    		MainAppDelegate.getDataSource().deleteAllScores();

		    		// Get array with score data
		        	try {

		        		// Get Json array
		        		JSONObject jObject		= null;
		        		// This local variable shadows the field; it is the type saved with each
		        		// row, either "local" or "pro".
		        		String scoreType = "local";
		        		if(sType.equals("local")) {
		        			// The station letters are upper-cased with an English locale, so
		        			// station "abcd" requests sports_ABCD.txt from the sports server.
		        			jObject = jParser.parseJSON(sportsServer + "sports_" + station.toUpperCase(Locale.ENGLISH) + ".txt");
		        		} else {
		        			scoreType = "pro";
		        			jObject = jParser.parseJSON(sportsServer+"sports_PRO.txt");
		        		}

		        		if(jObject != null) {

		        			JSONObject sportsObj	= jObject.getJSONObject("sports");
			    			JSONArray gamesArray		= sportsObj.getJSONArray("games");

			    			// Loop through all objects in Json
			    			for (int i = 0; i < gamesArray.length(); i++) {

			    				JSONObject gameObject = gamesArray.getJSONObject(i);

			    				// Put into database

			    				// If local scores

			    				if(sType.equals("local")) {

			    			        MainAppDelegate.getDataSource().createScore(
			    			        		gameObject.getString("hometeam"),
			    			        		gameObject.getString("visitteam"),
			    			        		"",
			    			        		"",
			    			        		gameObject.getString("date"),
			    			        		gameObject.getString("homescore"),
			    			        		gameObject.getString("visitscore"),
			    			        		gameObject.getString("status"),
			    			        		gameObject.getString("category"),
			    			        		scoreType
			    			        	);
			    				} else {
			    					MainAppDelegate.getDataSource().createScore(
			    							gameObject.getString("hometeam"),
			    			        		gameObject.getString("visitteam"),
			    			        		gameObject.getString("homeicon"),
			    			        		gameObject.getString("visiticon"),
			    			        		gameObject.getString("date"),
			    			        		gameObject.getString("homescore"),
			    			        		gameObject.getString("visitscore"),
			    			        		gameObject.getString("status"),
			    			        		gameObject.getString("category"),
			    			        		scoreType
			    			        	);
			    				}

			    			}

			    			// A missing key throws JSONException, which leaves the rows already
			    			// inserted in storage and returns false.
			    			return true;

			    		}

		        	} catch (JSONException e) {
		    			e.printStackTrace();
		    		}

	    		}

	    	}

	    	return false;

	    }

	    @Override
	    protected void onPostExecute(Boolean result) {

				// Set adapter
	    		if(paused == false) {
					showList();
	    		} else {
	    			showPending = true;
	    		}

	    }

	}

	// Process List
	private void showList() {

		// The leagues come from the scores just stored for the current scoreType, and the spinner
		// shows them in the same order.
		List<String> leagueList = MainAppDelegate.getDataSource().getLeaguesFromType(scoreType);
		leagueSpinner = (Spinner) findViewById(R.id.league_spinner);

        ArrayAdapter<String> allerganAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, leagueList);
        allerganAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leagueSpinner.setAdapter(allerganAdapter);
        leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(
                    AdapterView<?> parent, View view, int pos, long id) {

            	// pos indexes the same leagueList that backs the spinner adapter.
            	changeLeague(leagueList.get(pos));


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }

        });

        if(leagueList.size() > 0) {

        	List<Scores> rowItems = MainAppDelegate.getDataSource().getAllScoresForLeague(leagueList.get(0));

        	// Local and pro scores use different row layouts and adapter classes, chosen by
        	// scoreType.
        	if(scoreType.equals("local")) {
        		LocalScoresListAdapter adapter = new LocalScoresListAdapter(ViewSports.this,R.layout.row_sports_local, rowItems);
        		list.setAdapter(adapter);
        	} else {
        		ScoresListAdapter adapter = new ScoresListAdapter(ViewSports.this,R.layout.row_sports, rowItems);
        		list.setAdapter(adapter);
        	}

    		findViewById(R.id.loadingView).setVisibility(View.GONE);
    		subContainer.setVisibility(View.VISIBLE);

        } else {

        	// Hide Progress Bar
            ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar1);
            // When there are no leagues the loading view stays up, with the progress bar hidden
            // and a message shown.
            progress.setVisibility(View.INVISIBLE);

        	// No scores
        	TextView text = (TextView)findViewById(R.id.loading_text);
            text.setText("No scores at this time");

        }

	}

	// Change league
	private void changeLeague(String league) {

		// Empty league means there's nothing to do here
		if(!league.equals("")) {

			List<Scores> rowItems = MainAppDelegate.getDataSource().getAllScoresForLeague(league);

			if(scoreType.equals("local")) {
	    		LocalScoresListAdapter adapter = new LocalScoresListAdapter(ViewSports.this,R.layout.row_sports_local, rowItems);
	    		list.setAdapter(adapter);
	    	} else {
	    		ScoresListAdapter adapter = new ScoresListAdapter(ViewSports.this,R.layout.row_sports, rowItems);
	    		list.setAdapter(adapter);
	    	}

		}

	}

	private void refreshContent() {

		// Show loading
		findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
		subContainer.setVisibility(View.GONE);

		// Start download task
        DownloadSportsTask mSportsTask = new DownloadSportsTask();
        mSportsTask.execute(scoreType);

	}

	// Inflate and get settings menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// Handle Menu Selections
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// User chose the "Refresh" action
				refreshContent();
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

	@Override
	protected void onPause() {
	    // The ad is paused and the flag is set before super.onPause, so a download that finishes
	    // afterwards defers its display.
	    adView.pause();
	    paused = true;
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    adView.resume();
	    paused = false;
	    // Runs the showList call that was skipped while the activity was paused, and only once.
	    if(showPending) {
	    	showPending = false;
	    	showList();
	    }
	}

	@Override
	public void onDestroy() {
	    // Destroy the AdView.
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
  	}

	@Override
	public void onStart() {

		super.onStart();

		// Track for analytics
		MainAppDelegate.getGaTracker().send(new
				HitBuilders.ScreenViewBuilder()
						.build());

	  	// Quantcast
	  	// Do not use Quantcast if it came from Amazon
	  	if(this.isAmazonDevice == false && this.fromAmazonStore == false){

	  		String[] labels ={"Stations." + getString(R.string.call_letters)};
	  		QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
	  	}

	}

	@Override
	public void onStop() {
		super.onStop();

		if(this.isAmazonDevice == false && this.fromAmazonStore == false) {
			QuantcastClient.activityStop();
		}
	}

}
