/*
 * Shows current, daily and hourly weather as swipeable pages, one page per cached
 * current-conditions row, for the user's saved locations. onCreate either builds the pager
 * straight from the local database, when the last download is under two minutes old, or starts
 * DownloadWeatherTask, which fetches a JSON feed for each location and rewrites that location's
 * cached rows. That task chains into DownloadWeatherAlertTask, which stores an alert string in
 * shared preferences, and that task's completion calls setupPager, which reads the database back
 * and attaches WxCurrentsPagerAdapter. The paused, sentToBg and pagerPending flags let the
 * lifecycle callbacks defer this chain while the activity is in the background and replay or
 * restart it on return.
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

public class ViewWeatherCurrents extends BaseActivity{
	/**
	 * Page count reported by the adapter; it stays 1 until setupPager sets it to the number of
	 * cached current-conditions rows.
	 */
	private int NUM_PAGES = 1;
    
    private Context context;
    RelativeLayout mainContainer;
    LinearLayout subContainer;
    
    private PublisherAdView adView;
    RelativeLayout adview;
    
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    
	/**
	 * Filled only by setupPager from the database and passed as they are to every page fragment
	 * the adapter builds.
	 */
	List<WXCurrents> currents;
    List<List<WXDaily>> daily;
    List<List<WXHourly>> hourly;
    /**
     * Saved locations; each place that loads them adds one default entry when the database returns
     * none, so the later reads of index 0 find an entry.
     */
    List<Locations> locations;
    int locationCount=1;
    
    String wnszNum;
    String action;
    String title;
    String container;
    String defaultZip;
    
    /**
     * paused is true between onPause and onResume and makes the download tasks skip work; sentToBg
     * records that onPause ran, so onResume checks staleness only on return from the background;
     * pagerPending records a chain step skipped while paused.
     */
    boolean paused = false;
    boolean sentToBg = false;
    boolean editLocationsSelected = false;
    boolean pagerPending = false;
    
    private String trackerString = "";
    
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_weather_currents, frameLayout);
        context = this;
        mainContainer = (RelativeLayout)findViewById(R.id.main_container);
        subContainer = (LinearLayout)findViewById(R.id.sub_container);
        
        // Both flags gate the measurement client in onStart and onStop; a null installer package
        // name counts as not coming from that store.
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String mStore = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = mStore == null ? false : mStore.equalsIgnoreCase("com.amazon.venezia");
        
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        action = extras.getString("action");
        wnszNum = extras.getString("adzone");
        container = extras.getString("container");
        setContainer(container);
        // The empty default sends the tracker code below into its else branch, which uses
        // container as the path prefix.
        trackerString = extras.getString("trackerString","");
        this.defaultZip = extras.getString("zip");

        setContainer(container);
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        adview = (RelativeLayout)findViewById(R.id.adview);
        AdViewHelper adhelper = new AdViewHelper();
        adView = adhelper.setupAdView(adview,wnszNum,this,this,false);
        locations = MainAppDelegate.getDataSource().getAllLocations();
        //--Default to a location if there is no entry in db
        if(locations.size()<1){
        	// The zip comes from settings and is empty if none was saved; placeID "0" and name
        	// "Default" mark an entry that is built in memory and not read from the database.
        	String defaultZip = sharedPrefs.getString("default_zip_code","");
        	Locations loc = new Locations();
        	loc.setPlaceID("0");
        	loc.setName("Default");
        	loc.setZip(defaultZip);
        	loc.setIsGPS("false");
        	locations.add(loc);
        }

    	//--Get Analytics Tracker
    	if(!trackerString.equals("")){
    		// Example: trackerString "news", title "Weather" and zip "12345" give "news/Weather
    		// (12345)"; with an empty trackerString the prefix is container instead.
    		trackerString = trackerString+"/"+title+" ("+locations.get(0).getZip()+")";
    		MainAppDelegate.getGaTracker().setScreenName(trackerString);
    	}else{
    		trackerString = container+"/"+title+" ("+locations.get(0).getZip()+")";
    		MainAppDelegate.getGaTracker().setScreenName(trackerString);
    	}
        Log.e("HERE", trackerString);
        long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp",0L);
        long timeStamp = System.currentTimeMillis();
        // Math.abs also treats a stored time in the future as recent. Example: an update 90 s ago
        // gives 90000 < 120000, so the cached rows are shown; the default 0L gives the full epoch
        // time in milliseconds, so a download always runs on first use.
        if(Math.abs(lastUpdatedTS-timeStamp)<120000){
        	setupPager();
        }else{
        	DownloadWeatherTask mWeatherTask;
        	mWeatherTask = new DownloadWeatherTask();
        	mWeatherTask.execute(locations.get(0).getZip());
        }
        
        // Clears the stored default action and id on every create, after the pager or the download
        // has been started.
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("pref_default_action","");
        editor.putString("pref_default_id","");
        editor.apply();
	}
	
	/**
	 * Reloads all three weather lists from the database, hides the loading view and attaches a new
	 * adapter; it must run after the data is stored, because NUM_PAGES and the fragments are taken
	 * from these lists.
	 */
	private void setupPager(){
		currents = MainAppDelegate.getDataSource().getWXCurrents();
        daily = MainAppDelegate.getDataSource().getWxDaily();
        hourly = MainAppDelegate.getDataSource().getWxHourly();
        locationCount=0;
        NUM_PAGES = currents.size();

        RelativeLayout mProgress = (RelativeLayout)findViewById(R.id.loadingView);
        mProgress.setVisibility(View.GONE);
        ViewPager mPager = (ViewPager)findViewById(R.id.pager);
        
        subContainer.setVisibility(View.VISIBLE);
       
        PagerAdapter mPagerAdapter = new WxCurrentsPagerAdapter(getSupportFragmentManager());
        mPager.setCurrentItem(0);
        mPager.setAdapter(mPagerAdapter);
        // Clearing first keeps repeated setupPager calls from stacking listeners, so each page
        // change sends exactly one screen view.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	public void onPageScrolled(int i, float f, int k){
        		//Do nothing
        	}
        	public void onPageScrollStateChanged(int state){
        		//Do nothing
        	}
        	public void onPageSelected(int i){
        		// Pages follow the cached current rows, not the locations list, so this guard
        		// skips tracking when a page index has no matching location.
        		if(locations.size()>i)
        		{
        			//--Get Analytics Tracker
    				MainAppDelegate.getGaTracker().setScreenName(container+"/"+title+" ("+locations.get(i).getZip()+")");
    				MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        		}
        	}
        });
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.currents, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		switch (item.getItemId())
		{

			// A manual refresh shows the loading view, drops every cached weather row, reloads the
			// locations and runs the same download chain as onCreate, which ends in setupPager.
			case R.id.menu_refresh:
		    	//--Get Weather for settings location or default zip code
		    	DownloadWeatherTask mWeatherTask;
		    	RelativeLayout mProgress = (RelativeLayout)findViewById(R.id.loadingView);
		    	mProgress.setVisibility(View.VISIBLE);
		    	// Deleting the cached weather before the download means the pager built afterwards
		    	// holds only rows that this run writes.
		    	locations.clear();
		    	MainAppDelegate.getDataSource().deleteAllWeather();
		    	MainAppDelegate.getDataSource().deleteAllWeatherDaily();
		    	MainAppDelegate.getDataSource().deleteAllWeatherHourly();
		    	locations = MainAppDelegate.getDataSource().getAllLocations();
		        //--Default to a location if there is no entry in db
		        if(locations.size()<1){
		        	String defaultZip = sharedPrefs.getString("default_zip_code","");
		        	Locations loc = new Locations();
		        	loc.setPlaceID("0");
		        	loc.setName("Default");
		        	loc.setZip(defaultZip);
		        	loc.setIsGPS("false");
		        	locations.add(loc);
		        }
		    	mWeatherTask = new DownloadWeatherTask();
		    	mWeatherTask.execute(locations.get(0).getZip());
				break;
				
			case R.id.menu_change_location:
				// Set when the location editor is opened; the editor gets container so it can
				// carry it on.
				editLocationsSelected = true;
				Intent intent = new Intent(context, ViewEditLocations.class);
        	    intent.putExtra("container", container);
        	    this.startActivity(intent);
				break;

			case R.id.menu_settings:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivityForResult(settingsIntent, 1);
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
    
    /**
     * Returns true only when the stored timestamp lies more than 120000 ms from now, the opposite
     * of the test onCreate uses before skipping the download.
     */
    public boolean doesApplicationNeedRefreshed(){
    	boolean result = false;

    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp",0L);
        long timeStamp = System.currentTimeMillis();
        result = Math.abs(lastUpdatedTS-timeStamp)>120000;

    	return result;
    }
    
    @Override
    protected void onPause() {
    	// paused is set before super.onPause, so a download still running skips its remaining
    	// locations.
    	adView.pause();
    	paused = true;
    	sentToBg = true;
    	super.onPause();
    
    }
    
	@Override
	protected void onResume() {
		super.onResume();
	    adView.resume();
	    paused = false;
	    // A chain step skipped while paused is replayed from the alert download, which ends by
	    // building the pager; the weather rows were already stored before the deferral.
	    if(pagerPending){
	    	pagerPending = false;
	    	new DownloadWeatherAlertTask().execute();
	    }
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

	    // sentToBg is false after onCreate, so this staleness check runs only when the activity
	    // comes back after an onPause.
	    if(sentToBg){
	    	sentToBg = false;
	    	
			if(doesApplicationNeedRefreshed()){
				
		    	SharedPreferences.Editor editor = sharedPrefs.edit();
		    	//Loose refresh
		    	editor.putLong("wx_updated_timestamp",0L);
		    	// Zeroing the timestamps makes any later check treat weather and news as expired
		    	// until a download stores a new time.
		    	editor.putString("news_updated_path","/");
		    	editor.putLong("news_updated_timestamp",0L);
		    	editor.apply();
		    	
	            RelativeLayout mProgress = (RelativeLayout)findViewById(R.id.loadingView);
		    	mProgress.setVisibility(View.VISIBLE);
		    	locations.clear();
		    	locations = null;
		    	locations = MainAppDelegate.getDataSource().getAllLocations();
		        //--Default to a location if there is no entry in db
		        if(locations.size()<1){
		        	String defaultZip = sharedPrefs.getString("default_zip_code","");
		        	Locations loc = new Locations();
		        	loc.setPlaceID("0");
		        	loc.setName("Default");
		        	loc.setZip(defaultZip);
		        	loc.setIsGPS("false");
		        	locations.add(loc);
		        }
		    	DownloadWeatherTask mWeatherTask;
		    	mWeatherTask = new DownloadWeatherTask();
		    	// Same reload, default fallback and download as in onCreate, so the chain again
		    	// ends in setupPager once the app is in the foreground.
		    	mWeatherTask.execute(locations.get(0).getZip());
			}
	    }
	}
	
	@Override
	public void onDestroy() {
		// Child views are removed before destroy, and both calls come before super.onDestroy.
		adView.removeAllViews();
        adView.destroy();
		super.onDestroy();
	}
	
	 /**
	  * State-keeping pager adapter that builds a fresh page fragment for each position from the
	  * shared lists; getCount reads NUM_PAGES, so setupPager sets it before creating the adapter.
	  */
	 public class WxCurrentsPagerAdapter extends FragmentStatePagerAdapter 
	 {
		 
	    public WxCurrentsPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    
	    @Override
	    public Fragment getItem(int position) {
	    	Fragment mFrag;
	    	String alert;
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherCurrents.this);
	    	// Read each time a page is created, so every page gets the alert text that
	    	// DownloadWeatherAlertTask last stored, or "" when there is none.
	    	alert = sharedPrefs.getString("weather_alert","");
	    	mFrag = WeatherCurrentsPageFragment.create(position, currents, daily, hourly, context, container, title,alert);
	        return mFrag;
	    }

	    @Override
	    public int getCount() {
	        return NUM_PAGES;
	    }
	 }
	    
	    
	 /**
	  * Second step of the chain: fetches the alert text from the configured domain, stores it in
	  * preferences and then builds the pager.
	  */
	 public class DownloadWeatherAlertTask extends AsyncTask<Void, Void, Boolean> {
		protected void onPreExecute(){
			//Do nothing
		}
		@Override
		protected Boolean doInBackground(Void...parms){
    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherCurrents.this);
			String weatherAlertText = "";
			// A new client is made for each run, and the finally block shuts its connection
			// manager down on both success and failure.
			HttpClient client = new DefaultHttpClient();
			try {
				String domain = sharedPrefs.getString("domain","");
				Random rn = new Random();
				// A value from 0 to 998 is added as a query parameter, so successive requests use
				// different URLs.
				int abc = rn.nextInt(999);
				HttpGet request = new HttpGet("http://" + domain + "/templates/appSevereWeatherAlert?abc="+abc);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				weatherAlertText = client.execute(request,responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
	    	SharedPreferences.Editor editor = sharedPrefs.edit();
	    	// A network failure leaves the text empty. Any response of five characters or fewer is
	    	// stored as "", for example a three-character body; a longer body is stored as it is
	    	// and reaches the pages through getItem.
	    	if(weatherAlertText.length()>5){
	    		editor.putString("weather_alert", weatherAlertText);
	    	}else{
	    		editor.putString("weather_alert", "");
	    	}
		    editor.apply();
			// Always returns true, so onPostExecute runs the same path whether or not the fetch
			// worked.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result){
            // setupPager also hides the loading view. While paused, pagerPending lets onResume run this step again.
            if(!paused){
				//Populate the Pagers
				setupPager();
			}else{
				pagerPending = true;
			}
		}
	}
	
	
	/**
	 * First step of the chain: for each saved location, downloads the weather feed for its zip and
	 * replaces that zip's cached current, daily and hourly rows.
	 */
	public class DownloadWeatherTask extends AsyncTask<String, Void, Boolean> {
		private List<Locations> taskLocations;
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is made on the UI thread before the background loop starts, so later
            // clearing or replacing of locations does not change the list being looped over.
            taskLocations = new ArrayList<Locations>(locations);
        }
		@Override
		protected Boolean doInBackground(String...parms){
			//Loop locations 
			for(int l=0; l<taskLocations.size(); l++){
				String zipcode = taskLocations.get(l).getZip();
    			JSONParser jParser = new JSONParser();

				// Checked for each location, so pausing mid-run skips the remaining locations
				// while onPostExecute still marks the chain as pending.
				if (!paused && MainAppDelegate.getDataSource() != null) {
					try {
				            
						SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherCurrents.this);
						String wxServer = sharedPrefs.getString("weather_server", "http://forecast-feed.example/");
						JSONObject jObject = jParser.parseJSON(wxServer + "wsi_data_feed_json.php?zip="+zipcode);
						if(jObject != null)
						{
							// Delete the weather cached in our database for this zip code
							MainAppDelegate.getDataSource().deleteWeather(zipcode);
							MainAppDelegate.getDataSource().deleteWeatherDaily(zipcode);
							MainAppDelegate.getDataSource().deleteWeatherHourly(zipcode);
							
							// Each required key is read with getJSONObject, getJSONArray or
							// getString, which throw JSONException when the key is absent; the
							// catch below then ends work on this zip.
							JSONObject wxObj = jObject.getJSONObject("weather");
		
							/*** Current Conditions ***/
							JSONArray currentsArray = wxObj.getJSONArray("currents");
							// One current-conditions row is inserted per array entry; the pager
							// shows one page per row stored across all locations.
							for (int i = 0; i < currentsArray.length(); i++) {
								JSONObject currentObject = currentsArray.getJSONObject(i); 
							
								MainAppDelegate.getDataSource().createWeatherCurrents
								(
										zipcode,
			        					currentObject.getString("updated"), 
			        					currentObject.getString("location"), 
			        					currentObject.getString("temperature"),
			        					currentObject.getString("temperature_c"),
			        					currentObject.getString("dewpoint"), 
			        					currentObject.getString("dewpoint_c"), 
			        					currentObject.getString("rh"), 
			        					currentObject.getString("wind_dir"), 
			        					currentObject.getString("wind_speed"), 
			        					currentObject.getString("wind_deg"), 
			        					currentObject.getString("wind_gusts"),
			        					currentObject.getString("pressure"), 
			        					currentObject.getString("weather"), 
			        					currentObject.getString("sky"), 
			        					currentObject.getString("icon_code"), 
			        					currentObject.getString("ceiling"),
			        					currentObject.getString("visibility"),
			        					currentObject.getString("heat_index"), 
			        					currentObject.getString("heat_index_c"), 
			        					currentObject.getString("wind_chill"), 
			        					currentObject.getString("wind_chill_c"), 
			        					currentObject.getString("feels_like"), 
			        					currentObject.getString("feels_like_c"), 
			        					currentObject.getString("snow_depth"), 
			        					currentObject.getString("six_hour_max"), 
			        					currentObject.getString("twenty_four_hour_max"),
			        					currentObject.getString("six_hour_min"), 
			        					currentObject.getString("twenty_four_hour_min"), 
			        					currentObject.getString("six_hour_precip"), 
			        					currentObject.getString("twenty_four_hour_precip"), 
										currentObject.getString("temp_trend")
								);
							}
							
							
							
							
							/*** Daily Forecast ***/
							JSONArray dailyArray = wxObj.getJSONArray("forecast_daily");
							// Each daily entry holds its own "forecast" array, and every inner
							// element becomes one daily row for this zip.
							for (int d = 0; d < dailyArray.length(); d++) {
								JSONObject dailyObj = dailyArray.getJSONObject(d);

								JSONArray sDailyArray = dailyObj.getJSONArray("forecast");
								for (int sd = 0; sd < sDailyArray.length(); sd++) {
									JSONObject sDailyObj = sDailyArray.getJSONObject(sd); 
	
									MainAppDelegate.getDataSource().createWeatherDaily
									(
											zipcode,
				        					sDailyObj.getString("day_name"), 
				        					sDailyObj.getString("temp_high"),
				        					sDailyObj.getString("temp_high_c"),
				        					sDailyObj.getString("temp_low"), 
				        					sDailyObj.getString("temp_low_c"), 
				        					sDailyObj.getString("short_phrase"), 
				        					sDailyObj.getString("phrase_day"), 
				        					sDailyObj.getString("phrase_night"), 
				        					sDailyObj.getString("icon_code"), 
				        					sDailyObj.getString("sky_code"),
				        					sDailyObj.getString("sky_text"),
				        					sDailyObj.getString("precip_chance"), 
				        					sDailyObj.getString("snow_chance"), 
				        					sDailyObj.getString("rh"), 
				        					sDailyObj.getString("wind_speed_mph"), 
				        					sDailyObj.getString("wind_speed_km"), 
				        					sDailyObj.getString("wind_speed_kn"), 
				        					sDailyObj.getString("wind_deg"), 
				        					sDailyObj.getString("wind_dir"), 
				        					sDailyObj.getString("cloud_coverage"), 
				        					sDailyObj.getString("uv_index"), 
				        					sDailyObj.getString("uv_description"), 
				        					sDailyObj.getString("uv_warn"),
				        					sDailyObj.getString("sunrise"),
				        					sDailyObj.getString("sunset"),
				        					sDailyObj.getString("moonrise"),
				        					sDailyObj.getString("moonset"),
				        					sDailyObj.getString("moon_phase"),
				        					sDailyObj.getString("moon_phase_text"),
				        					sDailyObj.getString("sky_code_day"),
				        					sDailyObj.getString("sky_code_night"),
				        					sDailyObj.getString("precip_chance_day"),
				        					sDailyObj.getString("precip_chance_night"),
				        					sDailyObj.getString("icon_code_day"),
				        					sDailyObj.getString("icon_code_night"),
				        					sDailyObj.getString("sky_text_day"),
				        					sDailyObj.getString("sky_text_night"),
				        					sDailyObj.getString("rh_night"),
				        					sDailyObj.getString("wind_speed_mph_night"),
				        					sDailyObj.getString("wind_speed_km_night"),
				        					sDailyObj.getString("wind_speed_kn_night"),
				        					sDailyObj.getString("wind_deg_night"),
				        					sDailyObj.getString("wind_dir_night"),
				        					sDailyObj.getString("phrase_day_c"),
				        					sDailyObj.getString("phrase_night_c"),
				        					sDailyObj.getString("snow_amount_in"),
				        					sDailyObj.getString("snow_amount_cm")
									);
								}
							}
							
							
							
							
							/*** Hourly Forecast ***/
							JSONArray hourlyArray = wxObj.getJSONArray("forecast_hourly");
							// Same nesting as the daily data: each inner "forecast" element
							// becomes one hourly row.
							for (int h = 0; h < hourlyArray.length(); h++) {
								JSONObject hourlyObj = hourlyArray.getJSONObject(h);

								JSONArray sHourlyArray = hourlyObj.getJSONArray("forecast");
								for (int sh = 0; sh < sHourlyArray.length(); sh++) {
									JSONObject sHourlyObj = sHourlyArray.getJSONObject(sh); 
	
									MainAppDelegate.getDataSource().createWeatherHourly
									(												
											zipcode,
				        					sHourlyObj.getString("valid_date_utc"), 
				        					sHourlyObj.getString("valid_date_local"), 
				        					sHourlyObj.getString("temp"),
				        					sHourlyObj.getString("temp_c"),
				        					sHourlyObj.getString("sky_code"), 
				        					sHourlyObj.getString("sky_code_ext"), 
				        					sHourlyObj.getString("icon_code"), 
				        					sHourlyObj.getString("sky_long"), 
				        					sHourlyObj.getString("sky_medium"), 
				        					sHourlyObj.getString("sky_short"),
				        					sHourlyObj.getString("precip_chance"),
				        					sHourlyObj.getString("snow_chance"),
				        					sHourlyObj.getString("rh"), 
				        					sHourlyObj.getString("wind_speed_mph"), 
				        					sHourlyObj.getString("wind_speed_km"), 
				        					sHourlyObj.getString("wind_speed_kn"), 
				        					sHourlyObj.getString("wind_deg"), 
				        					sHourlyObj.getString("wind_dir"), 
				        					sHourlyObj.getString("heat_index"), 
				        					sHourlyObj.getString("heat_index_c"), 
				        					sHourlyObj.getString("wind_chill"), 
				        					sHourlyObj.getString("wind_chill_c"), 
				        					sHourlyObj.getString("visibility_mi"), 
				        					sHourlyObj.getString("visibility_km"), 
				        					sHourlyObj.getString("cloud_coverage"), 
				        					sHourlyObj.getString("dewpoint"), 
				        					sHourlyObj.getString("dewpoint_c"), 
				        					sHourlyObj.getString("uv_index"), 
				        					sHourlyObj.getString("uv_description"), 
				        					sHourlyObj.getString("uv_warn")
									);
								}
							}
							
			            	// The timestamp is written after each location whose feed was parsed,
			            	// so it reflects the last stored location, and onCreate and onResume
			            	// measure freshness from it.
			            	SharedPreferences.Editor editor = sharedPrefs.edit();
			            	editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
			                editor.apply();  
							
						}//if jobject!=null
						
					} catch (JSONException e) {  
						e.printStackTrace();
					} 
				}//end if paused
			}//for each location
			// Always returns true; onPostExecute decides the next step only from paused.
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			// The chain runs weather download, then alert download, then setupPager. While paused,
			// the alert task is deferred until onResume, which then builds the pager.
			if(!paused){
				 
				//--Alert Data
	            DownloadWeatherAlertTask mWeatherTask;
	            mWeatherTask = new DownloadWeatherAlertTask();
	            mWeatherTask.execute();
			}else{
				pagerPending = true;
			}
		}
	}
    
	@Override
    public void onStart() {
        super.onStart();
        //--Get Analytics Tracker
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
		
		if(!isAmazonDevice && !fromAmazonStore){
		
			// The area label is "Stations." followed by the call_letters string resource, passed
			// as the single label to the measurement client.
			String AREA_LABEL = "Stations."+ getString(R.string.call_letters);
	

			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, new String[]{AREA_LABEL});

		}
    }

    @Override
    public void onStop()
    {
      	super.onStop();
      	// Uses the same device and store test as onStart, so activityStop pairs with each
      	// activityStart.
      	if(!isAmazonDevice && !fromAmazonStore){
      		QuantcastClient.activityStop();
      	}
    }
    
}

//end class
