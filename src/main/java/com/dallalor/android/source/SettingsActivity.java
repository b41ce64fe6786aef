/*
 * Builds the app settings screen from one of two preference layouts, chosen by the call_letters
 * string resource, and wires each entry to an action. The actions are store links, web pages,
 * other screens, OneSignal push tags or a one-shot location lookup. Tag checkboxes start unchecked
 * and are ticked only when OneSignal's stored tags come back as "true". Turning on the GPS
 * checkbox runs getUserLocation, which may request permission. The first fix in onLocationChanged
 * is reverse-geocoded to a postal code, stored as the current location, and location updates then
 * stop. onStart and onStop report screen views and Quantcast sessions.
 */
package com.dallalor.android.source;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the LocationListener, so location callbacks arrive on this activity and
 * removeUpdates(this) is what stops them.
 */
public class SettingsActivity extends PreferenceActivity implements LocationListener {

    // Location Manager for getting user location
    LocationManager locationManager;

    // Is the user on an Amazon device or bought from Amazon?
    boolean isAmazonDevice = false;
    /**
     * Set in onCreate before any click or onStart runs, together with isAmazonDevice; either flag
     * switches store links to the Amazon URL, sends geocoding through downloadText and turns off
     * Quantcast reporting.
     */
    boolean fromAmazonStore = false;

    /**
     * Set only in onLocationChanged and never cleared, so after one fix no later checkGPSStatus
     * call in this activity shows the warning toast.
     */
    private boolean foundGPS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This call_letters value comes from a string resource, whereas the share subject later
        // reads station_callletters from shared preferences; the two need not match.
        String callletters = getString(R.string.call_letters);
        // The same two values are tested again further down, so the rest of onCreate only looks up
        // preferences that exist in the layout loaded here; changing one test without the other
        // would make findPreference return null.
        if(callletters.equals("GRAYDC") || callletters.equals("AGGIE") ) {
            addPreferencesFromResource(R.xml.min_preferences);
        } else {
            addPreferencesFromResource(R.xml.preferences);
        }

        //Get tracker.
        MainAppDelegate.getGaTracker().setScreenName("App Settings");

        // Check if the user is on an Amazon device or installed the app from the Amazon store
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        // getInstallerPackageName returns null for sideloaded installs, hence the null check on
        // the next line.
        String installerPackage = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = installerPackage != null && installerPackage.equalsIgnoreCase("com.amazon.venezia");

