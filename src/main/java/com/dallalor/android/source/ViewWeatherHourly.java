/*
 * Shows hourly weather in a swipeable pager, one page per stored currents record, reading from a
 * local data source and refreshing it over the network when it is stale. onCreate either builds
 * the pager at once, when the weather timestamp is within ten minutes, or starts
 * DownloadWeatherTask. That task rewrites the currents, daily and hourly rows for every saved
 * location, then chains DownloadWeatherAlertTask, which stores the alert text before setupPager
 * builds the pages. The paused and pagerPending flags link the lifecycle callbacks to the tasks: a
 * task that finishes while paused defers the pager, and onResume later builds it or starts a fresh
 * download.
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

public class ViewWeatherHourly extends BaseActivity {
	/**
	 * Starts at 1 but is replaced by the currents row count in setupPager, which also creates the
	 * only adapter that reads it.
	 */
	private int NUM_PAGES = 1;
	private PublisherAdView adView;
	private Context context;
	
	String wnszNum, defaultZip, title, container, action;
	int locationCount = 1;
	
	/**
	 * Filled from the data source in setupPager and handed whole, together with daily and hourly,
	 * to every page fragment.
	 */
	List<WXCurrents> currents;
	List<List<WXDaily>> daily;
	List<List<WXHourly>> hourly;
	
	List<Locations> locations;
	
	RelativeLayout mainContainer, adview;
	LinearLayout subContainer;
	/**
	 * Written on the UI thread by onPause and onResume and read by both tasks to decide whether to
	 * keep working or defer the pager.
	 */
	boolean paused = false;
	boolean sentToBg = false;
	boolean editLocationsSelected = false;
	/**
	 * Set when a task finishes while the activity is paused, so that onResume builds the pager
	 * instead of losing the result.
	 */
	boolean pagerPending = false;
	
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false; 
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getLayoutInflater().inflate(R.layout.view_weather_currents, frameLayout);
	    
	    context = this;
	    mainContainer = (RelativeLayout) findViewById(R.id.main_container);
	    subContainer = (LinearLayout) findViewById(R.id.sub_container);
	    // Compares the manufacturer string case-insensitively; together with the installer check
	    // below, it decides whether measurement starts in onStart and stops in onStop.
	    isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
	    String appSource = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
	    // getInstallerPackageName returns null when no installer is recorded, so the null check
	    // must come before the comparison.
	    fromAmazonStore = (appSource != null && appSource.equalsIgnoreCase("com.amazon.venezia"));
	    
	    // The launching intent must carry extras; trackerString is the only one given a default
	    // (empty) when absent.
	    Bundle extras = getIntent().getExtras();	    
	    title = extras.getString("title");
	    action = extras.getString("action");
	    wnszNum = extras.getString("adzone");
	    container = extras.getString("container");
	    setContainer(container);
	    String trackerString = extras.getString("trackerString", "");
	    defaultZip = extras.getString("zip");
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    adview = (RelativeLayout)findViewById(R.id.adview);
		AdViewHelper adhelper = new AdViewHelper();
		adView = adhelper.setupAdView(adview, wnszNum, this, this, false);
		
		locations = MainAppDelegate.getDataSource().getAllLocations();
		// With no saved locations, a single placeholder built from the default_zip_code preference
		// is used, so locations.get(0) below always has an entry.
		if(locations.size() < 1)
		{
			// This local shadows the field of the same name, so the field keeps the zip from the
			// intent extras.
			String defaultZip = sharedPrefs.getString("default_zip_code", "");
			
			Locations loc = new Locations();
			loc.setPlaceID("0");
			loc.setName("Default");
			loc.setZip(defaultZip);
			loc.setIsGPS("false");
			
			locations.add(loc);
		}
		
		// With trackerString "Weather", title "Hourly" and zip 12345, the screen name becomes
		// "Weather/Hourly (12345)"; with no trackerString, the container takes its place.
		if(!trackerString.equals(""))
		{
			trackerString = trackerString+"/"+title+" ("+locations.get(0).getZip()+")";
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		else
		{
			trackerString = container+"/"+title+" ("+locations.get(0).getZip()+")";
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		
		Log.e("HERE", trackerString);
		
		// The default of 0 makes a first launch download, since now minus 0 is far beyond the
		// window below.
		long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
		long now = System.currentTimeMillis();
		
		// 600000 ms is ten minutes; because of Math.abs, a stored time up to ten minutes in the
		// future also counts as fresh.
		if (Math.abs(lastUpdatedTS - now) < 600000){
			setupPager();
		}
		else {
			DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
			// Only the first zip is passed, but the task loops over its own copy of every
			// location.
			mWeatherTask.execute(locations.get(0).getZip());
		}
	}
	
	/**
	 * Reloads all weather lists from the data source and swaps in a new adapter, so it is safe to
	 * call again after each download.
	 */
	private void setupPager()
	{
		currents = MainAppDelegate.getDataSource().getWXCurrents();
		daily = MainAppDelegate.getDataSource().getWxDaily();
		hourly = MainAppDelegate.getDataSource().getWxHourly();
		// Clearing the flag stops onResume from rebuilding the pager a second time.
		pagerPending = false;
		locationCount = 0;
		// The page count follows the currents rows rather than the locations list, so the two
		// sizes can differ.
		NUM_PAGES = currents.size();
		
		
		RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		loadingView.setVisibility(View.GONE);
		
		ViewPager mPager = (ViewPager) findViewById(R.id.pager);
		subContainer.setVisibility(View.VISIBLE);
		PagerAdapter mPagerAdapter = new WxHourlyPagerAdapter(getSupportFragmentManager());
		mPager.setCurrentItem(0);
		mPager.setAdapter(mPagerAdapter);
		
		// Removes listeners added by earlier calls so that each page selection sends exactly one
		// screen view.
		mPager.clearOnPageChangeListeners();
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int selPage) {
				// Guards the lookup because a page index can exceed the locations list when there
				// are more currents rows than locations.
				if(locations.size() > selPage)
				{
					MainAppDelegate.getGaTracker().setScreenName(container+"/"+title+" ("+locations.get(selPage).getZip()+")");
					MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());					
				}
			}
        });
	}

	public class WxHourlyPagerAdapter extends FragmentStatePagerAdapter {
        public WxHourlyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherHourly.this);
        	// The alert text is read from preferences each time a page is created, so pages built
        	// after DownloadWeatherAlertTask see the newest value.
        	return WeatherHourlyPageFragment.create(position, currents, daily, hourly, context, container, title, sharedPrefs.getString("weather_alert", ""));
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.currents, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
            
            boolean ret = true;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		int itemId = item.getItemId();
		// Refresh shows the loading view, deletes every cached weather row, reloads the locations
		// and starts the download chain.
		if (itemId == R.id.menu_refresh) {

			RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
			loadingView.setVisibility(View.VISIBLE);
			
			locations.clear();
			// The data source holds no weather from here until the download writes new rows.
			MainAppDelegate.getDataSource().deleteAllWeather();
			MainAppDelegate.getDataSource().deleteAllWeatherDaily();
			MainAppDelegate.getDataSource().deleteAllWeatherHourly();
			
			locations = MainAppDelegate.getDataSource().getAllLocations();
			// Same placeholder fallback as in onCreate, so locations.get(0) below has an entry.
			if(locations.size() < 1)
			{
				String defaultZip = sharedPrefs.getString("default_zip_code", "");
				
				Locations loc = new Locations();
				loc.setPlaceID("0");
				loc.setName("Default");
				loc.setZip(defaultZip);
				loc.setIsGPS("false");
				
				locations.add(loc);
			}
			
			DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
			mWeatherTask.execute(locations.get(0).getZip());
                        
		} else if (itemId == R.id.menu_change_location) {
                    editLocationsSelected = true;
                    
                    Intent intent = new Intent(context, ViewEditLocations.class);
                    intent.putExtra("container", container);
                    startActivity(intent);   
                    
		} else if (itemId == R.id.menu_settings) {
                    Intent settingsIntent = new Intent(this, SettingsActivity.class);
                    startActivityForResult(settingsIntent, 1);
			
		} else {
			// Items not handled here go to BaseActivity, and its result is returned.
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}
	
    // True when the stored weather timestamp is more than two minutes away from now.
    public boolean doesApplicationNeedRefreshed()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
        long now = System.currentTimeMillis();
        
        return Math.abs(lastUpdatedTS - now) > 120000;
    }
    
    @Override
    protected void onPause() {
    	// adView comes from onCreate; paused tells running tasks to stop fetching and defer the
    	// pager.
    	adView.pause();
    	paused = true;
    	// Marks that the next onResume follows a pause; on first start onResume runs straight
    	// after onCreate with this flag false and does nothing extra.
    	sentToBg = true;
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	adView.resume();
    	paused = false;
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
    	if(sentToBg)
    	{
    		sentToBg = false;
        	
                // Returning after more than two minutes forces a full reload; otherwise only a
                // deferred pager is built.
                if(doesApplicationNeedRefreshed())
                {
                    SharedPreferences.Editor editor = sharedPrefs.edit();  

                    // Zeroing the stored times makes any later freshness check see the data as
                    // stale; the news keys are reset with it.
                    editor.putLong("wx_updated_timestamp", 0);
                    editor.putString("news_updated_path", "/");
                    editor.putLong("news_updated_timestamp", 0);
                    editor.apply();
                    
                    RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
                    loadingView.setVisibility(View.VISIBLE);

                    locations.clear();
                    locations = null;
                    // The list is reloaded from the data source, and the task created below copies
                    // it.
                    locations = MainAppDelegate.getDataSource().getAllLocations();
                    if(locations.size() < 1)
                    {
                            String defaultZip = sharedPrefs.getString("default_zip_code", "");

                            Locations loc = new Locations();
                            loc.setPlaceID("0");
                            loc.setName("Default");
                            loc.setZip(defaultZip);
                            loc.setIsGPS("false");

                            locations.add(loc);
                    }

                    DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
                    mWeatherTask.execute(locations.get(0).getZip());
                }
                else if(pagerPending)
                {
                    setupPager();
                }
    	}
    }
    
    @Override
    public void onDestroy() {
    	// Destroy the AdView.
    	adView.removeAllViews();
    	adView.destroy();
    	super.onDestroy();
    }
		
	/**
	 * Fetches the feed for each location and replaces that zip's rows, then hands off to the alert
	 * task or defers the pager.
	 */
	public class DownloadWeatherTask  extends AsyncTask<String, Void, Boolean> {
		/**
		 * The field initializer runs when the task is constructed on the UI thread, so later
		 * clearing or reassigning of locations does not affect this loop.
		 */
		private final List<Locations> taskLocations = new ArrayList<Locations>(locations);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			for(int locIndex=0; locIndex < taskLocations.size(); locIndex++)
			{
				String zipcode = taskLocations.get(locIndex).getZip();
				
				JSONParser jParser = new JSONParser();
				JSONObject jObject;
				
				// Checked once per location, so pausing mid-run skips the remaining locations but
				// leaves finished ones stored.
				if(!paused)
				{
					if(null != MainAppDelegate.getDataSource())
					{
						try{
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherHourly.this);
							// The server base URL can be overridden in preferences; the feed path
							// and zip query are appended to it.
							String wxServer = sharedPrefs.getString("weather_server", "http://weather.example/");
							
							jObject = jParser.parseJSON(wxServer+"wsi_data_feed_json.php?zip="+zipcode);
							// A null result leaves this zip's old rows untouched and its timestamp
							// unchanged.
							if(jObject != null)
							{
								// Existing rows for the zip are deleted before inserting so that
								// repeated downloads do not duplicate them.
								MainAppDelegate.getDataSource().deleteWeather(zipcode);
								MainAppDelegate.getDataSource().deleteWeatherDaily(zipcode);
								MainAppDelegate.getDataSource().deleteWeatherHourly(zipcode);
								
								// A missing key throws JSONException, which skips the rest of this
								// location after its rows were already deleted; the loop then
								// moves to the next zip.
								JSONObject wxObj = jObject.getJSONObject("weather");
								JSONArray currentsArray = wxObj.getJSONArray("currents");
								
								for(int i = 0; i < currentsArray.length(); i++)
								{
									JSONObject currentObject = currentsArray.getJSONObject(i);
									
					                MainAppDelegate.getDataSource().createWeatherCurrents(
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
								
								// Each element holds its own forecast array, and every entry of
								// every group is stored under the same zipcode, flattening the
								// nesting.
								JSONArray dailyArray = wxObj.getJSONArray("forecast_daily");
								for(int i=0; i < dailyArray.length(); i++)
								{
									JSONObject dailyObj = dailyArray.getJSONObject(i);
									JSONArray sDailyArray = dailyObj.getJSONArray("forecast");
									for(int j=0; j < sDailyArray.length(); j++)
									{
										JSONObject sDailyObj = sDailyArray.getJSONObject(j);
										
										MainAppDelegate.getDataSource().createWeatherDaily(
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
								
								// The hourly groups are flattened the same way as the daily ones,
								// one row per inner entry.
								JSONArray hourlyArray = wxObj.getJSONArray("forecast_hourly");
								for(int i=0; i < hourlyArray.length(); i++)
								{
									JSONObject hourlyObj = hourlyArray.getJSONObject(i);
									JSONArray sHourlyArray = hourlyObj.getJSONArray("forecast");
									for(int j=0; j < sHourlyArray.length(); j++)
									{
										JSONObject sHourlyObj = sHourlyArray.getJSONObject(j);
										
										MainAppDelegate.getDataSource().createWeatherHourly(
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
								
				                SharedPreferences.Editor editor = sharedPrefs.edit();  
				                // Written after each fully parsed location, so one successful
				                // location is enough to mark the data fresh for onCreate and
				                // onResume.
				                editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
			                    editor.apply();
							}
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
						
			// Returns true whatever happened, and onPostExecute does not read the result.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			// The alert fetch runs only while the activity is visible; otherwise onResume finishes
			// the work through pagerPending.
			if(!paused)
			{
		        DownloadWeatherAlertTask mWeatherTask = new DownloadWeatherAlertTask();
		        mWeatherTask.execute();
			}
			else
			{
				pagerPending = true;
			}
		}
	}
	
	/**
	 * Fetches the severe-weather alert markup and stores it under weather_alert for the page
	 * fragments, then builds or defers the pager.
	 */
	public class DownloadWeatherAlertTask  extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherHourly.this);
			String html = "";
			HttpClient hc = new DefaultHttpClient();
			try{
				

				// The host comes from the domain preference, and an empty default yields a URL
				// with no host.
				String domain = sharedPrefs.getString("domain", "");
				// nextInt(999) gives 0 to 998, appended as a query value so that successive
				// requests differ in URL.
				int randomNumber = new Random().nextInt(999);
				HttpGet get = new HttpGet("http://"+domain+"/templates/appSevereWeatherAlert?abc="+randomNumber);
				ResponseHandler<String> rh = new BasicResponseHandler();
				html = hc.execute(get, rh);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shut down in finally so the client's connections are released on success and on
				// both caught exceptions.
				hc.getConnectionManager().shutdown();
			}
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// On a failed request html stays empty, and any body of five characters or fewer is
			// also stored as empty, so a 5-character reply clears the alert.
			if(html.length() > 5)
			{
				editor.putString("weather_alert", html);
			}
			else
			{
				editor.putString("weather_alert", "");
			}
			editor.apply();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Reaching here means the weather rows and the alert are both stored, so the pager can
			// be built from them.
			if(!paused)
			{
				setupPager();
			}
			else
			{
				pagerPending = true;
			}
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Sends a screen view under the screen name set in onCreate or by the last page selection.
	    MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	    // onStop uses the same condition, so each activityStart is paired with an activityStop.
	    if(!isAmazonDevice && !fromAmazonStore)
	    {
	    	String[] qcatags = {"Stations."+getString(R.string.call_letters)};
	    	QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, qcatags);
	    }
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    if(!isAmazonDevice && !fromAmazonStore)
	    {
	    	QuantcastClient.activityStop();
	    }
	}
}
