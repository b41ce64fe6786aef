/*
 * Shows a pager of current-weather pages, one page per stored currents row, and keeps that stored
 * weather fresh for the saved locations. On create, the activity reads intent extras, sets up the
 * ad view and the analytics screen name, and loads the saved locations, adding a default one from
 * preferences when none exist. If the last weather update is recent, the pager is built from
 * stored data. Otherwise DownloadWeatherTask refetches every location, then
 * DownloadWeatherAlertTask stores the alert text, then setupPager reads the data back and builds
 * the pages. The paused, setupPending and sentToBg flags let onResume finish or restart that chain
 * after the activity returns to the foreground.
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

public class ViewWeatherCurrentsOnly extends BaseActivity {
	
	private PublisherAdView adView;
	List<Locations> locations;

	/**
	 * Page count returned by the adapter; starts at 1 and is replaced in setupPager by the number
	 * of stored currents rows.
	 */
	private int NUM_PAGES = 1;
	int locationCount = 1;
	
    private Context context;
    String wnszNum;
    /**
     * True between onPause and onResume; both tasks read it from their callbacks before touching
     * views or starting the next step.
     */
    boolean paused = false;
    /**
     * Set when a task finishes while paused, so onResume knows the chain still has to reach
     * setupPager.
     */
    boolean setupPending = false;
    /**
     * Set in onPause so only a resume after backgrounding checks freshness; the first onResume
     * after onCreate leaves it false and does nothing more.
     */
    boolean sentToBg = false;
    boolean editLocationsSelected = false;
    
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    String container;
    String title;
    String action;
    
    RelativeLayout adview;
    RelativeLayout mainContainer;
    LinearLayout subContainer;
    String defaultZip;
    private String trackerString = "";
    
    /**
     * Filled from the data source in setupPager, and each whole list is handed to every page
     * fragment.
     */
    List<WXCurrents> currents;
    List<List<WXDaily>> daily;
    List<List<WXHourly>> hourly;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.view_weather_currents, frameLayout);
		 
		context = this;
		
		mainContainer = (RelativeLayout)findViewById(R.id.main_container);
		subContainer = (LinearLayout)findViewById(R.id.sub_container);
		
		// Together with fromAmazonStore below, this decides whether onStart and onStop call the
		// measurement client.
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        
        String installerPackageName = getApplicationContext().getPackageManager()
    		    .getInstallerPackageName(getApplicationContext().getPackageName());
        
        // getInstallerPackageName returns null when no installer is recorded, hence the null check
        // before comparing against the fixed store package.
        fromAmazonStore = (null != installerPackageName && installerPackageName.equalsIgnoreCase("com.amazon.venezia"));
		
		Bundle extras = getIntent().getExtras();

		title = extras.getString("title");
		action = extras.getString("action");
		container = extras.getString("container");
		
		setContainer(container);

		trackerString = extras.getString("trackerString", "");
				
		wnszNum = extras.getString("adzone");
		
		defaultZip = extras.getString("zip");
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				
		adview = (RelativeLayout)findViewById(R.id.adview);
		
		AdViewHelper adhelper = new AdViewHelper();
		
		// The returned ad view is paused, resumed and destroyed in the lifecycle methods below, so
		// it must be non-null by then.
		adView = adhelper.setupAdView(adview, wnszNum, this, this, false);
		
		// Locations are the source of zips for the download loop, the screen names and the page
		// fragments; index 0 is used below, which is why an empty list gets a default entry.
		locations = MainAppDelegate.getDataSource().getAllLocations();

		// Create a default location based on zip if locations isn't populated.
		if(locations.size() < 1) {
			// This local defaultZip comes from preferences and shadows the field of the same name,
			// which holds the zip from the intent extras.
			String defaultZip = sharedPrefs.getString("default_zip_code", "");
			
			Locations l = new Locations();
			l.setPlaceID("0");
			l.setName("Default");
			l.setZip(defaultZip);
			l.setIsGPS("false");
			locations.add(l);
		}
		
		// With container "News", title "Weather", first zip "12345" and no trackerString extra,
		// the screen name becomes "News/Weather (12345)"; a non-empty extra replaces "News" as the
		// prefix.
		if(!trackerString.equals("")) {
			trackerString = trackerString + "/" + title + " ("+ locations.get(0).getZip() +")"; 
	    	MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = container + "/" + title + " ("+ locations.get(0).getZip() +")"; 
	    	MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		
    	Log.e("HERE", trackerString);

		long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
		
		// Stored data is reused only when the saved timestamp is within ten minutes either side of
		// now: updated 5 minutes ago gives 300000 < 600000, so no download; the default timestamp
		// of 0 is always far off, so a first run downloads.
		boolean appNeedsUpdated = (Math.abs(lastUpdatedTS - System.currentTimeMillis()) < 10*60*1000) ? false : true;
		
		if(!appNeedsUpdated) {
			setupPager();
		} else {
			// Starts the chain that ends in setupPager through DownloadWeatherAlertTask, so the
			// pager is not built on this path until both downloads finish.
			DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
			mWeatherTask.execute(locations.get(0).getZip());
		}
	}
	
	/**
	 * Runs on the UI thread from onCreate or from DownloadWeatherAlertTask.onPostExecute and
	 * rebuilds the pager from whatever rows are stored at that moment.
	 */
	private void setupPager() {
		setupPending = false;
		currents = MainAppDelegate.getDataSource().getWXCurrents();
		daily = MainAppDelegate.getDataSource().getWxDaily();
		hourly = MainAppDelegate.getDataSource().getWxHourly();
		
		locationCount = 0;
		// Pages follow stored currents rows, not locations, so the two counts can differ; the
		// adapter and listener guard for that.
		NUM_PAGES = currents.size();
		
		RelativeLayout loadingView = (RelativeLayout)findViewById(R.id.loadingView);
		loadingView.setVisibility(View.GONE);
		

		 ViewPager mPager = (ViewPager) findViewById(R.id.pager);

		// Make the container visible
		 subContainer.setVisibility(View.VISIBLE);
		 
 		 PagerAdapter mPagerAdapter = new WxCurrentsOnlyPagerAdapter(getSupportFragmentManager());
 		 mPager.setCurrentItem(0);
 		 mPager.setAdapter(mPagerAdapter);
 		 // setupPager can run several times (refresh, resume), so old listeners are removed first
 		 // or each run would add another screen-view hit per page change.
 		 mPager.clearOnPageChangeListeners();
 		 mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
 	            @Override public void onPageScrollStateChanged(int state) { }

 	            @Override
 	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

 	            @Override
 	            public void onPageSelected(int position) {
 	            	// Positions past the end of the locations list send no screen view.
 	            	if(locations.size() > position) {
 	            		MainAppDelegate.getGaTracker().setScreenName(container + "/" + title + " ("+ locations.get(position).getZip() +")");
 	            		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
 	            	}

 	            }
 	        });
	}
	

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.currents, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // Refresh shows the loading view, wipes all stored weather, reloads locations and
	        // starts the same download chain as onCreate.
	        case R.id.menu_refresh:

			final RelativeLayout loadingView = (RelativeLayout)findViewById(R.id.loadingView);
	        	loadingView.setVisibility(View.VISIBLE);
				
				locations.clear();
				
				// Deleting first means the pager, once rebuilt, shows only rows written by this
				// download.
				MainAppDelegate.getDataSource().deleteAllWeather();
				MainAppDelegate.getDataSource().deleteAllWeatherDaily();
				MainAppDelegate.getDataSource().deleteAllWeatherHourly();
				
				locations = MainAppDelegate.getDataSource().getAllLocations();

				// Create a default location based on zip if locations isn't populated.
				if(locations.size() < 1) {
					String defaultZip = sharedPrefs.getString("default_zip_code", "");
					
					Locations l = new Locations();
					l.setPlaceID("0");
					l.setName("Default");
					l.setZip(defaultZip);
					l.setIsGPS("false");
					locations.add(l);
				}
				
				DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
				mWeatherTask.execute(locations.get(0).getZip());
	            
	            return true;
	            
	        case R.id.menu_change_location:
	        	// The flag is only set here; the edit screen receives the current container.
	        	editLocationsSelected = true;
	            
	            Intent intent = new Intent(context, ViewEditLocations.class);
	            intent.putExtra("container", container);            
	            startActivity(intent);
	            
	            return true;
	            
	        case R.id.menu_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                // Settings is opened with request code 1.
                startActivityForResult(i, 1);
	    		return true;
	            
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}


	/**
	 * Uses a two-minute window, shorter than the ten minutes in onCreate: a timestamp 3 minutes
	 * old gives 180000 > 120000, so this returns true.
	 */
	public boolean doesApplicationNeedRefreshed() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
		
		boolean returnvalue = (Math.abs(lastUpdatedTS - System.currentTimeMillis()) > 2*60*1000) ? true : false;
		return returnvalue;
	}

	@Override
	protected void onPause() {
		// The flags are set before super.onPause so any task callback that checks paused after
		// this sees it as true.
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
	   
	   SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	   
	   // Only after backgrounding: stale data triggers a full refetch; otherwise a chain that
	   // finished while paused is resumed.
	   if(sentToBg) {
		   sentToBg = false;

		   if(doesApplicationNeedRefreshed()) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// Zeroing the stored timestamps marks the cached data as stale for any later check
				// that compares them with the current time.
				editor.putLong("wx_updated_timestamp", 0);
				editor.putString("news_updated_path", "/");
				editor.putLong("news_updated_timestamp", 0);
				editor.apply();
				
				final RelativeLayout loadingView = (RelativeLayout)findViewById(R.id.loadingView);
	        	loadingView.setVisibility(View.VISIBLE);
				
				// The list is replaced, not edited, and a running download is unaffected because
				// it iterates its own copy.
				locations.clear();
				locations = null;
				
				locations = MainAppDelegate.getDataSource().getAllLocations();

				// Create a default location based on zip if locations isn't populated.
				if(locations.size() < 1) {
					String defaultZip = sharedPrefs.getString("default_zip_code", "");
					
					Locations l = new Locations();
					l.setPlaceID("0");
					l.setName("Default");
					l.setZip(defaultZip);
					l.setIsGPS("false");
					locations.add(l);
				}
				
				DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
				mWeatherTask.execute(locations.get(0).getZip());
		   } else if (setupPending) {
				setupPending = false;
				new DownloadWeatherAlertTask().execute();
		   }
	   }
	}


	@Override
	public void onDestroy() {
	  // Views are removed before destroy, and both run before super.onDestroy.
	  adView.removeAllViews();
	  adView.destroy();
	  super.onDestroy();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Sends a screen view with whatever screen name was last set, from onCreate or from a page
	    // selection.
	    MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	    if(!isAmazonDevice && !fromAmazonStore) {
           	String[] labels = new String[1];
           	labels[0] = "Stations." + getString(R.string.call_letters);
 	    	QuantcastClient.activityStart(this, getString(com.dallalor.android.source.R.string.quantcast_api_key), null, labels);
	    }
	}

	@Override
	public void onStop() {
	    super.onStop();
	    if(!isAmazonDevice && !fromAmazonStore) {
	    	QuantcastClient.activityStop();
	    }
	}

	/**
	 * Fetches the alert text in the background, stores it in preferences, then builds the pager on
	 * the UI thread, or defers that to onResume if paused.
	 */
	public class DownloadWeatherAlertTask extends AsyncTask<Void, Void, Boolean> {
	    protected void onPreExecute() {
	    }
	    
	    protected Boolean doInBackground(final Void... urls) {
	    	
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	

	    	
			String wxServer = "";
			
			wxServer = sharedPrefs.getString("domain", "");
			
			String result = "";
			
			// The host comes from the "domain" preference; when it is unset the URL has no host
			// and the request fails into the catch blocks below, leaving result empty.
			String xmlUrl = "http://" + wxServer + "/templates/appSevereWeatherAlert";

			HttpClient httpClient = new DefaultHttpClient(); 
			try {
				
				// Random query value so the response is not served from a cache
				final Random myRandom = new Random();
				final int myRand = myRandom.nextInt(999);
				
				// nextInt(999) gives a value from 0 to 998, e.g. "?abc=417".
				HttpGet httpGet = new HttpGet(xmlUrl + "?abc=" + myRand); 
				ResponseHandler<String> responseHandler = new BasicResponseHandler(); 
				result = httpClient.execute(httpGet, responseHandler);  
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			} finally {
				// Shutting down in finally releases the connection manager after success and after
				// either exception.
				httpClient.getConnectionManager().shutdown();
			}
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// Responses of five characters or fewer, including an empty result after a failure,
			// store an empty alert, so a previous alert is always overwritten.
			if(result.length() > 5) {
				editor.putString("weather_alert", result);
			} else {
				editor.putString("weather_alert", "");
			}
			editor.apply();

			// Always true; onPostExecute does not read the result.
			return true;
	    }

	    protected void onPostExecute(Boolean success) {

			// Views may only be rebuilt while in the foreground; otherwise onResume picks this up
			// through setupPending.
			if(!paused) {
				setupPager();
			} else {
				setupPending = true;
			}
	    }
	}
	
	/**
	 * Downloads weather for every saved location and writes it to the data source, then starts the
	 * alert task or marks the chain pending.
	 */
	public class DownloadWeatherTask extends AsyncTask<String, Void, Boolean> {
		  private List<Locations> taskLocations;

		  @Override
		  protected void onPreExecute() {
		    super.onPreExecute();
		    // onPreExecute runs on the UI thread, so the copy is taken before refresh or onResume
		    // can clear or reassign locations.
		    taskLocations = new ArrayList<Locations>(locations);
		  }

		  @Override
		  protected Boolean doInBackground(String... params) {
			  
			  // Every entry of the locations copy taken in onPreExecute is fetched in turn. When
			  // the activity is paused or no data source exists, that location is skipped and its
			  // stored rows stay as they were.
			  for(int l=0; l < taskLocations.size(); l++) {
				  String zipcode = taskLocations.get(l).getZip();
				  JSONParser jParser = new JSONParser();
				  
				  // paused is read on each location, so pausing mid-loop skips the remaining
				  // locations, yet onPostExecute still continues the chain.
				  if(paused || MainAppDelegate.getDataSource() == null) {
					  continue;
				  }
					  
				  try {
					  	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			  
						// The feed URL is this prefix followed directly by the script name, so a
						// stored value needs its trailing slash.
						String wxServer = sharedPrefs.getString("weather_server", "http://weather.example/");
						
						// Parse JSON data from the server
						JSONObject jObject = jParser.parseJSON(wxServer + "wsi_data_feed_json.php?zip=" + zipcode);
			
						// A null parse deletes nothing and leaves the timestamp unchanged, so the
						// old rows for this zip stay.
						if(jObject != null) {
							// Old rows for this zip are removed before inserting, so a
							// JSONException partway through leaves this zip with only the rows
							// inserted before the failure.
							MainAppDelegate.getDataSource().deleteWeather(zipcode);
							MainAppDelegate.getDataSource().deleteWeatherDaily(zipcode);
							MainAppDelegate.getDataSource().deleteWeatherHourly(zipcode);
							
				            JSONObject wxObj = jObject.getJSONObject("weather");
				            
				            JSONArray currentsArray = wxObj.getJSONArray("currents");
				            for(int i=0; i < currentsArray.length(); i++ ) {
				                JSONObject c = currentsArray.getJSONObject(i);
				                // Every field is read with getString, so a missing key throws
				                // JSONException and stops this location's inserts at that row.
				                MainAppDelegate.getDataSource().createWeatherCurrents(zipcode, c.getString("updated"), c.getString("location"), c.getString("temperature"), c.getString("temperature_c"), c.getString("dewpoint"), c.getString("dewpoint_c"), c.getString("rh"), c.getString("wind_dir"), c.getString("wind_speed"), c.getString("wind_deg"), c.getString("wind_gusts"), c.getString("pressure"), c.getString("weather"), c.getString("sky"), c.getString("icon_code"), c.getString("ceiling"), c.getString("visibility"), c.getString("heat_index"), c.getString("heat_index_c"), c.getString("wind_chill"), c.getString("wind_chill_c"), c.getString("feels_like"), c.getString("feels_like_c"), c.getString("snow_depth"), c.getString("six_hour_max"), c.getString("twenty_four_hour_max"), c.getString("six_hour_min"), c.getString("twenty_four_hour_min"), c.getString("six_hour_precip"), c.getString("twenty_four_hour_precip"), c.getString("temp_trend"));
				            }
				            
				            JSONArray dailyArray = wxObj.getJSONArray("forecast_daily");
				            for(int i=0; i < dailyArray.length(); i++ ) {
				            	JSONObject d = dailyArray.getJSONObject(i);
				            	
				            	// Daily and hourly data are nested: each outer entry holds a
				            	// "forecast" array, and every inner entry becomes one stored row.
				            	JSONArray sDailyArray = d.getJSONArray("forecast");
				            	for(int j=0; j < sDailyArray.length(); j++ ) {
				                    JSONObject sd = sDailyArray.getJSONObject(j);
				                    MainAppDelegate.getDataSource().createWeatherDaily(zipcode, sd.getString("day_name"), sd.getString("temp_high"), sd.getString("temp_high_c"), sd.getString("temp_low"), sd.getString("temp_low_c"), sd.getString("short_phrase"), sd.getString("phrase_day"), sd.getString("phrase_night"), sd.getString("icon_code"), sd.getString("sky_code"), sd.getString("sky_text"), sd.getString("precip_chance"), sd.getString("snow_chance"), sd.getString("rh"), sd.getString("wind_speed_mph"), sd.getString("wind_speed_km"), sd.getString("wind_speed_kn"), sd.getString("wind_deg"), sd.getString("wind_dir"), sd.getString("cloud_coverage"), sd.getString("uv_index"), sd.getString("uv_description"), sd.getString("uv_warn"), sd.getString("sunrise"), sd.getString("sunset"), sd.getString("moonrise"), sd.getString("moonset"), sd.getString("moon_phase"), sd.getString("moon_phase_text"), sd.getString("sky_code_day"), sd.getString("sky_code_night"), sd.getString("precip_chance_day"), sd.getString("precip_chance_night"), sd.getString("icon_code_day"), sd.getString("icon_code_night"), sd.getString("sky_text_day"), sd.getString("sky_text_night"), sd.getString("rh_night"), sd.getString("wind_speed_mph_night"), sd.getString("wind_speed_km_night"), sd.getString("wind_speed_kn_night"), sd.getString("wind_deg_night"), sd.getString("wind_dir_night"), sd.getString("phrase_day_c"), sd.getString("phrase_night_c"), sd.getString("snow_amount_in"), sd.getString("snow_amount_cm"));
				            	}
				            }

				            JSONArray hourlyArray = wxObj.getJSONArray("forecast_hourly");
				            for(int i=0; i < hourlyArray.length(); i++ ) {
				            	JSONObject h = hourlyArray.getJSONObject(i);
				            	
				            	JSONArray sHourlyArray = h.getJSONArray("forecast");
				            	for(int j=0; j < sHourlyArray.length(); j++ ) {
				                    JSONObject sh = sHourlyArray.getJSONObject(j);
				                    MainAppDelegate.getDataSource().createWeatherHourly(zipcode, sh.getString("valid_date_utc"), sh.getString("valid_date_local"), sh.getString("temp"), sh.getString("temp_c"), sh.getString("sky_code"), sh.getString("sky_code_ext"), sh.getString("icon_code"), sh.getString("sky_long"), sh.getString("sky_medium"), sh.getString("sky_short"), sh.getString("precip_chance"), sh.getString("snow_chance"), sh.getString("rh"), sh.getString("wind_speed_mph"), sh.getString("wind_speed_km"), sh.getString("wind_speed_kn"), sh.getString("wind_deg"), sh.getString("wind_dir"), sh.getString("heat_index"), sh.getString("heat_index_c"), sh.getString("wind_chill"), sh.getString("wind_chill_c"), sh.getString("visibility_mi"), sh.getString("visibility_km"), sh.getString("cloud_coverage"), sh.getString("dewpoint"), sh.getString("dewpoint_c"), sh.getString("uv_index"), sh.getString("uv_description"), sh.getString("uv_warn"));
				            	}
				            }
				            
				            // Written after each fully parsed location, so one success among
				            // several failures still marks the data as fresh for the next
				            // staleness check.
				            SharedPreferences.Editor editor = sharedPrefs.edit();
				            editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
				            editor.apply();
						}
						
			  } catch (JSONException e) {
				  e.printStackTrace();
			  }
				  
			  }
			  

			return true;
		  }

		  @Override
		  protected void onPostExecute(Boolean success) {
		    super.onPostExecute(success);

			// The two tasks run in a chain: weather download, then alert download, then
			// setupPager. A step skipped while paused sets setupPending, and onResume then runs
			// the alert download and setupPager.
			if(!paused) {
				DownloadWeatherAlertTask mWeatherTask = new DownloadWeatherAlertTask();
				mWeatherTask.execute();
			} else {
				setupPending = true;
			}
		  }
		}
	
	 /**
	  * FragmentStatePagerAdapter builds a new page fragment for each position from the fields set
	  * in setupPager and the current alert preference.
	  */
	 public class WxCurrentsOnlyPagerAdapter extends FragmentStatePagerAdapter {

	        public WxCurrentsOnlyPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        @Override
	        public Fragment getItem(int position) {
	        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeatherCurrentsOnly.this);
	        			       
	            // A page past the end of locations uses defaultZip from the intent extras, since
	            // NUM_PAGES counts currents rows and can exceed the number of locations.
	            if(locations.size() > position) {
		                return WeatherCurrentsOnlyPageFragment.create(position, currents, daily, hourly, context, locations.get(position).getZip(), container, wnszNum, title, sharedPrefs.getString("weather_alert", ""), trackerString);
	            } else {
		                return WeatherCurrentsOnlyPageFragment.create(position, currents, daily, hourly, context, defaultZip, container, wnszNum, title, sharedPrefs.getString("weather_alert", ""), trackerString);
	            }
	            
	        }
	        
	        @Override
	        public int getCount() {
	            // Reads the field set in setupPager, so the adapter must be created after
	            // NUM_PAGES is updated, as setupPager does.
	            return NUM_PAGES;
	        }

	    }
}
