/*
 * Shows an animated radar map for one zip code. onCreate takes the zip from the launching intent
 * or, when that is empty, from the first saved location or the default-zip preference, then starts
 * GetRadar. GetRadar downloads the weather server's getlatlng.php reply for that zip off the main
 * thread, and its onPostExecute stores the text in coords before adding the map fragment. The map
 * and settings fragments share one container and the fragment back stack, and the controller
 * callbacks move between them. The lifecycle methods pair ad pause, resume and destroy, analytics
 * hits, and Quantcast start and stop.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ViewAnimatedRadar extends BaseActivity implements WSISDKUiController {
	
	
	RelativeLayout mainContainer;
	List<Locations> locations;
	String title;
	String action;
	String wnszNum;
	RelativeLayout adview;
	private PublisherAdView adView;
	String zip;
    /**
     * Taken when the instance is constructed; every fragment transaction and back-stack check in
     * this activity goes through it.
     */
    private FragmentManager mFragmentManager = getSupportFragmentManager();
	String container;
	/* Start changes for versioning your app to Amazon */
	boolean isAmazonDevice = false;
	/**
	 * Both flags are set once in onCreate and read in onStart and onStop, so the Quantcast start
	 * and stop calls are always made under the same condition.
	 */
	boolean fromAmazonStore = false;
	
    private static final String FD_MAP_SCREEN_TAG = "fd_map_screen_tag";
    private static final String FD_MAP_SETTINGS_SCREEN_TAG = "fd_map_settings_screen_tag";


	/* End changes for versioning your app to Amazon */
	
	public String coords;
	/**
	 * Kept so onDestroy can cancel a download that is still running when the activity goes away.
	 */
	private GetRadar getRadarTask;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates the radar layout into the frameLayout inherited from BaseActivity, so
		// main_container and adview exist for the lookups below.
		getLayoutInflater().inflate(R.layout.view_animated_radar, frameLayout);
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
	
    	  
	       /* Start changes for versioning your app to Amazon */
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon"); 
        // The installer package name can be null when no store recorded the install, which is why
        // fromAmazonStore checks for null first.
        String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore =  (installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia"));
        /* End changes for versioning your app to Amazon */
		
	
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		action = extras.getString("action");
		wnszNum = extras.getString("adzone");
		
		container = extras.getString("container");
		setContainer(container);
		String trackerString = extras.getString("trackerString", "");

		zip = extras.getString("zip");
		
		// With trackerString "News" and title "Radar" the screen name becomes "News/Radar";
		// without a trackerString, container takes the place of the prefix.
		if (!trackerString.equals("")) {
			trackerString = trackerString + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			String screenName = container + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(screenName);
		}
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		adview = (RelativeLayout)findViewById(R.id.adview);
    	AdViewHelper adhelper = new AdViewHelper();
    	// The returned ad view is used by onPause, onResume and onDestroy, so those methods depend
    	// on this call having run.
    	adView = adhelper.setupAdView(adview, wnszNum, this, this, false);
    	
		// An empty zip extra means no explicit location was passed, so the first saved location
		// supplies the zip.
		if (zip.equals("")) {
			locations = MainAppDelegate.getDataSource().getAllLocations();
			
			// if there aren't any locations, add the default location
			if (locations.size() < 1) {
				// When no default zip has been saved this yields an empty string, which then goes
				// into the request URL as is.
				String defaultZip = sharedPrefs.getString("default_zip_code", "");
				Locations loc = new Locations();
				loc.setPlaceID("0");
				loc.setName("Default");
				loc.setZip(defaultZip);
				loc.setIsGPS("false");
				locations.add(loc);
			}
			
			if (locations.size() > 0) {
				zip = locations.get(0).getZip();
			}
		}
		
		// A zip such as "75201 (GPS)" has the suffix removed, giving "75201", before it is put in
		// the query string.
		if (zip.contains(" (GPS)")) {
			zip = zip.replace(" (GPS)", "");
		}

		
		// The request is sent once per creation, and the map fragment is only added after it
		// completes.
		getRadarTask = new GetRadar();
		getRadarTask.execute("");
 
	
	}
	

    class GetRadar extends AsyncTask< String, String, String >{

		    @Override
		    protected void onPreExecute() {
		        
		    }
	
		    @Override
		    protected String doInBackground(String... params) {
		    	 
		    	// Stays null if there is no data source, becomes an empty string if the request
		    	// fails, and otherwise holds the whole reply body.
		    	String result = null;
		
		        if (MainAppDelegate.getDataSource() != null) {
		        	
		        	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewAnimatedRadar.this);
		        	String wxPathString =  sharedPrefs.getString("weather_server", "http://weather.broadcaster.example/");
		        	// The base comes from the weather_server preference and must end with a slash,
		        	// since getlatlng.php is appended directly to it.
		        	String zipurl = wxPathString + "getlatlng.php?zip=" + zip;

		            result = "";
		        	 URL oracle;
		        	try {
		        		            
						oracle = new URL(zipurl);

		            
		            // Getting a response at a URL
		        	
		            URLConnection con = oracle.openConnection();
		            // getInputStream performs the request; convertStreamToString closes the stream
		            // when it is done.
		            InputStream in = con.getInputStream();
		            result = convertStreamToString(in);
		            
		        } catch (MalformedURLException e) {
		            // new URL() failed
		        	Log.e("HERE", "MALFORMED URL EXCEPTION");
		        } catch (IOException e) {
		        	
		            // openConnection() failed
		        	Log.e("HERE", e.getMessage() + " - " + e);
		        }
			}
			return result;
		}
	
		@Override
		protected void onPostExecute(String content) {
			
			// coords is public and holds the raw reply with a newline after each line;
			// showMapScreen is called only after it is set, so the map fragment is always created
			// after the reply arrives.
			coords = content;
			
			showMapScreen();

		}
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
	
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        // super.onBackPressed pops the top fragment transaction first; once that leaves the
	        // back stack empty, as after popping the single map entry, the activity finishes
	        // instead of showing an empty container.
	        if (mFragmentManager.getBackStackEntryCount() == 0) {
	            finish();
	        }
	    }

    @Override
    public void goToPreviousScreen() {
        mFragmentManager.popBackStack();
    }

	@Override
	public void showTransparency() {
		// The pop removes the settings screen and shows the hidden map again; this requires the
		// map fragment to be present under FD_MAP_SCREEN_TAG.
		mFragmentManager.popBackStack();
		AnimatedRadarFragment f = (AnimatedRadarFragment)mFragmentManager.findFragmentByTag(FD_MAP_SCREEN_TAG);
		f.processLayerTransparency();
	}

    @Override
    public void showMapSettingsScreen() {
        // Any earlier settings fragment is removed in its own transaction, so at most one exists
        // under the tag.
        Fragment mapSettingsFragment = mFragmentManager.findFragmentByTag(FD_MAP_SETTINGS_SCREEN_TAG);

        if(mapSettingsFragment != null){
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(mapSettingsFragment).commit();

        }
        Fragment newMapSettingsFragment = new AnimatedRadarSettingsFragment();

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // The map is hidden rather than removed, so it keeps its state and popping this back-stack
        // entry shows it again.
        ft.hide(mFragmentManager.findFragmentByTag(FD_MAP_SCREEN_TAG));
        ft.add(getFragmentHodler(), newMapSettingsFragment, FD_MAP_SETTINGS_SCREEN_TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void showMapScreen() {
        Fragment mapFragment = mFragmentManager.findFragmentByTag(FD_MAP_SCREEN_TAG);

        // Any existing map fragment is removed, so each completed download builds a fresh
        // AnimatedRadarFragment.
        if(mapFragment != null){
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(mapFragment).commit();
        }
        Fragment newMapFragment = new AnimatedRadarFragment();

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(getFragmentHodler(), newMapFragment, FD_MAP_SCREEN_TAG);
        // This is the back-stack entry that onBackPressed pops before the activity finishes.
        ft.addToBackStack(null);
        ft.commit();
    }

	// helper functions
	private static String convertStreamToString(InputStream is)
			throws UnsupportedEncodingException {

		// Each line gets a trailing newline, so a reply "abc" comes back as "abc\n"; an
		// IOException while reading keeps only the lines read so far.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the stream even when reading fails.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	/**
	 * Both the map and the settings fragments are placed in main_container.
	 */
	private int getFragmentHodler() {
		return R.id.main_container;
	}
	
    @Override
    protected void onPause() {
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
		if (getRadarTask != null) {
			// cancel(true) interrupts the worker, and a cancelled AsyncTask does not run
			// onPostExecute, so no fragment transaction starts on a destroyed activity.
			getRadarTask.cancel(true);
		}
		adView.removeAllViews();
        adView.destroy();
        
        super.onDestroy();

    }
	
    @Override
    public void onStart() {
    	super.onStart();
    	// Sends a screen view under the screen name set in onCreate.
    	MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());    	
        /* Start changes for versioning your app to Amazon */
        if (!isAmazonDevice && !fromAmazonStore ) {
            String[] tags = new String[1];
            
            // The single tag is "Stations." followed by the call_letters string resource.
            tags[0] = "Stations." + getString(R.string.call_letters);
            
            // Start the Quantcast tag
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, tags);
        }
        /* End changes for versioning your app to Amazon */
    	
    }
    
    @Override
    public void onStop() {
    	super.onStop();

        /* Start changes for versioning your app to Amazon */
        if (!isAmazonDevice && !fromAmazonStore ) {
            // When the activity stops, let's tell Quantcast
            QuantcastClient.activityStop();
        }
        /* End changes for versioning your app to Amazon */
    }


	


}
