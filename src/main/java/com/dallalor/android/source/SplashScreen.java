/*
 * Runs the app's launch screen: it may get the device location, downloads station setup data into
 * shared preferences and the data source, may show an interstitial ad, and then opens the main or
 * story screen. onCreate either asks once about GPS, checks the location providers, or goes
 * straight to continueSetup. A fix, the timeout, a denied permission or a refused dialog all lead
 * on to continueSetup. continueSetup starts the ad load and DownloadSetupTask side by side; the
 * download chain and the ad listener both call launchApp, which only proceeds once showHomescreen
 * and dataDownloaded are both true. The paused flag and currentAction let a step that finishes
 * while the activity is paused be replayed from onResume.
 */
package com.dallalor.android.source;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener itself, so the same instance is passed to requestLocationUpdates and
 * removeUpdates and receives onLocationChanged and onProviderDisabled.
 */
public class SplashScreen extends Activity implements LocationListener {
	/**
	 * Created only when the enable_interstitial preference is "1"; otherwise it stays null and no
	 * ad takes part in the launch.
	 */
	private PublisherInterstitialAd mInterstitialAd;
	/**
	 * Both fields hold the location system service: service is used for the provider checks,
	 * locationManager for requesting and removing updates. Every removeUpdates call in this class
	 * is reached only after getUserLocation has assigned locationManager.
	 */
	LocationManager service;
    LocationManager locationManager;
    /**
     * paused is set by onPause and onResume and read by the async tasks, so work that finishes in
     * the background does not move to the next screen while the activity is not in front. The two
     * store flags are set in onCreate and choose the zip lookup path and whether measurement runs.
     */
    boolean paused = false, isAmazonDevice = false, fromAmazonStore = false;
    
