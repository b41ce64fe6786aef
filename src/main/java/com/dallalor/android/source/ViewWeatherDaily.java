/*
 * Shows per-location weather pages in a ViewPager, filled from weather rows kept by the shared
 * data source and refreshed from a JSON feed when they are old. onCreate reads the launching
 * intent's extras, sets up the ad view and makes sure at least one location exists. It then either
 * builds the pager at once, when the stored update timestamp is under ten minutes old, or starts a
 * chain: DownloadWeatherTask rewrites the currents, daily and hourly rows for every location,
 * DownloadWeatherAlertTask saves alert text into preferences, and only then does setupPager build
 * the adapter. The paused and setupPending flags defer that last step while the activity is in the
 * background, and onResume either restarts the whole chain or finishes the deferred setup.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewWeatherDaily extends BaseActivity {

    /**
     * Page count reported by the adapter. It starts at 1 and is replaced in setupPager by the
     * number of currents rows.
     */
    private int NUM_PAGES = 1;
	
	/**
	 * wnszNum holds the "adzone" extra, which is handed to AdViewHelper as the ad zone.
	 */
	String defaultZip, title, action, wnszNum;
	String container;
    private PublisherAdView adView;
    RelativeLayout adview;
    RelativeLayout mainContainer;
    LinearLayout subContainer;
    private Context context;
    int locationCount = 1;
    /**
     * True between onPause and onResume. Both background tasks read it to skip downloads or put
     * off pager setup.
     */
    boolean paused = false;
    /**
     * Set in onPause so that onResume runs its refresh check only after a real return from the
     * background, and not on the first resume that follows onCreate.
     */
    boolean sentToBg = false;
    /**
     * Set when a task finishes while paused; onResume then reruns the alert task, whose completion
     * builds the pager.
     */
    boolean setupPending = false;
    boolean editLocationsSelected = false;
    /**
     * This flag and fromAmazonStore gate the Quantcast start and stop calls in onStart and onStop.
     */
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    
    
    // Custom Table Defintion
    List<WXCurrents> currents;
    /**
     * Nested lists exactly as the data source returns them; each page fragment receives all three
     * collections plus its own page index.
     */
    List<List<WXDaily>> daily;
    List<List<WXHourly>> hourly;
    /**
     * Saved locations, or a single placeholder when none are saved. Index 0 supplies the tracker
     * zip and the download argument, and page positions index it for analytics.
     */
    List<Locations> locations;
    
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates this screen's layout into the frameLayout container inherited from BaseActivity
        // rather than replacing the whole content view.
        getLayoutInflater().inflate(R.layout.view_weather_currents, frameLayout);
		context = this;

		mainContainer = (RelativeLayout)findViewById(R.id.main_container);
		subContainer = (LinearLayout)findViewById(R.id.sub_container);
        
		// Amazon issue
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon"); 
		// The installer package name is null for apps not installed through a store, hence the
		// null check on the next line.
		final String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		// True only when the installing package equals the Amazon app store package, ignoring
		// case.
		fromAmazonStore = ((installerPackageName != null) && installerPackageName.equalsIgnoreCase("com.amazon.venezia")) ? true : false; 
        

        // Get bundle values from parent view
		Bundle extras = getIntent().getExtras();
		// Title, action, ad zone, container and zip are read from the extras without defaults;
		// only trackerString gets a default of an empty string.
		title = extras.getString("title");
		action = extras.getString("action");
		wnszNum = extras.getString("adzone");
        container = extras.getString("container");
    	setContainer(container);

        String trackerString = extras.getString("trackerString", "");
        // This field is shadowed by the local defaultZip declared inside the empty-locations
        // branch below, so that branch never changes the field.
        defaultZip = extras.getString("zip");

	    // Get Shared settings
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		adview = (RelativeLayout)findViewById(R.id.adview);
		AdViewHelper adhelper = new AdViewHelper();
	    // The returned ad view is kept so that onPause, onResume and onDestroy can pause, resume
	    // and destroy it.
	    adView = adhelper.setupAdView(adview, wnszNum, this, this, false);

 		// Check to see if we have any locations saved, if not
    	// create an object to hold the default zipcode
    	locations = MainAppDelegate.getDataSource().getAllLocations();
    	// With no saved locations, a placeholder with place ID "0", name "Default" and the
    	// default_zip_code preference (empty if unset) is added. This keeps every later
    	// locations.get(0) valid.
    	if (locations.size() < 1) {
    		String defaultZip = sharedPrefs.getString("default_zip_code", "");
    		Locations loc = new Locations();
    		loc.setPlaceID("0");
    		loc.setName("Default");
    		loc.setZip(defaultZip);
    		loc.setIsGPS("false");
    		locations.add(loc);
    	}

        // Perform any desired GA tracking
		if (!trackerString.equals("")){
		    // Example: trackerString "weather", title "Daily" and zip "12345" give "weather/Daily
		    // (12345)". With no tracker extra, the container name takes the prefix position
		    // instead.
		    trackerString = trackerString + "/" + title + " (" + locations.get(0).getZip() + ")";
            MainAppDelegate.getGaTracker().setScreenName(trackerString);

		} else {
		    trackerString = container + "/" + title + " (" + locations.get(0).getZip() + ")";
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
        // Logs the final screen name at error level under the tag "HERE".
        Log.e("HERE", trackerString);
    	
    	
        
        // Check app for update
        long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
        // 600000 ms is ten minutes. The default timestamp of 0 always fails this test, so a first
        // run downloads. Example: stored 1,000,000 and now 1,400,000 gives 400,000 < 600,000, so
        // cached rows are used. Math.abs also accepts timestamps up to ten minutes in the future.
        if ((Math.abs(lastUpdatedTS - System.currentTimeMillis())) < 600000 ) {

            // We have data from a previous download, proceed to setup the view
        	setupPager();

        } else {
        	
        	// We need to download all the weather data
        	DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
        	// Only the first zip is passed, but doInBackground ignores its argument and walks its
        	// own copy of all locations.
        	mWeatherTask.execute(locations.get(0).getZip());

        }


    }
    
    
    /**
     * Builds the pager from whatever rows the data source holds now. It touches views, so its
     * callers, onCreate and the alert task's onPostExecute, both run it on the main thread.
     */
    private void setupPager() {
    	currents = MainAppDelegate.getDataSource().getWXCurrents();
    	daily = MainAppDelegate.getDataSource().getWxDaily();
    	hourly = MainAppDelegate.getDataSource().getWxHourly();
    	setupPending = false;
    	locationCount = 0;
    	// One page per currents row; with no rows the pager shows no pages.
    	NUM_PAGES = currents.size();
    	
    	// Hide loading container
    	RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		loadingView.setVisibility(View.GONE);
	    
        // Instantiate a ViewPager and a PagerAdapter.
	    ViewPager mPager = (ViewPager) findViewById(R.id.pager);
	    subContainer.setVisibility(View.VISIBLE);
	    PagerAdapter mPagerAdapter = new WxDailyPagerAdapter(getSupportFragmentManager());
	    mPager.setCurrentItem(0);
	    mPager.setAdapter(mPagerAdapter);

        // setupPager runs again after every refresh or resume. Clearing first stops listeners from
        // stacking up, each of which would send its own analytics hit per page change.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(final int position) {
            	// Google Analytics 
            	if (locations.size() > position) {
                    MainAppDelegate.getGaTracker().setScreenName(container + "/" + title + " (" + locations.get(position).getZip() + ")");
                    MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
            	}
            }
        });


    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.currents, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items leave this true; any other item is decided by the superclass.
		boolean consumed = true;
		SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);

		switch (item.getItemId()) {
			// Refresh shows the loading view, empties all three weather tables, reloads locations
			// with the same default fallback as onCreate, then starts the download chain. The old
			// pager stays until setupPager runs again.
			case R.id.menu_refresh:
				
				RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
				loadingView.setVisibility(View.VISIBLE);
		    	
				// Remove all saved locations
				locations.clear();

				// Delete all saved weather data
				MainAppDelegate.getDataSource().deleteAllWeather();
				// The tables are wiped before the new download, so if the download fails or is
				// skipped while paused, the next pager build has no rows to show.
				MainAppDelegate.getDataSource().deleteAllWeatherDaily();
				MainAppDelegate.getDataSource().deleteAllWeatherHourly();

				// Replacing with a default zip code
		    	locations = MainAppDelegate.getDataSource().getAllLocations();
		    	if (locations.size() < 1) {
		    		
		    		String defaultZip = sharedPrefs.getString("default_zip_code", "");
		    		Locations loc = new Locations();
		    		loc.setPlaceID("0");
		    		loc.setName("Default");
		    		loc.setZip(defaultZip);
		    		loc.setIsGPS("false");
		    		locations.add(loc);
		    		
		    	}
		    	
		    	// Download data
            	DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
            	mWeatherTask.execute(locations.get(0).getZip());

				break;
			case R.id.menu_change_location:
				// Marks that the location editor was opened from this screen.
				editLocationsSelected = true;
				Intent intent = new Intent(context, ViewEditLocations.class);
	            intent.putExtra("container", container);
            	startActivity(intent);
				break;
			case R.id.menu_settings:
			{
				Intent i = new Intent(this,SettingsActivity.class);
		        // Opens settings for a result with request code 1.
		        startActivityForResult(i, 1);
			}
			break;  
			default:
				consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	
    
    /**
     * Uses a two-minute threshold (120000 ms), stricter than the ten-minute check in onCreate.
     * Example: last update three minutes ago gives 180000 > 120000, so true.
     */
    public boolean doesApplicationNeedRefreshed() {
    	
        boolean isRefreshNeeded = false;
        
        // Check app for update
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
        if (((Math.abs(lastUpdatedTS - System.currentTimeMillis())) > 120000)) {
            isRefreshNeeded = true;
        }
        
        return isRefreshNeeded;
    }


    @Override
    protected void onPause() {
		// The ad is paused before the superclass call; onResume resumes it after its own
		// superclass call.
		adView.pause();
		paused = true;
		sentToBg = true;
	    super.onPause();
    }
    

    @Override
    protected void onResume() {

		// Check to see if the activity was brought back from the background
    	super.onResume();
		adView.resume();
	    paused = false;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

    	// Runs only when returning after an onPause, not on the resume that follows onCreate.
    	if (sentToBg) {

            sentToBg = false;

            if (doesApplicationNeedRefreshed()) {


                // Reset the wx entry for the timestamp
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Zeroing the timestamp makes any freshness check treat the data as stale until a
                // download succeeds and writes a new time. The news path and timestamp preferences
                // are reset along with it.
                editor.putLong("wx_updated_timestamp", 0);
                editor.putString("news_updated_path", "/");
                editor.putLong("news_updated_timestamp", 0);
                editor.apply();

                // Show loading container
                RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
                loadingView.setVisibility(View.VISIBLE);

                // Remove all saved locations
                locations.clear();
                // The running download task is unaffected because it iterates its own copy made in
                // onPreExecute.
                locations = null;

                // Get all locations again
                locations = MainAppDelegate.getDataSource().getAllLocations();
                if (locations.size() < 1) {

                    String defaultZip = sharedPrefs.getString("default_zip_code", "");
                    Locations loc = new Locations();
                    loc.setPlaceID("0");
                    loc.setName("Default");
                    loc.setZip(defaultZip);
                    loc.setIsGPS("false");
                    locations.add(loc);

                }

                // Download data
                DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
                // Starts the full chain again; its completion builds a new pager through the alert
                // task.
                mWeatherTask.execute(locations.get(0).getZip());

            } else if (setupPending) {
                setupPending = false;
                DownloadWeatherAlertTask mAlertTask = new DownloadWeatherAlertTask();
                mAlertTask.execute();
            }
        }


    	
    }


    @Override
    public void onDestroy() {
		// Child views are removed from the ad view before it is destroyed.
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();  	
    }


    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view using whichever screen name was last set, in onCreate or by page
        // selection.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Quantcast measurement is skipped on Amazon devices and Amazon store installs
        if (!isAmazonDevice && !fromAmazonStore) {
            // The label is "Stations." followed by the call_letters string resource.
            String[] labels = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            // Uses the same condition as onStart, so activityStop is called only where
            // activityStart was.
            QuantcastClient.activityStop();
        }
    }
    
    
    
    
	/**
	 * A {@link android.support.v4.app.FragmentStatePagerAdapter} that returns a 
	 * single fragment for each downloaded weather location.
	 */
	public class WxDailyPagerAdapter extends FragmentStatePagerAdapter {


		public WxDailyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Reads the saved alert text each time a page is created, so pages built after the alert
		 * task finishes get its latest value. The shared lists are passed along with index i.
		 */
		@Override
		public Fragment getItem(int i) {

			// Grab the saved weather alert text
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherDaily.this);
	        String weatherAlertText = sharedPrefs.getString("weather_alert", "");
	        return WeatherDailyPageFragment.create(i, currents, daily, hourly, context, container, title, weatherAlertText);

		}
		
		@Override
		public int getCount() {
			// Reads the field directly, so the count follows the value setupPager assigned.
			return NUM_PAGES;
		}
	}
	
	
    
    /**
     * Thread to download content from server
    */
    @SuppressWarnings("deprecation")
	public class DownloadWeatherTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Snapshot of the activity's locations that the background loop iterates.
         */
        private List<Locations> taskLocations;

        @Override    
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is made on the main thread before work starts, so a later clear or
            // reassignment of locations by refresh or resume cannot change the list during
            // iteration.
            taskLocations = new ArrayList<Locations>(locations);
        }
 
        // Downloads and stores the weather data for every saved location
        @Override
		protected Boolean doInBackground(String... zip) {

        	// Each location is fetched and stored independently; a failure in one does not stop
        	// the others.
        	for (int wxCount = 0; wxCount < taskLocations.size(); wxCount++) {
        		
        		String zipcode = taskLocations.get(wxCount).getZip();
        		JSONParser jParser = new JSONParser();
                // paused is checked per location, so pausing mid-loop skips the remaining
                // locations while the task still returns true.
                if (!paused && MainAppDelegate.getDataSource() != null) {
                	JSONObject jObject;
                	
                	try {
		    			
		    			// Grab server shared preference
		    	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherDaily.this);
		                // The feed URL is this preference's base plus the php path and the zip
		                // query parameter, falling back to the example default when unset.
		                String wxServer = sharedPrefs.getString("weather_server", "http://feed.example/");
		                
		                jObject = jParser.parseJSON(wxServer + "wsi_data_feed_json.php?zip=" + zipcode);
		    			
		    			// When parseJSON returns null, nothing is deleted, so that location keeps
		    			// its older rows.
		    			if (jObject != null) {
		    				
		    				// Delete saved weather data for this zip code
		    				MainAppDelegate.getDataSource().deleteWeather(zipcode);
		    				MainAppDelegate.getDataSource().deleteWeatherDaily(zipcode);
		    				MainAppDelegate.getDataSource().deleteWeatherHourly(zipcode);
		    				
		    				JSONObject wxObj;
		    				JSONArray uWxArray;
		    				
		    				wxObj = jObject.getJSONObject("weather");
		    				uWxArray = wxObj.getJSONArray("currents");
		    				// Each element of "currents" becomes one currents row; getString
		    				// throws JSONException if any listed key is missing.
		    				for(int i = 0; i < uWxArray.length(); i ++) {
		    					
		    				JSONObject uWxObj = uWxArray.getJSONObject(i);
		    					MainAppDelegate.getDataSource().createWeatherCurrents(	zipcode,
		    																uWxObj.getString("updated") , 
		    																uWxObj.getString("location") , 
		    																uWxObj.getString("temperature") , 
		    																uWxObj.getString("temperature_c") , 
		    																uWxObj.getString("dewpoint") , 
		    																uWxObj.getString("dewpoint_c") , 
		    																uWxObj.getString("rh") , 
		    																uWxObj.getString("wind_dir") , 
		    																uWxObj.getString("wind_speed") , 
		    																uWxObj.getString("wind_deg") , 
		    																uWxObj.getString("wind_gusts") , 
		    																uWxObj.getString("pressure") , 
		    																uWxObj.getString("weather") , 
		    																uWxObj.getString("sky") , 
		    																uWxObj.getString("icon_code") , 
		    																uWxObj.getString("ceiling") , 
		    																uWxObj.getString("visibility") , 
		    																uWxObj.getString("heat_index") , 
		    																uWxObj.getString("heat_index_c") , 
		    																uWxObj.getString("wind_chill") , 
		    																uWxObj.getString("wind_chill_c") , 
		    																uWxObj.getString("feels_like") , 
		    																uWxObj.getString("feels_like_c") , 
		    																uWxObj.getString("snow_depth") , 
		    																uWxObj.getString("six_hour_max") , 
		    																uWxObj.getString("twenty_four_hour_max") , 
		    																uWxObj.getString("six_hour_min") , 
		    																uWxObj.getString("twenty_four_hour_min") , 
		    																uWxObj.getString("six_hour_precip") , 
		    																uWxObj.getString("twenty_four_hour_precip") , 
		    																uWxObj.getString("temp_trend")
		    					);
		    			
		    				}
		    				
		    				uWxArray = wxObj.getJSONArray("forecast_daily");
		    				// Each "forecast_daily" element holds its own "forecast" array, and
		    				// every object in that inner array becomes one daily row for this zip.
		    				for(int i = 0; i < uWxArray.length(); i ++) {
		
			    				JSONObject uWxObj = uWxArray.getJSONObject(i);
			    				JSONArray sDailyArray = uWxObj.getJSONArray("forecast");
			    				for (int x = 0; x < sDailyArray.length(); x++) {
	
				    				JSONObject sDailyObj = sDailyArray.getJSONObject(x);
				    				MainAppDelegate.getDataSource().createWeatherDaily(	zipcode,
				    																sDailyObj.getString("day_name") , 
				    																sDailyObj.getString("temp_high") , 
				    																sDailyObj.getString("temp_high_c") , 
				    																sDailyObj.getString("temp_low") , 
				    																sDailyObj.getString("temp_low_c") , 
				    																sDailyObj.getString("short_phrase") , 
				    																sDailyObj.getString("phrase_day") , 
				    																sDailyObj.getString("phrase_night") , 
				    																sDailyObj.getString("icon_code") , 
				    																sDailyObj.getString("sky_code") , 
				    																sDailyObj.getString("sky_text") , 
				    																sDailyObj.getString("precip_chance") , 
				    																sDailyObj.getString("snow_chance") , 
				    																sDailyObj.getString("rh") , 
				    																sDailyObj.getString("wind_speed_mph") , 
				    																sDailyObj.getString("wind_speed_km") , 
				    																sDailyObj.getString("wind_speed_kn") , 
				    																sDailyObj.getString("wind_deg") , 
				    																sDailyObj.getString("wind_dir") , 
				    																sDailyObj.getString("cloud_coverage") , 
				    																sDailyObj.getString("uv_index") , 
				    																sDailyObj.getString("uv_description") , 
				    																sDailyObj.getString("uv_warn") , 
				    																sDailyObj.getString("sunrise") , 
				    																sDailyObj.getString("sunset") , 
				    																sDailyObj.getString("moonrise") , 
				    																sDailyObj.getString("moonset") , 
				    																sDailyObj.getString("moon_phase") , 
				    																sDailyObj.getString("moon_phase_text") , 
				    																sDailyObj.getString("sky_code_day") , 
				    																sDailyObj.getString("sky_code_night") , 
				    																sDailyObj.getString("precip_chance_day") , 
				    																sDailyObj.getString("precip_chance_night") , 
				    																sDailyObj.getString("icon_code_day") , 
				    																sDailyObj.getString("icon_code_night") , 
				    																sDailyObj.getString("sky_text_day") , 
				    																sDailyObj.getString("sky_text_night") , 
				    																sDailyObj.getString("rh_night") , 
				    																sDailyObj.getString("wind_speed_mph_night") , 
				    																sDailyObj.getString("wind_speed_km_night") , 
				    																sDailyObj.getString("wind_speed_kn_night") , 
				    																sDailyObj.getString("wind_deg_night") , 
				    																sDailyObj.getString("wind_dir_night") , 
				    																sDailyObj.getString("phrase_day_c") , 
				    																sDailyObj.getString("phrase_night_c") , 
				    																sDailyObj.getString("snow_amount_in") , 
				    																sDailyObj.getString("snow_amount_cm")
				    					);
			    				
			    				}
			    			
		    				}
		    				
		    				uWxArray = wxObj.getJSONArray("forecast_hourly");
		    				// Same two-level shape as the daily block: each "forecast_hourly"
		    				// element's "forecast" array supplies the hourly rows.
		    				for(int i = 0; i < uWxArray.length(); i ++) {
	
				    				JSONObject uWxObj = uWxArray.getJSONObject(i);				    				
				    				JSONArray sHourlyArray = uWxObj.getJSONArray("forecast");
				    				for (int y = 0; y < sHourlyArray.length(); y++) {
	
						    				JSONObject sHourlyObj = sHourlyArray.getJSONObject(y);
						    				MainAppDelegate.getDataSource().createWeatherHourly(	zipcode,
						    																	sHourlyObj.getString("valid_date_utc") , 
						    																	sHourlyObj.getString("valid_date_local") , 
						    																	sHourlyObj.getString("temp") , 
						    																	sHourlyObj.getString("temp_c") , 
						    																	sHourlyObj.getString("sky_code") , 
						    																	sHourlyObj.getString("sky_code_ext") , 
						    																	sHourlyObj.getString("icon_code") , 
						    																	sHourlyObj.getString("sky_long") , 
						    																	sHourlyObj.getString("sky_medium") , 
						    																	sHourlyObj.getString("sky_short") , 
						    																	sHourlyObj.getString("precip_chance") , 
						    																	sHourlyObj.getString("snow_chance") , 
						    																	sHourlyObj.getString("rh") , 
						    																	sHourlyObj.getString("wind_speed_mph") , 
						    																	sHourlyObj.getString("wind_speed_km") , 
						    																	sHourlyObj.getString("wind_speed_kn") , 
						    																	sHourlyObj.getString("wind_deg") , 
						    																	sHourlyObj.getString("wind_dir") , 
						    																	sHourlyObj.getString("heat_index") , 
						    																	sHourlyObj.getString("heat_index_c") , 
						    																	sHourlyObj.getString("wind_chill") , 
						    																	sHourlyObj.getString("wind_chill_c") , 
						    																	sHourlyObj.getString("visibility_mi") , 
						    																	sHourlyObj.getString("visibility_km") , 
						    																	sHourlyObj.getString("cloud_coverage") , 
						    																	sHourlyObj.getString("dewpoint") , 
						    																	sHourlyObj.getString("dewpoint_c") , 
						    																	sHourlyObj.getString("uv_index") , 
						    																	sHourlyObj.getString("uv_description") , 
						    																	sHourlyObj.getString("uv_warn") 
						    					);
						    				
				    				}
				    			
		    				}
		    				
		    				// Reset the new last updated time stamp
							SharedPreferences.Editor editor = sharedPrefs.edit();
							// Written after each successful location, so the stored time reflects
							// the most recent success even if a later location fails.
							editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
							editor.apply();
		    	
		    			}
                       
                	} catch (JSONException e) {
                		// JSON errors are only logged; the loop moves on to the next location.
                		e.printStackTrace();
                    } 
                }
            }
			// The result is always true and onPostExecute does not use it, so download failures do
			// not change what happens next.
			return true;
			
		}
        
        
        /**
         * Done; starts the weather alert download unless paused
         */
        @Override
 		protected void onPostExecute(Boolean done) {
        	super.onPostExecute(done);

            // If paused, the alert download is put off; onResume picks it up through setupPending
            // when no full refresh is needed.
            if (!paused) {
                DownloadWeatherAlertTask mWeatherTask = new DownloadWeatherAlertTask();
                mWeatherTask.execute();
            } else {
                setupPending = true;
            }

        }
        
    }
	
	
	
    /**
     * Thread to download content from server
    */
    public class DownloadWeatherAlertTask extends AsyncTask<Void, Void, Boolean> {

        @Override    
        protected void onPreExecute() {
        }

        // Downloads the severe weather alert text
        @Override
		protected Boolean doInBackground(Void... Voids) {
        	// This task always writes the weather_alert preference, either the downloaded body or
        	// an empty string.
        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherDaily.this);

			String weatherAlertText = "";
	        try {
	        	
                HttpClient httpclient = new DefaultHttpClient();
                String domain = sharedPrefs.getString("domain", "");
                // nextInt(999) gives 0 to 998, which is added as the "abc" query parameter.
                int randomNum = new Random().nextInt(999);
                HttpGet httpget = new HttpGet("http://" + domain + "/templates/appSevereWeatherAlert?abc=" + randomNum);
                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                try {
                    // BasicResponseHandler returns the body for 2xx responses and throws
                    // ClientProtocolException for others. That lands in the catch below and leaves
                    // the text empty.
                    weatherAlertText = httpclient.execute(httpget, responseHandler);
                } finally {
                    // The connection manager is shut down in finally, whether the request succeeds
                    // or throws.
                    httpclient.getConnectionManager().shutdown();
                }

	        } catch (ClientProtocolException e) {
	               e.printStackTrace();
	        } catch (IOException e) {
	               e.printStackTrace();
	        }
	        
	        
	        SharedPreferences.Editor editor = sharedPrefs.edit();
	        
	    	// Save the new entry
	    	if (weatherAlertText.length() > 5) {
	    		editor.putString("weather_alert", weatherAlertText);
	    	} else {
	    		editor.putString("weather_alert", "");
	    	}
	
			// Save the weather alert
			editor.apply();
	        
			return true;
			
		}
        
        
        /**
         * Done; sets up the pager unless paused
         */
        @Override
 		protected void onPostExecute(Boolean done) {

        	// A finished chain builds the pager immediately; while paused it is flagged for
        	// onResume instead.
        	if (!paused) {
        		setupPager();
        	} else {
        		setupPending = true;
        	}
        	
        }
        
    }
	
}