        // Share Button
        PreferenceScreen shareBtn = (PreferenceScreen) findPreference("share_app");
        // Each click listener returns false, so the click is not reported as handled and the
        // preference's default click behaviour still runs after the intent starts.
        shareBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                String callletters = sharedPrefs.getString("station_callletters", "");

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Locale.ENGLISH keeps the upper-casing independent of the device language; for
                // example, "wxyz" becomes "WXYZ" even under a Turkish locale. If the preference is
                // missing, the subject contains an empty name.
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out the new " + callletters.toUpperCase(Locale.ENGLISH) + " app!");
                // Defaults to the Play Store market URI for this package, and is replaced by the
                // Amazon web link when either Amazon flag is set, so a share sent from an Amazon
                // install points to that store.
                String urlToGet = "market://details?id=" + getApplicationContext().getPackageName();
                if (isAmazonDevice || fromAmazonStore){
                    urlToGet = "http://www.amazon.com/gp/mas/dl/android?p="+getApplicationContext().getPackageName();
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT, urlToGet);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return false;
            }
        });

        // Rate Button
        PreferenceScreen rateBtn = (PreferenceScreen) findPreference("rate_app");
        rateBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                // Same store choice as the share button, but opened directly with ACTION_VIEW
                // instead of sent as text.
                String urlToGet = "market://details?id=" + getApplicationContext().getPackageName();
                if (isAmazonDevice || fromAmazonStore){
                    urlToGet = "http://www.amazon.com/gp/mas/dl/android?p="+getApplicationContext().getPackageName();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlToGet));
                startActivity(intent);

                return false;
            }
        });

        // Saved Stories Button
        PreferenceScreen savedBtn = (PreferenceScreen) findPreference("saved_stories");
        savedBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, ViewSavedStories.class);
                startActivity(intent);
                return false;
            }
        });

        // Terms Of Use Button
        PreferenceScreen termsBtn = (PreferenceScreen) findPreference("show_terms");
        termsBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                String termsLoc = "";
                // A non-empty termsofuse preference overrides the bundled R.string.termsofuse
                // path, so the server-provided path wins when present.
                if(sharedPrefs.getString("termsofuse","")!=null && !sharedPrefs.getString("termsofuse","").isEmpty()) {
                    termsLoc = sharedPrefs.getString("termsofuse","");
                } else {
                    termsLoc = getString(R.string.termsofuse);
                }
                ActionHandler aHandler = new ActionHandler(SettingsActivity.this);
                Intent intent = aHandler.getSingleIntent("action_get_url", getString(R.string.title_terms), "http://"+sharedPrefs.getString("domain","")+termsLoc , "false", "", sharedPrefs.getString("default_adzone",""), "");
                startActivity(intent);
                return false;
            }
        });

        // Privacy Policy Button
        PreferenceScreen privacyBtn = (PreferenceScreen) findPreference("show_privacy");
        privacyBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                String privacyPolicyLoc = "";
                // Same override rule as the terms button: a non-empty privacypolicy preference
                // beats the bundled resource.
                if(sharedPrefs.getString("privacypolicy","")!=null && !sharedPrefs.getString("privacypolicy","").isEmpty()) {
                    privacyPolicyLoc = sharedPrefs.getString("privacypolicy","");
                } else {
                    privacyPolicyLoc = getString(R.string.privacypolicy);
                }
                ActionHandler aHandler = new ActionHandler(SettingsActivity.this);
                Intent intent = aHandler.getSingleIntent("action_get_url", getString(R.string.title_privacy), "http://"+sharedPrefs.getString("domain","")+privacyPolicyLoc, "false", "", sharedPrefs.getString("default_adzone",""), "");
                startActivity(intent);
                return false;
            }
        });

        // Persistent navigation bar
        final CheckBoxPreference expandNavEnabledBox = (CheckBoxPreference) findPreference("expandNavBar");
        // The listener writes the new value itself and then returns true, which also lets the
        // preference persist it, so expandNavBar ends up stored either way.
        expandNavEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                if ((Boolean) newValue) {

                    SharedPreferences.Editor ed = sharedPrefs.edit();
                    ed.putBoolean("expandNavBar", true);
                    ed.apply();

                } else {

                    SharedPreferences.Editor ed = sharedPrefs.edit();
                    ed.putBoolean("expandNavBar", false);
                    ed.apply();

                }
                return true;
            }

        });

        // News Alerts Check Box
        final CheckBoxPreference newsAlertEnabledBox = (CheckBoxPreference) findPreference("newsAlertEnabled");
        // setChecked also persists the value, so the stored newsAlertEnabled flag is reset to
        // false on every visit until the tags callback ticks it.
        newsAlertEnabledBox.setChecked(false); // unchecked until the tags are loaded
        newsAlertEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the checkbox keep its new state after the tag is sent; the
                // tag value is the string "true" or "false", matching what the getTags callback
                // compares against.
                if ((Boolean) newValue) {
                    // For turning on checkbox
                    OneSignal.sendTag("News", "true");
                } else {
                    OneSignal.sendTag("News", "false");
                }
                return true;
            }

        });

        // The minimal layout has only the News alert, so only that tag is read back here; the
        // other buttons and checkboxes are wired only in the else branch.
        if(callletters.equals("GRAYDC") || callletters.equals("AGGIE")) {
            // getTags answers asynchronously; a null tags object, as when none are available,
            // leaves the checkbox unchecked.
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(final JSONObject tags) {
                    if (tags == null)
                        return;
                    // The callback is not on the UI thread, so preference widgets are only touched
                    // inside runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only a tag that exists and equals "true" ticks the box; "false",
                                // a missing key or any other value leaves the unchecked state set
                                // earlier.
                                if (tags.has("News") && tags.getString("News").equals("true")) {
                                    newsAlertEnabledBox.setChecked(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {

            // Edit Locations
            PreferenceScreen locationsBtn = (PreferenceScreen) findPreference("edit_locations");
            // These three buttons only open other activities and return false so the default click
            // handling continues.
            locationsBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsActivity.this, ViewEditLocations.class);
                    startActivity(intent);
                    return false;
                }
            });

            // Edit Closings
            PreferenceScreen closingsBtn = (PreferenceScreen) findPreference("edit_closings");
            closingsBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsActivity.this, ViewClosings.class);
                    startActivity(intent);
                    return false;
                }
            });

            // Edit Severe
            PreferenceScreen severeBtn = (PreferenceScreen) findPreference("edit_severe");
            severeBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsActivity.this, ViewSevereLocations.class);
                    startActivity(intent);
                    return false;
                }
            });

            // Weather Alerts Check Box
            final CheckBoxPreference weatherAlertEnabledBox = (CheckBoxPreference) findPreference("weatherAlertEnabled");
            // Each alert checkbox below follows the News pattern: it is reset to unchecked here,
            // sends its own tag key on change and is ticked by the shared getTags callback further
            // down.
            weatherAlertEnabledBox.setChecked(false); // unchecked until the tags are loaded
            weatherAlertEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        // For turning on checkbox
                        OneSignal.sendTag("Weather", "true");
                    } else {
                        OneSignal.sendTag("Weather", "false");
                    }
                    return true;
                }

            });

            // Weather Updates Alerts Check Box
            final CheckBoxPreference wxupdatesAlertEnabledBox = (CheckBoxPreference) findPreference("wxupdatesAlertEnabled");
            wxupdatesAlertEnabledBox.setChecked(false); // unchecked until the tags are loaded
            wxupdatesAlertEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        // For turning on checkbox
                        OneSignal.sendTag("WxUpdates", "true");
                    } else {
                        OneSignal.sendTag("WxUpdates", "false");
                    }
                    return true;
                }

            });

            // Sports Alerts Check Box
            final CheckBoxPreference sportsAlertEnabledBox = (CheckBoxPreference) findPreference("sportsAlertEnabled");
            sportsAlertEnabledBox.setChecked(false); // unchecked until the tags are loaded
            sportsAlertEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        // For turning on checkbox
                        OneSignal.sendTag("Sports", "true");
                    } else {
                        OneSignal.sendTag("Sports", "false");
                    }
                    return true;
                }

            });

            // General Alerts Check Box
            final CheckBoxPreference generalAlertEnabledBox = (CheckBoxPreference) findPreference("generalAlertEnabled");
            generalAlertEnabledBox.setChecked(false); // unchecked until the tags are loaded
            generalAlertEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        // For turning on checkbox
                        OneSignal.sendTag("General", "true");
                    } else {
                        OneSignal.sendTag("General", "false");
                    }
                    return true;
                }

            });

            // Live Alerts Check Box
            final CheckBoxPreference liveAlertEnabledBox = (CheckBoxPreference) findPreference("liveAlertEnabled");
            liveAlertEnabledBox.setChecked(false); // unchecked until the tags are loaded
            liveAlertEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        // For turning on checkbox
                        OneSignal.sendTag("Live", "true");
                    } else {
                        OneSignal.sendTag("Live", "false");
                    }
                    return true;
                }

            });

            // GPS location check box
            final CheckBoxPreference gpsEnabledBox = (CheckBoxPreference) findPreference("gpsEnabled");
            // Turning the box on starts a location lookup; turning it off removes the stored
            // current location at once. Either way true is returned, so the box state is saved
            // immediately, even before a location or permission is obtained.
            gpsEnabledBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((Boolean) newValue) {
                        getUserLocation();
                    } else {
                        MainAppDelegate.getDataSource().deleteCurrentLocation();
                    }
                    return true;
                }

            });

            // Update the tag checkboxes
            OneSignal.getTags(new OneSignal.GetTagsHandler() {
                @Override
                public void tagsAvailable(final JSONObject tags) {
                    // runs on background thread so have to change to UI thread
                    if (tags == null)
                        return;
                    // One callback checks all six keys; each key is tested on its own, so a tag
                    // set with only some keys ticks only those boxes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each check only sets true, never false, so the box state after
                                // the callback is the earlier reset to false overlaid with any
                                // "true" tags.
                                if(tags.has("News") && tags.getString("News").equals("true")) {
                                    newsAlertEnabledBox.setChecked(true);
                                }

                                if(tags.has("Weather") && tags.getString("Weather").equals("true")) {
                                    weatherAlertEnabledBox.setChecked(true);
                                }

                                if(tags.has("WxUpdates") && tags.getString("WxUpdates").equals("true")) {
                                    wxupdatesAlertEnabledBox.setChecked(true);
                                }

                                if(tags.has("Sports") && tags.getString("Sports").equals("true")) {
                                    sportsAlertEnabledBox.setChecked(true);
                                }

                                if(tags.has("General") && tags.getString("General").equals("true")) {
                                    generalAlertEnabledBox.setChecked(true);
                                }

                                if(tags.has("Live") && tags.getString("Live").equals("true")) {
                                    liveAlertEnabledBox.setChecked(true);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

    }

    // Gets location of the user
    private void getUserLocation() {
        // Ask for location permission of Marshmallow and up
        // If new Android version, ask for permission
        if (Build.VERSION.SDK_INT >= 23) {
            // Runtime permission checks are needed only from API 23; below that the permission
            // comes from the install, so the else branch requests updates directly.
            int hasLocationPermission = ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            // Without permission the method asks for it and returns; onRequestPermissionsResult
            // calls back into this method once the request is granted.
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // When a rationale should be shown, the message appears before the request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Enable location access for weather information in your area.", Snackbar.LENGTH_LONG);
                    snackBar.show();
                }
                // Request code 0 must match the case handled in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                // Can't show location
                return;
            } else {
                // Check after 10 seconds if no location was found
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable r = new Runnable() {
                    public void run() {
                        checkGPSStatus();
                    }
                };
                // Runs checkGPSStatus on the main looper 10000 ms (10 seconds) later; if no fix
                // arrived by then, the user sees a warning.
                handler.postDelayed(r, 10000);


                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Both variables get the same system service; the GPS provider is used when
                // enabled, otherwise the network provider.
                boolean enabledGPS = service
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!enabledGPS) {
                    // Updates are requested at least 3000 ms and 10 metres apart, but
                    // onLocationChanged removes them after the first fix, so in practice only one
                    // fix is used.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 3000, 10, this);
                } else {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 3000, 10, this);
                }
            }
        } else {
            // Check after 10 seconds if no location was found
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable r = new Runnable() {
                public void run() {
                    checkGPSStatus();
                }
            };
            // Same timeout, provider choice and request as the API 23+ branch, without a
            // permission check.
            handler.postDelayed(r, 10000);

            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            boolean enabledGPS = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabledGPS) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 3000, 10, this);
            } else {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 3000, 10, this);
            }
        }
    }

    // Warn the user if no location has been found yet
    public void checkGPSStatus() {
        // foundGPS is still false only if onLocationChanged has not run since this activity was
        // created.
        if(!foundGPS) {
            int hasLocationPermission = ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if(hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // Updates are removed here only when the permission is not granted; with
                // permission they stay active, so a late fix can still arrive.
                locationManager.removeUpdates(SettingsActivity.this);
            }
            Toast.makeText(SettingsActivity.this, "Location could not be found. If the issue persists, consider disabling GPS.", Toast.LENGTH_SHORT).show();
        }
    }

    // Handle user permission response
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 0, the one sent by getUserLocation, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant retries the lookup, which now takes the permission-granted branch.
                    getUserLocation();
                } else {
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                    SharedPreferences.Editor ed = sharedPrefs.edit();
                    // A denial or cancelled request, which gives an empty results array, stores
                    // gpsEnabled as false. This writes shared preferences directly rather than
                    // through the checkbox object.
                    ed.putBoolean("gpsEnabled", false);
                    ed.apply();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // Set first so the pending checkGPSStatus sees a fix even when geocoding later finds no
        // postal code.
        foundGPS = true;
        // Amazon installs geocode through the downloadText AsyncTask; all others use a plain
        // thread. Both paths take the first address with a postal code.
        if(isAmazonDevice||fromAmazonStore) {
            // Coordinates are passed as strings because downloadText takes String parameters, and
            // they are parsed back to doubles there.
            final String[] params = {String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())};

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The task is started from the main thread, which older Android versions
                    // require for AsyncTask.execute.
                    new downloadText().execute(params);
                }
            });
        } else {
            // Geocoding may use the network, so it runs off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Geocoder.getFromLocation can block on a network lookup, which is why this
                    // runs on a separate thread.
                    Geocoder gcd = new Geocoder(getApplicationContext());
                    List<Address> addresses;
                    String zipcode = "";
                    try {
                        // Get address from location
                        addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 10);
                        if (addresses != null) {
                            // Up to 10 addresses are scanned, and the first non-null postal code
                            // wins. For example, results [no code, "12345", "67890"] give "12345".
                            // An IOException or no match leaves zipcode empty.
                            for (Address adr : addresses) {
                                if (adr.getPostalCode() != null) {
                                    zipcode = adr.getPostalCode();
                                    break;
                                }

                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    final String foundZip = zipcode;
                    // An empty result stores nothing, so any current location saved before stays
                    // as it was.
                    if (!foundZip.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Store the zip code as the current location
                                MainAppDelegate.getDataSource().deleteCurrentLocation();
                                // deleteCurrentLocation runs before addLocation so the new postal
                                // code is written after the earlier current location is removed.
                                // This work runs on the UI thread.
                                MainAppDelegate.getDataSource().addLocation("1", "Current Location", foundZip, "true");
                            }
                        });
                    }
                }
            }).start();
        }

        // Now that we found our location, stop searching
        try {
            // Stops updates after the first fix, so each GPS toggle stores at most one location.
            // The SecurityException is caught because removeUpdates can throw when the permission
            // is revoked.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only on Amazon installs. params[0] is the latitude and params[1] the longitude, as
     * built in onLocationChanged.
     */
    class downloadText extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String lat = params[0];
            String lng = params[1];

            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses;
            String zipcode = "";
            try {
                // Get address from location
                addresses = gcd.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 10);
                if (addresses != null) {
                    for (Address adr : addresses) {
                        if (adr.getPostalCode() != null) {
                            zipcode = adr.getPostalCode();
                            break;
                        }

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns an empty string when nothing is found, never null, so onPostExecute can
            // compare it directly.
            return zipcode;
        }

        @Override
        protected void onPostExecute(String zipcode) {
            // Store the zip code as the current location, as the non-Amazon branch does
            if (!zipcode.equals("")) {
                // onPostExecute runs on the UI thread, so the data-source calls run there just as
                // the thread path's runOnUiThread block does.
                MainAppDelegate.getDataSource().deleteCurrentLocation();
                MainAppDelegate.getDataSource().addLocation("1", "Current Location", zipcode, "true");
            }
        }

    }

    @Override
    public void onProviderDisabled(String provider) {
        // Final so the Cancel listener can write gpsEnabled when it runs after this method
        // returns.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
        // Prompt user to enable GPS
        new AlertDialog.Builder(SettingsActivity.this)
                .setMessage("Location access is disabled on your device. Would you like to enable it now?")
                .setPositiveButton("Enable",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                // Opens the system location settings; returning from there does
                                // not restart the lookup.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int id) {
                                // turn off the GPS feature in prefs
                                SharedPreferences.Editor ed = sharedPrefs.edit();
                                // Cancel stores gpsEnabled as false directly in shared
                                // preferences.
                                ed.putBoolean("gpsEnabled", false);
                                ed.apply();
                            }
                        }).setTitle("Location Access Disabled").show();

        // Nothing to do so stop updating the location
        try {
            // Updates are stopped right after the dialog is shown, so enabling location through
            // the dialog needs another toggle of the checkbox to search again.
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    protected void onDestroy() {
        // locationManager is assigned only in getUserLocation, so it is null when no lookup ever
        // started and there is nothing to remove.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen name is set again, as the screen shown from here may have changed it.
        MainAppDelegate.getGaTracker().setScreenName("App Settings");
        // Sends the screen view on every start, including returns from the screens opened above.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Send Quantcast stats
        if(!isAmazonDevice && !fromAmazonStore) {
            // The single label is "Stations." followed by the call_letters resource.
            String[] labels = new String[1];
            labels[0] = "Stations." + getString(R.string.call_letters);
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same condition as onStart, so each Quantcast activityStart is paired with an
        // activityStop; both flags are set in onCreate and do not change later.
        if(!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }
}