    /**
     * launchApp needs showHomescreen and dataDownloaded both true. showHomescreen starts true and
     * is false only while an interstitial is pending; dataDownloaded becomes true at the end of
     * the download chain. showingAd records that the ad took the user out of the app, which moves
     * the launch to onResume.
     */
    private boolean showHomescreen = true, dataDownloaded = false, showingAd = false;
    /**
     * Names the step that onResume replays when an async task finished while paused; an empty
     * string means nothing is pending.
     */
    private String currentAction = "";
    /**
     * Set by the first location callback; once true, the ten-second timeout in checkGPSStatus()
     * does nothing, so the timeout and a fix never both call continueSetup.
     */
    private boolean foundGPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        // The screen name set here is what the screen view hit sent in onStart reports.
        MainAppDelegate.getGaTracker().setScreenName("Splash Screen");
        
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        // getInstallerPackageName returns null when no installer is recorded, which the null check
        // on the next line covers.
        String packageInstallerName = getApplicationContext().getPackageManager()
            .getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = packageInstallerName != null && packageInstallerName.equalsIgnoreCase("com.amazon.venezia");
        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value must be three comma-separated integers; the default gives white.
        String[] colors = sharedPrefs.getString("nav_color","255,255,255").split(",");
        
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
        	Window window = this.getWindow();
        	// Each channel is scaled to 80% and truncated, e.g. "0,128,255" becomes rgb(0, 102,
        	// 204) and the default "255,255,255" becomes rgb(204, 204, 204).
        	int darkerColor = Color.rgb((int)(Integer.parseInt(colors[0])*.8), (int)(Integer.parseInt(colors[1])*.8), (int)(Integer.parseInt(colors[2])*.8));
        	window.setStatusBarColor(darkerColor);
        } 
        
        // gps_asked is false only until alertGPS runs once. After that, the stored gpsEnabled
        // answer decides whether the location step runs at all.
        boolean gpsAsked = sharedPrefs.getBoolean("gps_asked", false);
        if (!gpsAsked) {
        	alertGPS(sharedPrefs);
        } else {
        	boolean gpsEnabled = sharedPrefs.getBoolean("gpsEnabled", false);
        	if (gpsEnabled) {
        		checkGPSStatus(sharedPrefs);
        	} else {
        		continueSetup();
        	}
        }
    }

    private void alertGPS(final SharedPreferences sharedPrefs) {
		// gps_asked is stored before the dialog appears, so the question is never shown again,
		// even if the user leaves without answering.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("gps_asked", true);
		editor.apply();
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// The dialog is offered only when the device lists a provider named "gps". Otherwise
		// gpsEnabled is stored as false and setup continues without location.
		if (locationManager.getAllProviders().contains("gps")) {
			new AlertDialog.Builder(this)
				.setMessage("Would you like to enable GPS?")
				.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
					// Enable saves the choice for later launches and goes straight to the provider
					// check.
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putBoolean("gpsEnabled", true);
						editor.apply();
						checkGPSStatus(sharedPrefs);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					// No saves gpsEnabled as false, so later launches in onCreate skip the
					// location step.
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putBoolean("gpsEnabled", false);
						editor.apply();
						continueSetup();
					}
				})
				.setTitle("Enable GPS?")
				.show();
		} else {
			editor.putBoolean("gpsEnabled", false);
			editor.apply();
			continueSetup();
		}
    }

    private void checkGPSStatus(final SharedPreferences sharedPrefs) {
		// Inside the anonymous listener, this is the listener, so the activity is kept here as the
		// Context for the Toast.
		final SplashScreen splash = this;
		
		service = (LocationManager)this.getSystemService(this.LOCATION_SERVICE);
		// Location counts as available when either the GPS or the network provider is enabled; the
		// dialog appears only when both are off.
		boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enabled) {
			// Fall back to the network provider
			enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}

		if (!enabled) {
			new AlertDialog.Builder(this)
			.setMessage("GPS is disabled on your device. Would you like to go to your settings to enable it now?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				// Yes opens the system location settings and finishes the splash, so setup does
				// not continue in this run and the app has to be opened again.
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(splash,"Please enable GPS in your device settings.",Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
					finish();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// No turns the gpsEnabled preference off, so later launches go straight to
					// continueSetup.
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("gpsEnabled", false);
					editor.apply();
					continueSetup();
				}
			})
			.setTitle("Enable GPS?")
			.show();
		} else {
			// At least one provider is on, so a location request can be made.
			getUserLocation();
		}
    }
    
	private void getUserLocation() {
		// Starts location updates. From API 23 it first checks the runtime permission, and it arms
		// a ten-second timeout that ends the wait when no fix arrives.
		service = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
		
		// Runtime location permission exists from API 23; earlier versions take the manifest grant
		// and use the branch below.
		if (Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// The rationale flag is true when the user has already denied the permission once.
				// In that case the code shows a hint and continues without location instead of
				// asking again.
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
					Toast.makeText(this, "Enable location access for weather information in your area.", Toast.LENGTH_LONG).show();
					continueSetup();
				} else {
					// Request code 0 is the case handled in onRequestPermissionsResult.
					requestPermissions(new String[]{
							Manifest.permission.ACCESS_FINE_LOCATION}, 0);
				}
			} else {
				// After 10000 ms the no-argument checkGPSStatus runs on the main thread. If no
				// callback has set foundGPS by then, it stops updates and continues setup.
				Handler handler = new Handler(Looper.getMainLooper());
			    Runnable r = new Runnable() {
			      public void run() {
			    	  checkGPSStatus();
			      }
			    };
			    handler.postDelayed(r, 10000);

				locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
				// Uses GPS when it is enabled and the network provider otherwise; updates come at
				// least 3000 ms and 10 metres apart.
				boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
				
				if (!enabled) {
					// Fall back to the network provider
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, this);
				} else {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, this);
				}
			}
		} else {
			// Same timeout and provider choice as above, without the runtime permission check.
			Handler handler = new Handler(Looper.getMainLooper());
		    Runnable r = new Runnable() {
		      public void run() {
		    	  checkGPSStatus();
		      }
		    };
		    handler.postDelayed(r, 10000);

			locationManager = (LocationManager) this.getSystemService(this.LOCATION_SERVICE);
			boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if (!enabled) {
				// Fall back to the network provider
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 10, this);
			} else {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, this);
			}
		}
	}

	/**
	 * Timeout handler: when no location callback arrived within ten seconds, it stops listening,
	 * tells the user, and continues setup without a location.
	 */
	public void checkGPSStatus() {
		if (!foundGPS) {
			// removeUpdates is only called when the fine location permission is held.
			if (ContextCompat.checkSelfPermission(this,
	                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationManager.removeUpdates(this);
			}
			Toast.makeText(this, "Location could not be found. If the issue persists, consider disabling GPS.", Toast.LENGTH_SHORT).show();
			continueSetup();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
			case 0:
				// An empty grantResults array is delivered when the request is interrupted, and it
				// is treated like a denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Granted: getUserLocation runs again, now passes the permission check, and
					// starts the updates and the timeout.
					getUserLocation();
				} else {
					continueSetup();
				}
				break;
			default:
				break;
		}
	}

	@SuppressWarnings("deprecation")
	private void continueSetup() {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The value comes from the setup downloaded on an earlier launch, because this launch's
        // DownloadSetupTask only starts at the end of this method.
        if (sharedPrefs.getString("enable_interstitial", "0").equals("1")) {
        	// Holds the launch until the ad closes or fails, even if the data download finishes
        	// first.
        	showHomescreen = false;
            
            // Create the interstitial.
            mInterstitialAd = new PublisherInterstitialAd(this);
            // The ad unit is the stored prefix with "/interstitial" appended, e.g. "/1234/app"
            // becomes "/1234/app/interstitial".
            mInterstitialAd.setAdUnitId(sharedPrefs.getString("adzone_prefix", "") + "/interstitial");

            // Create ad listener
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                	// When showingAd is true the user left the app through the ad, and onResume
                	// performs the launch instead.
                	showHomescreen = true;
                	if (!showingAd) {
                		launchApp();
                	}
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                	// A failed load releases the gate, so the home screen opens as soon as the
                	// data is ready.
                	showHomescreen = true;
                	launchApp();
                }
                
                @Override
                public void onAdLeftApplication() {
                	// Marks the exit through the ad so that onAdClosed skips the launch and
                	// onResume does it.
                	showingAd = true;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
                
                @Override
                public void onAdLoaded() {
                	// Shows the ad as soon as it has loaded. The else branch releases the gate in
                	// case the ad is not actually ready.
                	if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                		mInterstitialAd.show();
                	} else {
                    	showHomescreen = true;
                    	launchApp();
                	}
                }
            });
            
            // Begin loading your interstitial.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        // Start downloading
        DownloadSetupTask dlTask = new DownloadSetupTask();
        // The setup download runs at the same time as the ad load; launchApp waits for both.
        dlTask.execute();
    }

    /**
     * Async Task to download json from URL
     */
    public class DownloadSetupTask extends AsyncTask<Void, Void, Boolean> {
    	/**
    	 * Read when the task is constructed, which happens on the UI thread in continueSetup.
    	 */
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
    	
        @Override
        protected Boolean doInBackground(Void... params) {
        	// Returns false early when paused or without a data source. onPostExecute ignores the
        	// result, so the chain still goes on to finishSetup with whatever is already stored.
        	if (paused || MainAppDelegate.getDataSource() == null) {
        		return false;
        	}
            JSONParser jParser = new JSONParser();
            String callletters = "";

            try {
            	callletters = getString(R.string.call_letters);
                // The call letters are lowercased with the English locale so the setup URL is the
                // same in every device locale.
                JSONObject jObject = jParser.parseJSON("http://data.newsapp.example/Apps/setup_" + callletters.toLowerCase(Locale.ENGLISH) + ".txt");

                // A null result leaves the stored setup untouched, and the task still returns
                // true.
                if (jObject != null) {
                	// Clear old data
                	MainAppDelegate.getDataSource().deleteAllHomeButtons();
                	MainAppDelegate.getDataSource().deleteAllButtons();
                	MainAppDelegate.getDataSource().deleteAllBanners();
                	
	                JSONObject setupObj = jObject.getJSONObject("setup");

                    // Parse Setting
                    JSONArray settingsArray = setupObj.getJSONArray("settings");

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    JSONObject arrayObject;
                    // Each element writes the same keys, so the last element wins. A missing key
                    // throws before editor.apply() runs, and then none of the settings are saved.
                    for (int c = 0; c < settingsArray.length(); c++) {
                        arrayObject = settingsArray.getJSONObject(c);
                        editor.putString("domain", arrayObject.getString("domain"));
                        editor.putString("station_callletters", arrayObject.getString("station_callletters"));
                        editor.putString("ad_callletters", arrayObject.getString("ad_callletters"));
                        editor.putString("default_zip_code",arrayObject.getString("default_zip_code"));
                        editor.putString("static_radar_image",arrayObject.getString("static_radar_image"));
                        editor.putString("adzone_prefix",arrayObject.getString("adzone_prefix"));
                        editor.putString("default_adzone", arrayObject.getString("default_adzone"));
                        editor.putString("widget_path", arrayObject.getString("widget_path"));
                        editor.putString("home_news_path",arrayObject.getString("home_news_path"));
                        editor.putString("closings_url",arrayObject.getString("closings_url"));
                        editor.putString("sports_server", arrayObject.getString("sports_server"));
                        editor.putString("weather_server", arrayObject.getString("weather_server"));
                        editor.putString("closings_server", arrayObject.getString("closings_server"));
                        // The android-specific field is stored under the shorter key
                        // google_maps_api.
                        editor.putString("google_maps_api",arrayObject.getString("google_maps_api_android"));
                        editor.putString("vast_url_live", arrayObject.getString("vast_url_live"));
                        editor.putString("theme", arrayObject.getString("theme"));
                        editor.putString("nav_color", arrayObject.getString("nav_color"));
                        editor.putString("enable_interstitial", arrayObject.getString("enable_interstitial"));
                        // optString returns an empty string for a missing key, so these two links
                        // are optional and keep their previously stored value when absent or
                        // empty.
                        if (!arrayObject.optString("termsofuse").isEmpty()) {
                        	editor.putString("termsofuse", arrayObject.getString("termsofuse"));
                        }
                        if (!arrayObject.optString("privacypolicy").isEmpty()) {
                        	editor.putString("privacypolicy", arrayObject.getString("privacypolicy"));
                        }
                    }
                    // A single apply after the loop updates the in-memory preferences at once, so
                    // finishSetup can read home_news_path right after this task.
                    editor.apply();
                    
                    // Parse Home Buttons
                    JSONArray homeArray = setupObj.getJSONArray("homescreen");
                    // The buttons of every homescreen group are stored as flat home-button rows;
                    // the group itself is not stored.
                    for (int c = 0; c < homeArray.length(); c++) {
                    	JSONObject homeObject = homeArray.getJSONObject(c);
                        JSONArray buttonArray = homeObject.getJSONArray("buttons");
                        for (int i = 0; i < buttonArray.length(); i++) {
                        	arrayObject = buttonArray.getJSONObject(i);
                        	
                        	String dataString = arrayObject.getString("data");
                            String extraString = arrayObject.getString("extra");
                        	// Video gallery buttons take data from tempdata, and live stream
                        	// buttons take extra from tempdata. For example, action_live_stream
                        	// with extra "a" and tempdata "b" stores extra "b".
                        	if (arrayObject.getString("action").equals("action_video_gallery")) {
                        		dataString = arrayObject.getString("tempdata");
                        	}
                        	if (arrayObject.getString("action").equals("action_live_stream")) {
                        		extraString = arrayObject.getString("tempdata");
                        	}
                        	
	                	   MainAppDelegate.getDataSource().createHomeButton(arrayObject.getString("title"),
	                			   dataString,
	                			   extraString,
	                			   arrayObject.getString("image"),
	                			   arrayObject.getString("action"),
	                               arrayObject.getString("adzone"));
                        }
                    }
                    
                    JSONArray containerArray = setupObj.getJSONArray("container");
                    // Container buttons are stored with their container's title, which groups
                    // them.
                    for (int c = 0; c < containerArray.length(); c++) {
                    	JSONObject containerObject = containerArray.getJSONObject(c);
                    	
                    	JSONArray buttonArray = containerObject.getJSONArray("buttons");
                    	for (int i = 0; i < buttonArray.length(); i++) {
	                        arrayObject = buttonArray.getJSONObject(i);
	                        
	                        String dataString = arrayObject.getString("data");
                            String extraString = arrayObject.getString("extra");
	                        if (arrayObject.getString("action").equals("action_video_gallery")) {
	                    		dataString = arrayObject.getString("tempdata");
	                    	}
	                        if (arrayObject.getString("action").equals("action_live_stream")) {
	                    		extraString = arrayObject.getString("tempdata");
	                    	}
	                        
	                	    MainAppDelegate.getDataSource().createButton(arrayObject.getString("title"),
	                	    		dataString,
	                	    		extraString,
	                	    		arrayObject.getString("action"),
	                	    		containerObject.getString("title"),
	                			    arrayObject.getString("adzone"));
	                        
                    	}
                    }
                    
                    JSONArray bannersArray = setupObj.getJSONArray("banners");
                    // Banner fields, including the schedule dates, times and days, are stored as
                    // raw strings without being interpreted here.
                    for (int i = 0; i < bannersArray.length(); i++) {
                    	arrayObject = bannersArray.getJSONObject(i);
                    	MainAppDelegate.getDataSource().createBanner(arrayObject.getString("id"),
                    			arrayObject.getString("image"),
                    			arrayObject.getString("image2x"),
                    			arrayObject.getString("image_land"),
                    			arrayObject.getString("image_land2x"),
                    			arrayObject.getString("link"),
                    			arrayObject.getString("module"),
                    			arrayObject.getString("type"),
                    			arrayObject.getString("startDate"),
                    			arrayObject.getString("endDate"),
                    			arrayObject.getString("startTime"),
                    			arrayObject.getString("endTime"),
                    			arrayObject.getString("days"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The step is recorded before the pause check, so when paused, onResume replays
            // finishSetup.
            currentAction = "finish_setup";
            if (!paused) {
                finishSetup();
            }
        }
    }
    
    /**
     * With no home_news_path configured, the launch info request is skipped and the app launches
     * straight away.
     */
    private void finishSetup() {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!sharedPrefs.getString("home_news_path", "").equals("")) {
        	DownloadLaunchInfoTask dlTask = new DownloadLaunchInfoTask();
            dlTask.execute();
        } else {
        	dataDownloaded = true;
        	launchApp();
        }
    }
    
    /**
     * Fetches a pipe-separated launch info string from the station domain and stores the home news
     * thumbnail and the closings flag.
     */
    public class DownloadLaunchInfoTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Boolean doInBackground(final Void... args) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
			String domain = sharedPrefs.getString("domain","");
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// results stays empty when the request fails, which leads to the defaults below.
			String results = "";
			String ret = "closings_false";
			
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpGet httpget = new HttpGet("http://" + domain + "/templates/appLaunchInfo");
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				results = httpclient.execute(httpget, responseHandler);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down in finally, whether or not the request
				// succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			
			String thumbnail = "";
			// For example, "1|thumb.jpg|closings_true" gives thumbnail "1|thumb.jpg" and ret
			// "closings_true". An empty response splits into a single piece, keeping thumbnail ""
			// and ret "closings_false".
			String[] vals = results.split("\\|");
			if (vals.length > 2) {
				thumbnail = vals[0]+"|"+vals[1];
				ret = vals[2];
			}
			
			// The check is a case-insensitive substring match, so "Closings_True" also sets
			// has_closings to "true".
			if (ret.toLowerCase(Locale.ENGLISH).contains("closings_true")) {
				editor.putString("has_closings", "true");
			} else {
				editor.putString("has_closings", "false");
			}
			// news_updated_path is reset to "/" and the update time is stamped on every launch.
			editor.putString("news_updated_path", "/");
			editor.putLong("news_updated_timestamp", System.currentTimeMillis());
			editor.putString("home_news_image", thumbnail.trim());
            
            editor.apply();
            
			// Returns true even when the request failed; the defaults have been written by then.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean restoreSuccessful) {
            // dataDownloaded is set even while paused, so the launchApp reached from onResume can
            // pass its gate.
            currentAction = "finish_story_image";
            dataDownloaded = true;
            if (!paused) {
            	finishStoryImage();
            }
		}
	}

    /**
     * Forwards to finishClosings, which calls launchApp; onResume can enter at either step.
     */
    private void finishStoryImage() {
        finishClosings();
    }

    private void finishClosings() {
        launchApp();
    }

    private void launchApp() {
    	// With an ad enabled and the data ready first, this returns until onAdClosed or
    	// onAdFailedToLoad sets showHomescreen. isFinishing stops a second call from starting
    	// another screen once one has been opened.
    	if (showHomescreen && dataDownloaded && !isFinishing()) {
    		showHomeActivity();
    	}
    }
    
    private void showHomeActivity() {
    	// Chooses the next screen from the launch intent's extras: a normal start, a widget story,
    	// or a push target.
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String sid = "", st = "", mn = "", path = "";
        boolean isWidget = false;
        boolean isPush = false;
        
        if (extras != null) {
        	// A widget launch needs both sid and path.
        	if (extras.containsKey("sid") && extras.containsKey("path")) {
        		sid = extras.getString("sid");
        		path = extras.getString("path");
        		isWidget = true;
        	}
            // A push flagged with onesignaldata "true" may carry sid, st and mn, each optional.
            if (extras.containsKey("onesignaldata") && extras.getString("onesignaldata").equals("true")) {
            	if (extras.containsKey("sid")) {
            		sid = extras.getString("sid");
            	}
            	if (extras.containsKey("st")) {
            		st = extras.getString("st");
            	}
            	if (extras.containsKey("mn")) {
            		mn = extras.getString("mn");
            	}
            	isPush = true;
            }
        	// The JSON payload carries either sid with st, or mn, which becomes "autoClosings".
        	// Any failure clears all three values, and isPush is then left unchanged by this
        	// block.
        	if (extras.containsKey("com.parse.Data")) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(extras.getString("com.parse.Data"));
					if (obj.has("sid")) {
						sid = obj.getString("sid");
						st = obj.getString("st");
					} else if (obj.has("mn")) {
						mn = "autoClosings";
					}
					isPush = true;
				} catch (Throwable t) {
					sid = "";
					st = "";
					mn = "";
				}
			}
        }
        
        // Bundle.getString returns null for a key stored with a null value; in that case nothing
        // is started here.
        if (sid != null && mn != null) {
        	// With no story id and no module name, the app opens normally.
        	if (sid.equals("") && mn.equals("")) {
        		// Open the app normally
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
        	} else {
        		if (isWidget) {
        			// Open a news select from the widget
        			Intent wintent = new Intent(this, ScreenSlideActivity.class);
        			// The widget's pos extra picks the starting page; it defaults to 0.
        			wintent.putExtra("startPage", extras.getInt("pos", 0));
        			wintent.putExtra("container", "");
                    wintent.putExtra("adzone", sharedPrefs.getString("default_adzone", ""));
                    startActivity(wintent);
                    finish();
        		} else if (isPush) {
        			// Open the app to the correct screen
                	Intent mainIntent = new Intent(this, MainActivity.class);
                	// Only non-empty values are passed on to MainActivity.
                	if (!sid.equals("")) mainIntent.putExtra("sid", sid);
                    if (!st.equals("")) mainIntent.putExtra("st", st);
                    if (!mn.equals("")) mainIntent.putExtra("mn", mn);
                    startActivity(mainIntent);
                    finish();
        		} else {
        			// Download the notification
        			String [] params = {sid, path};
                	
                	DownloadNotificationTask task = new DownloadNotificationTask();
                	task.execute(params);
        		}
        	}
        }
    }
    
    /**
     * Async Task to download notification sid from URL
     */
    public class DownloadNotificationTask extends AsyncTask<String, Void, Boolean> {
    	/**
    	 * Read when the task is constructed on the UI thread.
    	 */
    	final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
    	
        @Override
        protected Boolean doInBackground(String... params) {
        	// Expects exactly two parameters: the story id and the news path it belongs to.
        	String sid = params[0];
        	String path = params[1];
        	
            JSONParser jParser = new JSONParser();
            String domain = "";

            domain = sharedPrefs.getString("domain", "");
        	
            if (paused || MainAppDelegate.getDataSource() == null) {
            	return false;
            }   
            
            try {
                // Requests the headline story for the given sid from the stored domain.
                JSONObject jObject = jParser.parseJSON("http://" + domain + "/templates/json_headline_story?sid=" + sid);
                if (jObject != null) {
                    // get the new stories, then clear old news articles
                    JSONObject newsObj = jObject.getJSONObject("news");
                    JSONArray newsArray = newsObj.getJSONArray("article");
                    MainAppDelegate.getDataSource().deleteAllNewsArticles();
                    MainAppDelegate.getDataSource().deleteSlideShows();
                    MainAppDelegate.getDataSource().deleteVideos();
                    MainAppDelegate.getDataSource().deleteDocuments();
                    MainAppDelegate.getDataSource().deleteRelatedStories();
                    MainAppDelegate.getDataSource().deleteLinks();
                    MainAppDelegate.getDataSource().deleteFeatureImages();
                    
                    JSONObject arrayObject;
                    String thumbString = "";
                    // Each article is stored along with its optional lists. A list is read only
                    // when its flag is exactly the string "true".
                    for (int i = 0; i < newsArray.length(); i++) {
                        arrayObject = newsArray.getJSONObject(i);
                        MainAppDelegate.getDataSource().createNewsArticle(arrayObject.getString("storyid"),
                                arrayObject.getString("title"),
                                arrayObject.getString("article"),
                                arrayObject.getString("link"),
                                arrayObject.getString("summary"),
                                arrayObject.getString("date"),
                                arrayObject.getString("placement"),
                                arrayObject.getString("author"),
                                arrayObject.getString("thumbnail"),
                                arrayObject.getString("image"),
                                arrayObject.getString("gaddress"),
                                path,
                                arrayObject.getString("hasSlideShow"),
                                arrayObject.getString("hasVideos"),
                                arrayObject.getString("isBreaking"),
                                arrayObject.getString("imageshortcaption"),
                                arrayObject.getString("hasDocs"),
                                arrayObject.getString("hasRelated"),
                                arrayObject.getString("hasLinks"),
                                arrayObject.getString("showComments"),
                                arrayObject.getString("hasFeatureImages"),
                                arrayObject.getString("sideBar"),
                                arrayObject.getString("embeddedHTML"),
                                arrayObject.getString("isNativeAd"));
                        // The first article gives the home thumbnail in the same "flag|thumbnail"
                        // form used by the launch info, e.g. "true|thumb.jpg".
                        if (i == 0) {
                        	thumbString = arrayObject.getString("isBreaking")+"|"+arrayObject.getString("thumbnail");
                        }
                        if (arrayObject.getString("hasSlideShow").equals("true")) {
                            JSONArray slideArray = arrayObject.getJSONArray("slideshow");
                            for (int j = 0; j < slideArray.length(); j++) {
                                JSONObject slideObject = slideArray.getJSONObject(j);

                                MainAppDelegate.getDataSource().addSlideImage(arrayObject.getString("storyid"),
                                        slideObject.getString("url"),
                                        slideObject.getString("caption"));
                            }
                        }
                        if (arrayObject.getString("hasVideos").equals("true")) {
                            JSONArray vidArray = arrayObject.getJSONArray("video");
                            for (int j = 0; j < vidArray.length(); j++) {
                                JSONObject vidObject = vidArray.getJSONObject(j);
                                
                                MainAppDelegate.getDataSource().addVideo(arrayObject.getString("storyid"),
                                		vidObject.getString("id"),
                                		vidObject.getString("title"),
                                		vidObject.getString("duration"),
                                		vidObject.getString("hd_url"),
                                		vidObject.getString("sd_url"),
                                		vidObject.getString("caption_url"),
                                		vidObject.getString("category"));
                            }
                        }
                        if (arrayObject.getString("hasDocs").equals("true")) {
                            JSONArray docArray = arrayObject.getJSONArray("documents");
                            for (int j = 0; j < docArray.length(); j++) {
                                JSONObject docObject = docArray.getJSONObject(j);
                                
                                MainAppDelegate.getDataSource().addDocument(arrayObject.getString("storyid"),
                                		docObject.getString("title"),
                                		docObject.getString("url"));
                            }
                        }
                        if (arrayObject.getString("hasRelated").equals("true")) {
                            JSONArray relatedArray = arrayObject.getJSONArray("related");
                            for (int j = 0; j < relatedArray.length(); j++) {
                                JSONObject relatedObject = relatedArray.getJSONObject(j);
                                
                                MainAppDelegate.getDataSource().addRelatedStory(arrayObject.getString("storyid"),
                                		relatedObject.getString("url"),
                                		relatedObject.getString("title"));
                            }
                        }
                        if (arrayObject.getString("hasLinks").equals("true")) {
                            JSONArray linkArray = arrayObject.getJSONArray("links");
                            for (int j = 0; j < linkArray.length(); j++) {
                                JSONObject linkObject = linkArray.getJSONObject(j);
                                
                                MainAppDelegate.getDataSource().addLinks(arrayObject.getString("storyid"),
                                		linkObject.getString("title"),
                                		linkObject.getString("url"));
                            }
                        }
                        if (arrayObject.getString("hasFeatureImages").equals("true")) {
                            JSONArray featureArray = arrayObject.getJSONArray("featureImages");
                            for (int j = 0; j < featureArray.length(); j++) {
                                JSONObject featureObject = featureArray.getJSONObject(j);
                                
                                MainAppDelegate.getDataSource().addFeatureImage(arrayObject.getString("storyid"),
                                		featureObject.getString("src"),
                                		featureObject.getString("title"),
                                		featureObject.getString("caption"),
                                		featureObject.getString("shortCaption"),
                                		featureObject.getString("credit"));
                            }
                        }
                    }
                    
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Encoded slashes are restored, e.g. "%2Fhome%2Fheadlines" is stored as
                    // "/home/headlines".
                    editor.putString("news_updated_path",path.replace("%2F","/"));
                    editor.putLong("news_updated_timestamp",System.currentTimeMillis());
                    // The raw, unreplaced path is compared with home_news_path, using
                    // "/home/headlines" when none is stored. The thumbnail is only replaced when
                    // this story belongs to the home list and the first article supplied one.
                    if (sharedPrefs.getString("home_news_path","/home/headlines").equals(path) && !thumbString.equals("")) {
                    	editor.putString("home_news_image", thumbString);
                    }
                    editor.apply();
                }
                else {
                	// A null response returns false, but onPostExecute ignores the result and
                	// still opens the story screen.
                	return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // As in the other tasks, the step is recorded so onResume can replay it after a pause.
            currentAction = "show_notification";
            if (!paused) 
            	showNotificationActivity();
        }
    }
    
    private void showNotificationActivity() {
    	// Opens the slide screen at page 0, the first stored article.
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Open the downloaded story
		Intent intent = new Intent(this, ScreenSlideActivity.class);
		intent.putExtra("startPage", 0);
		intent.putExtra("container", "");
        intent.putExtra("adzone", sharedPrefs.getString("default_adzone", ""));
        startActivity(intent);
        finish();
    }

    @Override
    public void onLocationChanged(Location location) {
    	// Disarms the ten-second timeout so it does not also continue setup.
    	foundGPS = true;
    	
		if (!isAmazonDevice && !fromAmazonStore) {
			// The coordinates are copied into finals for the background thread.
			final double lat = location.getLatitude(), lng = location.getLongitude();
			new Thread(new Runnable() {
				public void run() {
					// The geocoder runs off the UI thread because the lookup can block. It asks
					// for up to 10 addresses and takes the first that has a postal code.
					Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
					String zipcode = "";

					try {
						List<Address> addresses = gcd.getFromLocation(lat, lng, 10);

						if (addresses != null) {
							for (Address adrs : addresses) {
								if (adrs.getPostalCode() != null) {
									zipcode = adrs.getPostalCode();
									break;
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The current-location row (id "1") is replaced only when a zip was found, and
					// setup continues on the UI thread either way.
					if (!zipcode.equals("")) {
						MainAppDelegate.getDataSource().deleteCurrentLocation();
						MainAppDelegate.getDataSource().addLocation("1", "Current Location", zipcode, "true");
					}
					runOnUiThread(new Runnable() {
						public void run() {
							continueSetup();
						}
					});
				}
			}).start();
		} else {
			// The coordinates are passed as strings to downloadText, which resolves the zip
			// through the weather server.
			final String [] params = {String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};
			
			this.runOnUiThread(new Runnable() {
			    public void run() {
			    	downloadText asyncTask = new downloadText();
			        asyncTask.execute(params);
			    }
			});
	    }
		
		try {
			// Stops further callbacks so a later fix does not run continueSetup again; a
			// SecurityException is caught and printed.
			locationManager.removeUpdates(this);
        } catch (SecurityException e) {
        	e.printStackTrace();
        }
		
		// The Amazon branch continues in downloadText.onPostExecute, the other branch once its
		// lookup thread has stored the zip.
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onProviderDisabled(String provider) {
    	// Setting foundGPS disarms the timeout, because both dialog buttons continue setup
    	// themselves.
    	foundGPS = true;
    	
    	final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		new AlertDialog.Builder(this)
		.setMessage("Location access is disabled on your device. Would you like to enable it now?")
		.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Enable opens the location settings and continues setup at the same time, without
				// waiting for the user to return.
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				continueSetup();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancel also turns off gpsEnabled for later launches.
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("gpsEnabled", false);
				editor.apply();
		    	continueSetup();
			}
		})
		.setTitle("Location Access Disabled")
		.show();
		
		try {
			locationManager.removeUpdates(this);
        } catch (SecurityException e) {
        	e.printStackTrace();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
    
    /**
     * Resolves a zip code from the latitude and longitude through the stored weather server. It
     * returns the response body, or null on failure.
     */
    class downloadText extends AsyncTask<String, String, String> {
    	@Override
	    protected String doInBackground(String... params) {
    		String lat = params[0];
    		String lng = params[1];
        	
	    	HttpClient httpclient = new DefaultHttpClient();
	    	
	    	String wxServer = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this).getString("weather_server", "http://weather.newsapp.example/");
			
			// The stored server address is expected to end with a slash, as the default does,
			// because the script name is appended directly.
			HttpGet httpget = new HttpGet(wxServer + "getzip.php?lat=" + lat + "&lng=" + lng);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseBody = null;
			try {
				responseBody = httpclient.execute(httpget, responseHandler);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//shut down the connection
			httpclient.getConnectionManager().shutdown();
			
			return responseBody;
        }
    	
    	@Override
        protected void onPostExecute(String response) {
    		// The body is stored unchanged as the zip of the current location, and setup continues
    		// whether or not a zip came back.
    		if (response != null) {
    			MainAppDelegate.getDataSource().deleteCurrentLocation();
    			MainAppDelegate.getDataSource().addLocation("1", "Current Location", response, "true");
    		}
    		
    		continueSetup();
        }
    }
    
	@Override
    protected void onPause() {
        super.onPause();
        // The async tasks check this flag before moving to the next screen.
        paused = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        
        // Replays the step a task finished while paused and then clears it. Otherwise, returning
        // from an ad that left the app releases the gate and launches.
        if (!currentAction.equals("")) {
	        switch (currentAction) {
	        	case "finish_setup":
	        		finishSetup();
	        		break;
	        	case "finish_story_image":
	        		finishStoryImage();
	        		break;
	        	case "finish_closings":
	        		finishClosings();
	        		break;
	        	case "show_notification":
	        		showNotificationActivity();
	        		break;
	        }
	        currentAction = "";
        } else if (showingAd) {
			showHomescreen = true;
			launchApp();
		}
    }
    
    @Override
    public void onStart() {
        // Sends the screen view named in onCreate and starts measurement.
        super.onStart();

        // Report the screen view
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

		// Measurement runs only when neither store flag is set. onStop checks the same flags, so
		// start and stop calls stay paired.
		if (!isAmazonDevice && !fromAmazonStore) {
			String[] labels = {"Stations." + getString(R.string.call_letters)};

			// Begin Quantcast measurement
			QuantcastClient.activityStart(this
					, getString(R.string.quantcast_api_key)
					, null
					, labels); // App-specific labels
		}
    }
    
    @Override
	public void onStop() {
        super.onStop();

		if (!isAmazonDevice && !fromAmazonStore) {
			QuantcastClient.activityStop();
		}
    }
}
