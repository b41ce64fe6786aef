/*
 * Shows weather for the user's saved locations: current conditions, an hourly strip, a daily
 * strip, detail values, sun and moon data, a radar map, and optional statistics, forecast text,
 * video and an image gallery. Loading runs as a chain of AsyncTasks. DownloadWeatherTask stores
 * each location's weather in the data source, DownloadWeatherAlertTask saves alert text to
 * preferences, DownloadForecastTask fills in-memory stats, imagery and video fields, and GetRadar
 * geocodes the zip. On the first pass GetRadar then calls showWeatherView, which builds the whole
 * screen. The paused flag stops the chain at any step, pageNum selects which location is shown,
 * and the preference "wx_updated_timestamp" decides whether a full download is needed.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewWeather extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Number of locations that have stored current weather; showWeatherView sets it from
     * currents.size() and uses it to decide whether the next-location button is shown on first
     * display.
     */
    private int NUM_PAGES = 1;
    int locationCount = 1;
    /**
     * Per-location data read from the data source. The hourly and daily lists hold one inner list
     * per location and are indexed by the same pageNum as currents, so all three must be in the
     * same location order.
     */
    List<WXCurrents> currents;
    List<List<WXHourly>> hourly;
    List<List<WXDaily>> daily;
    /**
     * Saved locations; onCreate, the refresh menu and onResume reload it and add a single
     * "Default" entry built from the default zip preference when none are stored.
     */
    List<Locations> locations;
    private PublisherAdView adView320, adView300;
    RelativeLayout adview320, adview300;
    /**
     * Set in onPause and cleared in onResume; each task in the download chain checks it and does
     * no work, or starts no next task, while the activity is paused.
     */
    boolean paused = false;
    /**
     * Marks that onPause has run, so onResume only considers a reload after the activity has
     * really been in the background, not on its first resume.
     */
    boolean sentToBg = false;
    boolean editLocationsSelected = false;
    /**
     * Both flags are set in onCreate and gate the Quantcast start and stop calls in onStart and
     * onStop.
     */
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    private Context context;

    /**
     * Index of the location on screen. It starts at 0, the prev/next buttons move it by one, and
     * refresh or reload resets it to 0.
     */
    int pageNum = 0;
    /**
     * Indexed with Calendar.DAY_OF_WEEK minus one; DAY_OF_WEEK is 1 for Sunday, so Sunday maps to
     * index 0 and Saturday (7) to index 6.
     */
    final String[] daysOfWeek = new String[] {"Sunday", "Monday", "Tuesday",
            "Wednesday", "Thursday", "Friday", "Saturday"};

    /**
     * Filled by DownloadForecastTask in the background and read by showWeatherView; an empty
     * string hides the matching section on screen.
     */
    String detailedForecastText = "";
    /**
     * Fields of the video from the forecast feed. Only the last entry of the "video" array
     * survives, and an empty vidID hides the video section.
     */
    String vidID = "", vidTitle = "", vidDuration = "", vidHD = "", vidSD = "", vidThumb = "", vidCaption = "", vidCategory = "";
    /**
     * Read once in onCreate from the "celsiusEnabled" preference; it picks the Celsius or
     * Fahrenheit getters for every temperature shown.
     */
    boolean useCelsius = false;
    List<StatsObject> statsArray = new ArrayList<StatsObject>();
    List<ImageryObject> imageryArray = new ArrayList<ImageryObject>();

    // map
    public String zip;
    /**
     * Set by GetRadar to "zip,latitude,longitude", to "" when no geocoded address has a postal
     * code, or to null when the lookup throws IOException.
     */
    public String coords;
    /**
     * Kept so onDestroy can cancel a geocoding lookup that is still running.
     */
    private GetRadar getRadarTask;
    /**
     * The radar fragment currently attached under FD_MAP_SCREEN_TAG; updateMapLocaiton casts it to
     * AnimatedRadarFragment.
     */
    private Fragment mapFragment;
    private FragmentManager mFragmentManager = null;
    /**
     * Tag used to find and remove the previous radar fragment before a new one is added in
     * showWeatherView.
     */
    private static final String FD_MAP_SCREEN_TAG = "fd_map_screen_tag";
    /**
     * False until showWeatherView has built the screen. GetRadar uses it to choose between a full
     * build and a map-only update, and onResume reloads while it is still false.
     */
    private boolean initLoaded = false;

    String defaultZip;

    // layout holders
    RelativeLayout mainContainer;
    LinearLayout subContainer;

    // Ad Network Stuff
    String wnszNum, container, action, title, trackerString;

	/**
	 * Inflates the layout, reads the launch extras, sets up both ad views and the location list,
	 * names the analytics screen, then starts loading. If weather was stored under two minutes ago
	 * it only fetches forecast extras, otherwise it runs the full download chain. Extras must be
	 * present, because getExtras() is dereferenced directly.
	 */
	@SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_weather, frameLayout);
        context = this;
        
        mFragmentManager = getSupportFragmentManager();

        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        subContainer = (LinearLayout) findViewById(R.id.sub_container);

        // getting manufacturer to determine if this is an amazon device
        isAmazonDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");
        // check whether the app was installed from the amazon store
        String packageName = getApplicationContext().getPackageName();
        // The installer package name can be null, for example for side-loaded installs, so the
        // comparison below checks for null first.
        String installer = getApplicationContext().getPackageManager().getInstallerPackageName(packageName);
        fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");

        // get action data
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        action = extras.getString("action");
        wnszNum = extras.getString("adzone");
        container = extras.getString("container");
        setContainer(container);
        trackerString = extras.getString("trackerString", "");
        defaultZip = extras.getString("zip");
        setContainer(container);

        // The temperature unit is read once here, so a change made in settings shows only after
        // the activity is recreated.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPrefs.getBoolean("celsiusEnabled", false)) {
            useCelsius = true;
        }

        // grab ad placeholders
        adview320 = (RelativeLayout) findViewById(R.id.adview320);
        // One helper sets up both ad slots from the same ad zone; the last argument differs
        // between the 320 and 300 placeholders.
        AdViewHelper adhelper = new AdViewHelper();
        adView320 = adhelper.setupAdView(adview320, wnszNum, this, this, false);

        adview300 = (RelativeLayout) findViewById(R.id.adview300);
        adView300 = adhelper.setupAdView(adview300, wnszNum, this, this, true);

        // get locations
        locations = MainAppDelegate.getDataSource().getAllLocations();
        // With no saved locations, a single placeholder location is built from the
        // "default_zip_code" preference (or "" if unset), so locations.get(0) below always has an
        // element.
        if (locations.size()<1) {
            String zip = sharedPrefs.getString("default_zip_code", "");
            Locations loc = new Locations();
            loc.setPlaceID("0");
            loc.setName("Default");
            loc.setZip(zip);
            loc.setIsGPS("false");
            locations.add(loc);
        }
        // The first location's zip is the one the radar map and the radar tap action use until the
        // user pages to another location.
        zip = locations.get(0).getZip();

        // A tracker path passed in by the caller is extended with the title and zip; otherwise the
        // path is built from the container. For example, container "Weather" and title "Forecast"
        // with zip "12345" give "Weather/Forecast (12345)".
        if (!trackerString.equals("")) {
            trackerString += "/" + title + " (" + locations.get(0).getZip() + ")";
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        } else {
            trackerString = container + "/" + title + " (" + locations.get(0).getZip() + ")";
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }

        // calc delta from when weather was last updated.
        // if it's been more than 2mins need to load new weather
        long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);
        // Math.abs counts a timestamp in the future as a difference too. A gap under 120000 ms
        // (two minutes) reuses the stored weather and skips straight to the forecast task; a gap
        // of exactly 120000 ms or more runs the full chain starting from DownloadWeatherTask.
        if (Math.abs(lastUpdatedTS - System.currentTimeMillis()) < 120000) { // 2mins
            DownloadForecastTask mWeatherTask = new DownloadForecastTask();
            mWeatherTask.execute();
        } else {
            DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
            mWeatherTask.execute(locations.get(0).getZip());
        }

        // clear default action preferences
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // The default action and id preferences are blanked each time this screen opens.
        editor.putString("pref_default_action", "");
        editor.putString("pref_default_id", "");
        editor.apply();
    }


    /**
     * Moves the view by index locations (-1 or +1 from the prev/next buttons) and redraws every
     * location-dependent section from the cached currents, hourly and daily lists without
     * downloading. The radar lookup it starts ends in updateMapLocaiton, because initLoaded is
     * already true.
     */
    private void updateWeatherViewsForLocation(int index) {

        // pageNum is relative, so the result must stay within 0..currents.size()-1; the button
        // visibility set below keeps taps within that range.
        pageNum = pageNum+index;
        zip = currents.get(pageNum).get_zip();

        // check for map and preload
        getRadarTask = new GetRadar();
        // Geocodes the new zip in the background so the radar map can follow the selected
        // location.
        getRadarTask.execute("");

        // handling location prev, next buttons
        ImageView prevLocButton = (ImageView) findViewById(R.id.prev_loc_button);
        ImageView nextLocButton = (ImageView) findViewById(R.id.next_loc_button);

        // With 3 locations: page 0 shows only next, page 1 shows both, and page 2 shows only prev,
        // because 2 is not less than 3-1.
        if (pageNum == 0) {
            prevLocButton.setVisibility(View.GONE);
            nextLocButton.setVisibility(View.VISIBLE);
        } else {
            if (pageNum<currents.size()-1) {
                nextLocButton.setVisibility(View.VISIBLE);
            } else {
                nextLocButton.setVisibility(View.GONE);
            }
            prevLocButton.setVisibility(View.VISIBLE);
        }

        LinearLayout content = (LinearLayout) findViewById(R.id.container);
        // The page background follows the current condition's icon code through
        // getWeatherBackgroundColor.
        content.setBackgroundColor(getWeatherBackgroundColor(currents.get(pageNum).get_icon_code()));

        TextView location = (TextView) findViewById(R.id.location_text);
        TextView temp = (TextView) findViewById(R.id.temp);
        ImageView currentIcon = (ImageView) findViewById(R.id.current_icon);
        TextView summary = (TextView) findViewById(R.id.summary_text);
        TextView feelsLike = (TextView) findViewById(R.id.feels_like_text);
        LinearLayout hourlyLayout = (LinearLayout) findViewById(R.id.hourlyContainer);
        LinearLayout dailyLayout = (LinearLayout) findViewById(R.id.dailyContainer);

        // set details
        TextView humidity = (TextView) findViewById(R.id.humidity_value);
        TextView dewpoint = (TextView) findViewById(R.id.dewpoint_value);
        TextView heatIndex = (TextView) findViewById(R.id.heat_index_value);
        TextView windChill = (TextView) findViewById(R.id.wind_chill_value);
        TextView barometer = (TextView) findViewById(R.id.barometer_value);
        TextView uvIndex = (TextView) findViewById(R.id.uv_value);
        TextView visibility = (TextView) findViewById(R.id.visibility_value);

        // sun/moon info
        TextView sunriseText = (TextView) findViewById(R.id.sunrise_value);
        TextView sunsetText = (TextView) findViewById(R.id.sunset_value);
        TextView daylightText = (TextView) findViewById(R.id.daylight_value);
        TextView moonriseText = (TextView) findViewById(R.id.moonrise_value);
        TextView moonsetText = (TextView) findViewById(R.id.moonset_value);
        TextView phaseText = (TextView) findViewById(R.id.phase_value);
        ImageView phaseIcon = (ImageView) findViewById(R.id.phase_image);

        // Current Weather
        location.setText(currents.get(pageNum).get_location());
        // Only temperatures switch units; wind speed is always labelled MPH.
        if (useCelsius) {
            temp.setText(currents.get(pageNum).get_temperatureC() + "°C");
            feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_likeC() + " ° | WIND: "+currents.get(pageNum).get_wind_dir()+" "+currents.get(pageNum).get_wind_speed()+" MPH");
        } else {
            temp.setText(currents.get(pageNum).get_temperature() + "°F");
            feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_like() + " ° | WIND: "+currents.get(pageNum).get_wind_dir()+" "+currents.get(pageNum).get_wind_speed()+" MPH");
        }

        // Builds a resource name like "drawable/wx1_<icon code>" and looks it up at runtime, so
        // every icon code the feed sends needs a matching drawable in the app.
        String uri = "drawable/wx1_" + currents.get(pageNum).get_icon_code();
        int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
        Drawable image = getResources().getDrawable(imageResource);
        currentIcon.setImageDrawable(image);

        summary.setText(currents.get(pageNum).get_sky());

        // Hourly forecast
        hourlyLayout.removeAllViews();
        // calculate size by display width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels; the Display.getSize call replaces the older getWidth value on
        // API 13 and later.
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        // set divider based on device type
        if (getString(R.string.device_type).equals("tablet")) {
            // Any tablet specific actions here
            if (ViewWeather.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                // Tablets divide the width before the four-column split: a landscape width of 1920
                // becomes 640, giving 160 px per column, while portrait halves it.
                width = width/3;
            }else{
                width = (width/2);
            }
        }
        // Four forecast columns fit the computed width; a 1080 px phone gives 270 px per hourly or
        // daily cell.
        final int columnWidth = width/4;

        // Captured as final so each cell's click listener can read its own entry after the loop
        // ends.
        final List<WXHourly> hour = hourly.get(pageNum);
        for(int i=0;i<hour.size();i++) {
            String timestamp;
            int dayInt;

            String format = "MM/dd/yyyy hh:mm:ss a";

            // The local valid time is parsed in the form "MM/dd/yyyy hh:mm:ss a" with a US locale
            // so that "AM"/"PM" parse regardless of the device language.
            SimpleDateFormat formater = new SimpleDateFormat(format,Locale.US);
            Date parsed = null;
            try {
                parsed = formater.parse(hour.get(i).get_valid_date_local());
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
            calendar.setTime(parsed);   // assigns calendar to given date

            // Calendar.HOUR is 0–11, so noon and midnight both give 0; the label logic below turns
            // those into 12pm and 12am.
            final int hours12 = calendar.get(Calendar.HOUR);			// gets hour in 12h format
            final int hours24 = calendar.get(Calendar.HOUR_OF_DAY);			// gets hour in 24h format
            dayInt = calendar.get(Calendar.DAY_OF_WEEK);

            // Labels in 12-hour mode: 9:00 gives "9am", 15:00 gives "3pm", 12:00 gives "0pm",
            // which the switch turns into "12pm", and 0:00 gives "12am". In 24-hour mode: 9:00
            // gives "0900", 10:00 gives "01000", which the switch turns into "1000", 15:00 gives
            // "1500", and 0:00 gives "000", since the midnight branch prefixes "0" to "000".
            if (!DateFormat.is24HourFormat(context)) {
                timestamp = hours12+"am";
            } else {
                timestamp = "0"+hours24+"00";
            }

            if (hours24>11) {
                if (!DateFormat.is24HourFormat(context)) {
                    timestamp = hours12+"pm";
                } else {
                    timestamp = hours24+"00";
                }
            } else if (hours24 == 12) {
                if (!DateFormat.is24HourFormat(context)) {
                    timestamp = "12pm";
                } else {
                    timestamp = hours24+"00";
                }
            } else if (hours24 < 1) {
                if (!DateFormat.is24HourFormat(context)) {
                    timestamp = "12am";
                } else {
                    timestamp = "0"+hours24+"00";
                }
            }

            // Corrects the labels the branches above build for noon and for 10 and 11 o'clock,
            // where the "0" prefix produced a five-character string.
            switch (timestamp) {
                case "0pm":
                    timestamp = "12pm";
                    break;
                case "01000":
                    timestamp = "1000";
                    break;
                case "01100":
                    timestamp = "1100";
                    break;
            }

            final String timeStampFinal = timestamp;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with the strip as parent only so its layout params resolve; attachToRoot is
            // false because the view is added explicitly at the end of the loop.
            View view = inflater.inflate(R.layout.weather_list_view, hourlyLayout, false);
            TextView hourText = (TextView) view.findViewById(R.id.datetime);
            TextView precipText = (TextView) view.findViewById(R.id.precip_chance);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView tempText = (TextView) view.findViewById(R.id.temp);

            hourText.setText(timestamp);
            precipText.setText(hour.get(i).get_precip_chance() + "%");
            if (useCelsius) {
                tempText.setText(hour.get(i).get_tempC()+"°");
            } else {
                tempText.setText(hour.get(i).get_temp()+"°");
            }

            String uriHourly = "drawable/wx1_" + hour.get(i).get_icon_code();
            int imageResourceHourly = getResources().getIdentifier(uriHourly, null, context.getPackageName());
            Drawable imageHourly = getResources().getDrawable(imageResourceHourly);
            iconView.setImageDrawable(imageHourly);

            // Each cell gets the fixed column width and the strip's full height.
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lps);

            // define item at pos for closure use
            final int pos = i;
            // Tapping an hour shows a dialog with that hour's extended values. The title combines
            // the weekday name with the same label shown in the cell, for example "Tuesday at
            // 3pm".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String alertMsg;
                    if (useCelsius) {
                        alertMsg = hour.get(pos).get_sky_long()+"\n\nPrecip Chance: "+hour.get(pos).get_precip_chance()+"%\n"
                                +"Humidity: "+hour.get(pos).get_rh()+"%\n"
                                +"Wind: "+hour.get(pos).get_wind_speed_mph()+"mph "+hour.get(pos).get_wind_dir()+"\n"
                                +"Heat Index: "+hour.get(pos).get_heat_indexC()+"°C\n"
                                +"Wind Chill: "+hour.get(pos).get_wind_chillC()+"°C\n"
                                +"Cloud Coverage: "+hour.get(pos).get_cloud_coverage()+"%\n"
                                +"Dewpoint: "+hour.get(pos).get_dewpointC()+"°\n"
                                +"UV Index: "+hour.get(pos).get_uv_index();
                    } else {
                        alertMsg = hour.get(pos).get_sky_long()+"\n\nPrecip Chance: "+hour.get(pos).get_precip_chance()+"%\n"
                                +"Humidity: "+hour.get(pos).get_rh()+"%\n"
                                +"Wind: "+hour.get(pos).get_wind_speed_mph()+"mph "+hour.get(pos).get_wind_dir()+"\n"
                                +"Heat Index: "+hour.get(pos).get_heat_index()+"°F\n"
                                +"Wind Chill: "+hour.get(pos).get_wind_chill()+"°F\n"
                                +"Cloud Coverage: "+hour.get(pos).get_cloud_coverage()+"%\n"
                                +"Dewpoint: "+hour.get(pos).get_dewpoint()+"°\n"
                                +"UV Index: "+hour.get(pos).get_uv_index();
                    }

                    // The dialog reuses the cell's drawable as its icon, and the "Done" button has
                    // no listener, so it only dismisses the dialog.
                    new AlertDialog.Builder(context)
                            .setMessage(alertMsg)
                            .setNegativeButton("Done", null)
                            .setTitle(daysOfWeek[dayInt - 1] + " at " +timeStampFinal)
                            .setIcon(imageHourly)
                            .show();
                }
            });


            hourlyLayout.addView(view);
        }

        // Extended forecast Section
        String uvIndexText = "", uvDescriptionText = "", sunriseValue = "", sunsetValue = "", moonriseValue = "", moonsetValue = "", moonPhaseValue = "", moonPhaseID = "";
        // Old cells are cleared first so that paging does not append a second set.
        dailyLayout.removeAllViews();
        final List<WXDaily> day = daily.get(pageNum);
        // The first daily entry (index 0) also supplies the UV, sun and moon values for the
        // details and sun/moon panels; with an empty list those values stay "".
        for(int i=0;i<day.size();i++) {
            if (i==0) {
                uvIndexText = day.get(i).get_uv_index();
                uvDescriptionText = day.get(i).get_uv_description();
                sunriseValue = day.get(i).get_sunrise();
                sunsetValue = day.get(i).get_sunset();
                moonriseValue = day.get(i).get_moonrise();
                moonsetValue = day.get(i).get_moonset();
                moonPhaseValue = day.get(i).get_moon_phase_text();
                moonPhaseID = day.get(i).get_moon_phase();
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.weather_list_view, dailyLayout, false);
            TextView dayText = (TextView) view.findViewById(R.id.datetime);
            TextView precipText = (TextView) view.findViewById(R.id.precip_chance);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            TextView tempText = (TextView) view.findViewById(R.id.temp);
            LinearLayout highLowContainer = (LinearLayout) view.findViewById(R.id.high_low_container);
            TextView tempHighText = (TextView) view.findViewById(R.id.temp_high);
            TextView tempLowText = (TextView) view.findViewById(R.id.temp_low);

            tempText.setVisibility(View.GONE);
            highLowContainer.setVisibility(View.VISIBLE);

            // Shows the first three characters of the day name, for example "Monday" becomes
            // "Mon", so every day name must have at least three characters.
            dayText.setText(day.get(i).get_day_name().subSequence(0, 3));
            precipText.setText(day.get(i).get_precip_chance()+"%");

            if (useCelsius) {
                tempHighText.setText(day.get(i).get_temp_highC()+"°");
                tempLowText.setText(day.get(i).get_temp_lowC()+"°");
            } else {
                tempHighText.setText(day.get(i).get_temp_high()+"°");
                tempLowText.setText(day.get(i).get_temp_low()+"°");
            }


            String uriDaily = "drawable/wx1_" + day.get(i).get_icon_code();
            int imageResourceDaily = getResources().getIdentifier(uriDaily, null, context.getPackageName());
            Drawable imageDaily = getResources().getDrawable(imageResourceDaily);
            iconView.setImageDrawable(imageDaily);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lps);

            // define item at pos for closure use
            final int pos = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The day dialog lists both phrases, sun times, precipitation, humidity, wind,
                    // clouds and UV; unlike the hourly dialog it shows no temperatures.
                    String alertMsg = day.get(pos).get_short_phrase()+"\n\n"+day.get(pos).get_phrase_day()+"\n\n"
                            +"Sunrise: "+day.get(pos).get_sunrise()+"\n"
                            +"Sunset: "+day.get(pos).get_sunset()+"\n"
                            +"Precip Chance: "+day.get(pos).get_precip_chance()+"%\n"
                            +"Humidity: "+day.get(pos).get_rh()+"%\n"
                            +"Wind: "+day.get(pos).get_wind_speed_mph()+"mph "+day.get(pos).get_wind_dir()+"\n"
                            +"Clouds: "+day.get(pos).get_cloud_coverage()+"%\n"
                            +"UV Index: "+day.get(pos).get_uv_index();

                    new AlertDialog.Builder(context)
                            .setMessage(alertMsg)
                            .setNegativeButton("Done", null)
                            .setTitle(day.get(pos).get_day_name())
                            .setIcon(imageDaily)
                            .show();
                }
            });

            dailyLayout.addView(view);
        }


        // details section
        if (useCelsius) {
            // Dew point, heat index and wind chill follow the unit setting, while pressure is
            // labelled in inches and visibility in miles.
            dewpoint.setText(currents.get(pageNum).get_dewpointC() + "°C");
            heatIndex.setText(currents.get(pageNum).get_heat_indexC() + "°C");
            windChill.setText(currents.get(pageNum).get_wind_chillC() + "°C");
        } else {
            dewpoint.setText(currents.get(pageNum).get_dewpoint() + "°F");
            heatIndex.setText(currents.get(pageNum).get_heat_index() + "°F");
            windChill.setText(currents.get(pageNum).get_wind_chill() + "°F");
        }
        humidity.setText(currents.get(pageNum).get_rh() + "%");
        barometer.setText(currents.get(pageNum).get_pressure()+" in");
        // The UV text puts the description before the number, for example "High 7".
        uvIndex.setText(uvDescriptionText + " " + uvIndexText);
        visibility.setText(currents.get(pageNum).get_visibility()+"mi");

        sunriseText.setText(sunriseValue);
        sunsetText.setText(sunsetValue);
        moonriseText.setText(moonriseValue);
        moonsetText.setText(moonsetValue);
        phaseText.setText(moonPhaseValue);

        // Sunrise and sunset come as "hh:mm:ss a" times of day; both parse to the same base date,
        // so their difference is the daylight length.
        String format = "hh:mm:ss a";
        SimpleDateFormat formater = new SimpleDateFormat(format, Locale.US);
        Date sunriseDate = null, sunsetDate = null;
        try {
            sunriseDate = formater.parse(sunriseValue);
            sunsetDate = formater.parse(sunsetValue);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Example: sunrise "06:30:00 AM" and sunset "08:15:00 PM" differ by 49,500,000 ms, which
        // is 49,500 s.
        long sunlightMilliseconds = sunsetDate.getTime() - sunriseDate.getTime();
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(sunlightMilliseconds);
        // Continuing the example: 49,500 / 60 % 60 gives 45 minutes, and 49,500 / 3600 gives 13
        // hours, so the label reads "13:45 HRS".
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;

        daylightText.setText((int)hours+":"+(int)minutes+" HRS");

        // The moon icon name is "drawable/wx1_moon_" plus the phase id from the first daily entry.
        String urim = "drawable/wx1_moon_" + moonPhaseID;
        int imageResourcem = getResources().getIdentifier(urim, null, context.getPackageName());
        Drawable imagem = getResources().getDrawable(imageResourcem);
        phaseIcon.setImageDrawable(imagem);
    }

    /**
     * Builds the entire screen from stored weather and the forecast extras fetched in memory,
     * wires every button, and attaches the radar and video fragments. It runs from GetRadar when
     * initLoaded is false and sets initLoaded to true at the end, so later radar lookups only move
     * the map.
     */
    private void showWeatherView() {
        // Held as final because the alert and domain click listeners below read it after this
        // method returns.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // get data to show on view
        currents = MainAppDelegate.getDataSource().getWXCurrents();
        // Reloaded on each full build, so data saved by the latest download run replaces the
        // previous lists.
        daily = MainAppDelegate.getDataSource().getWxDaily();
        hourly = MainAppDelegate.getDataSource().getWxHourly();
        locationCount = 0;

        // set number of pages after arrays are updated
        NUM_PAGES = currents.size();

        // nothing stored to show
        if (currents.isEmpty()) {
            // With no stored current weather the loading overlay is hidden and nothing else is
            // built, and initLoaded stays false.
            findViewById(R.id.loadingView).setVisibility(View.GONE);
            return;
        }

        // Uses pageNum as it stands, which the refresh and reload paths reset to 0 before the
        // chain that leads here.
        LinearLayout content = (LinearLayout) findViewById(R.id.container);
        content.setBackgroundColor(getWeatherBackgroundColor(currents.get(pageNum).get_icon_code()));

        TextView location = (TextView) findViewById(R.id.location_text);
        ImageView prevLocButton = (ImageView) findViewById(R.id.prev_loc_button);
        ImageView nextLocButton = (ImageView) findViewById(R.id.next_loc_button);
        ImageView editLocButton = (ImageView) findViewById(R.id.edit_location_button);

        // handling location buttons
        prevLocButton.setVisibility(View.GONE);
        // Listeners for prev and next move one location in each direction; prev starts hidden
        // because a build always begins at page 0 after a reset.
        prevLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateWeatherViewsForLocation(-1);
            }
        });
        nextLocButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                updateWeatherViewsForLocation(1);
            }
        });

        // Next is offered only when more than one location has stored weather.
        if (NUM_PAGES>1) {
            nextLocButton.setVisibility(View.VISIBLE);
        } else {
            nextLocButton.setVisibility(View.GONE);
        }

        // handling edit location button
        editLocButton.setOnClickListener(new View.OnClickListener() {
            // Opens the location editor through ActionHandler, passing the ad zone so the next
            // screen can show ads.
            @Override
            public void onClick(View arg0) {
                ActionHandler aHandler = new ActionHandler(ViewWeather.this);
                Intent intent = aHandler.getSingleIntent("action_edit_locations", "Edit Locations", "", "", "", wnszNum, "");
                startActivity(intent);
            }
        });

        // The alert banner opens the alerts page of the configured "domain" preference in an
        // internal web view; the "true" argument is passed to ActionHandler unchanged.
        RelativeLayout severeContainer = (RelativeLayout)findViewById(R.id.severe_weather_container);
        severeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ActionHandler aHandler = new ActionHandler(ViewWeather.this);
                String domain = sharedPrefs.getString("domain", "");
                Intent intent = aHandler.getSingleIntent("action_get_url", "Weather Alert", "http://"+domain+"/weather/alerts?hideNav=yes", "true", "", wnszNum, "");
                startActivity(intent);
            }
        });

        // The banner appears only if DownloadWeatherAlertTask stored a non-empty "weather_alert"
        // preference.
        String weatherAlert = sharedPrefs.getString("weather_alert", "");
        if (!weatherAlert.equals("")) {
            severeContainer.setVisibility(View.VISIBLE);
        } else {
            severeContainer.setVisibility(View.GONE);
        }

        TextView temp = (TextView) findViewById(R.id.temp);
        ImageView currentIcon = (ImageView) findViewById(R.id.current_icon);
        TextView summary = (TextView) findViewById(R.id.summary_text);
        TextView feelsLike = (TextView) findViewById(R.id.feels_like_text);
        LinearLayout hourlyLayout = (LinearLayout) findViewById(R.id.hourlyContainer);
        LinearLayout dailyLayout = (LinearLayout) findViewById(R.id.dailyContainer);

        // ad containers
        RelativeLayout adContainer320 = (RelativeLayout) findViewById(R.id.adview320);
        RelativeLayout adContainer300 = (RelativeLayout) findViewById(R.id.adview300);

        RelativeLayout radarContainer = (RelativeLayout) findViewById(R.id.radar_container);
        RelativeLayout radarView = (RelativeLayout) findViewById(R.id.radar_view);

        // set details
        TextView humidity = (TextView) findViewById(R.id.humidity_value);
        TextView dewpoint = (TextView) findViewById(R.id.dewpoint_value);
        TextView heatIndex = (TextView) findViewById(R.id.heat_index_value);
        TextView windChill = (TextView) findViewById(R.id.wind_chill_value);
        TextView barometer = (TextView) findViewById(R.id.barometer_value);
        TextView uvIndex = (TextView) findViewById(R.id.uv_value);
        TextView visibility = (TextView) findViewById(R.id.visibility_value);

        // weather text stats
        TextView forecastText = (TextView) findViewById(R.id.forecast_text);
        LinearLayout statsContainer = (LinearLayout) findViewById(R.id.stats_container);
        LinearLayout videoContainer = (LinearLayout) findViewById(R.id.video_container);
        RelativeLayout videoView = (RelativeLayout) findViewById(R.id.video_view);
        LinearLayout imageryContainer = (LinearLayout) findViewById(R.id.imagery_container);

        // sun/moon info
        SegmentedGroup sunMoonButtons = (SegmentedGroup) findViewById(R.id.sunMoonButtons);
        RadioButton sunButton = (RadioButton) findViewById(R.id.sunButton);
        RadioButton moonButton = (RadioButton) findViewById(R.id.moonButton);
        LinearLayout sunContainer = (LinearLayout) findViewById(R.id.sun_container);
        LinearLayout moonContainer = (LinearLayout) findViewById(R.id.moon_container);
        TextView sunriseText = (TextView) findViewById(R.id.sunrise_value);
        TextView sunsetText = (TextView) findViewById(R.id.sunset_value);
        TextView daylightText = (TextView) findViewById(R.id.daylight_value);
        TextView moonriseText = (TextView) findViewById(R.id.moonrise_value);
        TextView moonsetText = (TextView) findViewById(R.id.moonset_value);
        TextView phaseText = (TextView) findViewById(R.id.phase_value);
        ImageView phaseIcon = (ImageView) findViewById(R.id.phase_image);

        // handling sun/moon data
        sunMoonButtons.setOnCheckedChangeListener(this);
        // The checked-change listener is registered first so this setChecked call can reach
        // onCheckedChanged and show the sun panel.
        sunButton.setChecked(true);


        // Current Weather
        location.setText(currents.get(pageNum).get_location());
        // Current conditions use the location at pageNum, with units chosen by useCelsius as in
        // updateWeatherViewsForLocation.
        if (useCelsius) {
            temp.setText(currents.get(pageNum).get_temperatureC() + "°C");
            feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_likeC() + " ° | WIND: "+currents.get(pageNum).get_wind_dir()+" "+currents.get(pageNum).get_wind_speed()+" MPH");
        } else {
            temp.setText(currents.get(pageNum).get_temperature() + "°F");
            feelsLike.setText("FEELS LIKE " + currents.get(pageNum).get_feels_like() + " ° | WIND: "+currents.get(pageNum).get_wind_dir()+" "+currents.get(pageNum).get_wind_speed()+" MPH");
        }

        String uri = "drawable/wx1_" + currents.get(pageNum).get_icon_code();
        int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
        Drawable image = getResources().getDrawable(imageResource);
        currentIcon.setImageDrawable(image);

        summary.setText(currents.get(pageNum).get_sky());

        // Hourly forecast
        // calculate size by display width
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The column width is computed from the display rather than from a measured view, because
        // the strips are filled before the layout has run.
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        // set divider based on device type
        if (getString(R.string.device_type).equals("tablet")) {
            // Any tablet specific actions here
            if (ViewWeather.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                width = width/3;
            }else{
                width = (width/2);
            }
        }
        final int columnWidth = width/4;

        // Clearing before the fill keeps a repeated build, such as after refresh or a resume
        // reload, from doubling the hourly cells.
        hourlyLayout.removeAllViews();
        // Final list captured by the per-cell click listeners below.
        final List<WXHourly> hour = hourly.get(pageNum);
        for(int i=0;i<hour.size();i++) {
            String timestamp;
            int dayInt;

            String format = "MM/dd/yyyy hh:mm:ss a";

            SimpleDateFormat formater = new SimpleDateFormat(format,Locale.US);
            Date parsed = null;
            try {
                parsed = formater.parse(hour.get(i).get_valid_date_local());
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
            calendar.setTime(parsed);   // assigns calendar to given date

            final int hours12 = calendar.get(Calendar.HOUR);			// gets hour in 12h format
            final int hours24 = calendar.get(Calendar.HOUR_OF_DAY);			// gets hour in 24h format
            dayInt = calendar.get(Calendar.DAY_OF_WEEK);

            // Same labelling rule as the paging path: 12-hour mode gives labels like "3pm" and
            // "12am", and 24-hour mode gives "1500" and "0900".
            if (!DateFormat.is24HourFormat(context)) {
                timestamp = hours12+"am";
            } else {
                timestamp = "0"+hours24+"00";
            }

            if (hours24>11) {
                if (!DateFormat.is24HourFormat(context)) {
                    timestamp = hours12+"pm";
                } else {
                    timestamp = hours24+"00";
                }
            } else if (hours24 == 12) {
                if (!DateFormat.is24HourFormat(context)) {
                    timestamp = "12pm";
                } else {
                    timestamp = hours24+"00";
                }
            } else if (hours24 < 1) {
                if (!DateFormat.is24HourFormat(context)) {
                    timestamp = "12am";
                } else {
                    timestamp = "0"+hours24+"00";
                }
            }

            // Rewrites "0pm" to "12pm" and drops the extra leading zero from the 10 and 11 o'clock
            // labels.
            switch (timestamp) {
                case "0pm":
                    timestamp = "12pm";
                    break;
                case "01000":
                    timestamp = "1000";
                    break;
                case "01100":
                    timestamp = "1100";
                    break;
            }

            final String timeStampFinal = timestamp;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.weather_list_view, hourlyLayout, false);
            TextView hourText = (TextView) view.findViewById(R.id.datetime);
            TextView precipText = (TextView) view.findViewById(R.id.precip_chance);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            TextView tempText = (TextView) view.findViewById(R.id.temp);

            hourText.setText(timestamp);
            precipText.setText(hour.get(i).get_precip_chance()+"%");
            if (useCelsius) {
                tempText.setText(hour.get(i).get_tempC()+"°");
            } else {
                tempText.setText(hour.get(i).get_temp() + "°");
            }

            String uriHourly = "drawable/wx1_" + hour.get(i).get_icon_code();
            int imageResourceHourly = getResources().getIdentifier(uriHourly, null, context.getPackageName());
            Drawable imageHourly = getResources().getDrawable(imageResourceHourly);
            iconView.setImageDrawable(imageHourly);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lps);

            // define item at pos for closure use
            final int pos = i;
            // Each cell's dialog reads the captured list at its own pos, so the dialog matches the
            // cell even after the loop variable has moved on.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String alertMsg;
                    if (useCelsius) {
                        alertMsg = hour.get(pos).get_sky_long()+"\n\nPrecip Chance: "+hour.get(pos).get_precip_chance()+"%\n"
                                +"Humidity: "+hour.get(pos).get_rh()+"%\n"
                                +"Wind: "+hour.get(pos).get_wind_speed_mph()+"mph "+hour.get(pos).get_wind_dir()+"\n"
                                +"Heat Index: "+hour.get(pos).get_heat_indexC()+"°C\n"
                                +"Wind Chill: "+hour.get(pos).get_wind_chillC()+"°C\n"
                                +"Cloud Coverage: "+hour.get(pos).get_cloud_coverage()+"%\n"
                                +"Dewpoint: "+hour.get(pos).get_dewpointC()+"°\n"
                                +"UV Index: "+hour.get(pos).get_uv_index();
                    } else {
                        alertMsg = hour.get(pos).get_sky_long()+"\n\nPrecip Chance: "+hour.get(pos).get_precip_chance()+"%\n"
                                +"Humidity: "+hour.get(pos).get_rh()+"%\n"
                                +"Wind: "+hour.get(pos).get_wind_speed_mph()+"mph "+hour.get(pos).get_wind_dir()+"\n"
                                +"Heat Index: "+hour.get(pos).get_heat_index()+"°F\n"
                                +"Wind Chill: "+hour.get(pos).get_wind_chill()+"°F\n"
                                +"Cloud Coverage: "+hour.get(pos).get_cloud_coverage()+"%\n"
                                +"Dewpoint: "+hour.get(pos).get_dewpoint()+"°\n"
                                +"UV Index: "+hour.get(pos).get_uv_index();
                    }

                    new AlertDialog.Builder(context)
                            .setMessage(alertMsg)
                            .setNegativeButton("Done", null)
                            .setTitle(daysOfWeek[dayInt - 1] + " at " +timeStampFinal)
                            .setIcon(imageHourly)
                            .show();
                }
            });


            hourlyLayout.addView(view);
        }


        // Extended forecast Section
        String uvIndexText= "", uvDescriptionText= "", sunriseValue= "", sunsetValue= "", moonriseValue= "", moonsetValue= "", moonPhaseValue= "", moonPhaseID= "";
        // The daily strip is rebuilt from scratch on every full build.
        dailyLayout.removeAllViews();
        // Entry 0 of this list also feeds the sun, moon and UV panels below.
        final List<WXDaily> day = daily.get(pageNum);
        for(int i=0;i<day.size();i++) {
            if (i==0) {
                uvIndexText = day.get(i).get_uv_index();
                uvDescriptionText = day.get(i).get_uv_description();
                sunriseValue = day.get(i).get_sunrise();
                sunsetValue = day.get(i).get_sunset();
                moonriseValue = day.get(i).get_moonrise();
                moonsetValue = day.get(i).get_moonset();
                moonPhaseValue = day.get(i).get_moon_phase_text();
                moonPhaseID = day.get(i).get_moon_phase();
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.weather_list_view, dailyLayout, false);
            TextView dayText = (TextView) view.findViewById(R.id.datetime);
            TextView precipText = (TextView) view.findViewById(R.id.precip_chance);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);

            TextView tempText = (TextView) view.findViewById(R.id.temp);
            LinearLayout highLowContainer = (LinearLayout) view.findViewById(R.id.high_low_container);
            TextView tempHighText = (TextView) view.findViewById(R.id.temp_high);
            TextView tempLowText = (TextView) view.findViewById(R.id.temp_low);

            tempText.setVisibility(View.GONE);
            highLowContainer.setVisibility(View.VISIBLE);

            // Three-letter day abbreviation, taken from the start of the day name.
            dayText.setText(day.get(i).get_day_name().subSequence(0, 3));
            precipText.setText(day.get(i).get_precip_chance()+"%");

            if (useCelsius) {
                tempHighText.setText(day.get(i).get_temp_highC()+"°");
                tempLowText.setText(day.get(i).get_temp_lowC()+"°");
            } else {
                tempHighText.setText(day.get(i).get_temp_high()+"°");
                tempLowText.setText(day.get(i).get_temp_low()+"°");
            }


            String uriDaily = "drawable/wx1_" + day.get(i).get_icon_code();
            int imageResourceDaily = getResources().getIdentifier(uriDaily, null, context.getPackageName());
            Drawable imageDaily = getResources().getDrawable(imageResourceDaily);
            iconView.setImageDrawable(imageDaily);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lps);

            // define item at pos for closure use
            final int pos = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String alertMsg = day.get(pos).get_short_phrase()+"\n\n"+day.get(pos).get_phrase_day()+"\n\n"
                            +"Sunrise: "+day.get(pos).get_sunrise()+"\n"
                            +"Sunset: "+day.get(pos).get_sunset()+"\n"
                            +"Precip Chance: "+day.get(pos).get_precip_chance()+"%\n"
                            +"Humidity: "+day.get(pos).get_rh()+"%\n"
                            +"Wind: "+day.get(pos).get_wind_speed_mph()+"mph "+day.get(pos).get_wind_dir()+"\n"
                            +"Clouds: "+day.get(pos).get_cloud_coverage()+"%\n"
                            +"UV Index: "+day.get(pos).get_uv_index();

                    new AlertDialog.Builder(context)
                            .setMessage(alertMsg)
                            .setNegativeButton("Done", null)
                            .setTitle(day.get(pos).get_day_name())
                            .setIcon(imageDaily)
                            .show();
                }
            });

            dailyLayout.addView(view);
        }



        // RADAR MAP
        int viewHeight = (radarView.getWidth() * 9 / 16);
        // The radar area gets a 16:9 height from its current width, for example a width of 1080
        // gives a height of 607.
        ViewGroup.LayoutParams radarLayoutParams = radarView.getLayoutParams();
        radarLayoutParams.height = viewHeight;
        radarView.setLayoutParams(radarLayoutParams);

        // start map fragment
        mapFragment = mFragmentManager.findFragmentByTag(FD_MAP_SCREEN_TAG);
        // Any radar fragment left from an earlier build is removed first, so only one fragment
        // holds the tag.
        if (mapFragment != null) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.remove(mapFragment).commit();
        }

        // The flag is set before the fragment is added, so it is in place when the fragment's own
        // lifecycle runs.
        AnimatedRadarFragment frag = new AnimatedRadarFragment();
        frag.isWeatherPage = true;
        mapFragment = frag;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.add(R.id.radar_view, mapFragment, FD_MAP_SCREEN_TAG);
        // Added to the back stack, which onBackPressed empties before the activity finishes.
        ft.addToBackStack(null);
        ft.commit();

        // add overlay that click can be captured in for map
        RelativeLayout radarTapArea = new RelativeLayout(this);
        // A transparent layout with the radar's size is added on top of the map so that a tap
        // opens the full radar screen instead of reaching the map.
        radarTapArea.setLayoutParams(radarView.getLayoutParams());
        radarContainer.addView(radarTapArea);

        // map area onClick
        radarTapArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionHandler aHandler = new ActionHandler(ViewWeather.this);
                // The full radar screen receives the zip of the location on screen and the tracker
                // path built in onCreate.
                Intent intent = aHandler.getSingleIntent("action_weather_radar", "Animated Radar", zip, "", "", wnszNum, trackerString);
                startActivity(intent);
            }
        });


        // details section
        if (useCelsius) {
            dewpoint.setText(currents.get(pageNum).get_dewpointC() + "°C");
            heatIndex.setText(currents.get(pageNum).get_heat_indexC() + "°C");
            windChill.setText(currents.get(pageNum).get_wind_chillC() + "°C");
        } else {
            dewpoint.setText(currents.get(pageNum).get_dewpoint() + "°F");
            heatIndex.setText(currents.get(pageNum).get_heat_index() + "°F");
            windChill.setText(currents.get(pageNum).get_wind_chill() + "°F");
        }
        humidity.setText(currents.get(pageNum).get_rh() + "%");
        barometer.setText(currents.get(pageNum).get_pressure()+" in");
        uvIndex.setText(uvDescriptionText + " " + uvIndexText);
        visibility.setText(currents.get(pageNum).get_visibility()+"mi");

        // statistics
        statsContainer.removeAllViews();
        // Each statistic becomes a label/value row with its icon hidden; an empty list hides the
        // whole section.
        if (statsArray.size()>0) {
            statsContainer.setVisibility(View.VISIBLE);

            for(int i=0;i<statsArray.size();i++) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // dailyLayout is passed only to resolve layout params; the row is attached to
                // statsContainer.
                View view = inflater.inflate(R.layout.weather_text_row_view, dailyLayout, false);
                StatsObject stat = statsArray.get(i);
                ImageView iconView = (ImageView) view.findViewById(R.id.row_img);
                TextView labelView = (TextView) view.findViewById(R.id.row_label);
                TextView valueView = (TextView) view.findViewById(R.id.row_value);

                iconView.setVisibility(View.GONE);
                labelView.setText(stat.title);
                valueView.setText(stat.stat);

                statsContainer.addView(view);
            }
        } else {
            statsContainer.setVisibility(View.GONE);
        }

        // detailed forecast
        if (!detailedForecastText.equals("")) {
            // The two fromHtml passes first decode escaped markup to text and then render it. For
            // example, "&lt;b&gt;Sunny&lt;/b&gt;" becomes "<b>Sunny</b>", which then shows as bold
            // "Sunny".
            forecastText.setVisibility(View.VISIBLE);
            forecastText.setText(Html.fromHtml(Html.fromHtml(detailedForecastText).toString()));
        } else {
            forecastText.setVisibility(View.GONE);
        }

        // add video view to container
        if (!vidID.equals("")) {
            // The video area gets a 16:9 height from its width, as the radar does.
            videoContainer.setVisibility(View.VISIBLE);

            int vidviewHeight = (videoView.getWidth() * 9 / 16);
            ViewGroup.LayoutParams vidlayout = videoView.getLayoutParams();
            vidlayout.height = vidviewHeight;
            videoView.setLayoutParams(vidlayout);

            // load video
            // create bundle to pass to fragment
            Bundle vidextras = new Bundle();
            // Every value passed to the player is a string, including the flags "false" for
            // livestream and auto start.
            vidextras.putString("title", vidTitle);
            vidextras.putString("container", container);
            vidextras.putString("trackerString", trackerString);
            vidextras.putString("is_livestream", "false");
            vidextras.putString("shouldAutoStart", "false");
            vidextras.putString("video_url_hd", vidHD);
            vidextras.putString("video_url_sd", vidSD);
            vidextras.putString("caption_url", vidCaption);
            vidextras.putString("video_thumb", vidThumb);
            vidextras.putString("upload_id", vidID);
            vidextras.putString("category", vidCategory);

            // Start video player fragment in this activity and insert into container
            Fragment videoFragment = VideoPlayerFragment.create(context, vidextras);


            // An earlier video fragment is removed before the new one is added under the same tag,
            // so a rebuild shows one player.
            if (mFragmentManager.findFragmentByTag("videoFragment") != null) {
                FragmentTransaction vidft = mFragmentManager.beginTransaction();
                vidft.remove(mFragmentManager.findFragmentByTag("videoFragment")).commit();
            }
            FragmentTransaction vidft = mFragmentManager.beginTransaction();
            vidft.add(R.id.video_view, videoFragment, "videoFragment");
            vidft.addToBackStack(null);
            // The video transaction is also put on the back stack, which onBackPressed pops.
            vidft.commit();
        } else {
            videoContainer.setVisibility(View.GONE);
        }

        // imagery
        imageryContainer.removeAllViews();
        // The gallery is shown when the forecast feed listed any imagery; the page it loads comes
        // from the domain preference, not from the individual imagery URLs.
        if (imageryArray.size()>0) {
            imageryContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams evlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A new WebView is created on each build; the removeAllViews call above drops the
            // previous one.
            WebView imgGalleryView = new WebView(context);
            imgGalleryView.setLayoutParams(evlp);
            imgGalleryView.getSettings().setJavaScriptEnabled(true);
            // Asking the parent not to intercept touches lets gestures inside the gallery reach
            // the page instead of scrolling the screen. Returning false lets the WebView still
            // handle the event.
            imgGalleryView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Disallow the touch request for parent scroll on touch of child view
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            // After the page loads, its height is set to 16:9 of its width, for example 720 px
            // wide gives 405 px.
            imgGalleryView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    int viewHeight = (view.getWidth() * 9 / 16);
                    ViewGroup.LayoutParams layout = view.getLayoutParams();
                    layout.height = viewHeight;
                    view.setLayoutParams(layout);
                }
            });
            imageryContainer.addView(imgGalleryView);

            String domain = sharedPrefs.getString("domain", "");
            imgGalleryView.loadUrl("http://"+domain+"/templates/App_Slide_Show?wf=y&v=2");
        } else {
            imageryContainer.setVisibility(View.GONE);
        }


        // sun/moon info
        sunriseText.setText(sunriseValue);
        // Sun and moon values come from the first daily entry collected in the loop above.
        sunsetText.setText(sunsetValue);
        moonriseText.setText(moonriseValue);
        moonsetText.setText(moonsetValue);
        phaseText.setText(moonPhaseValue);

        String format = "hh:mm:ss a";
        SimpleDateFormat formater = new SimpleDateFormat(format, Locale.US);
        Date sunriseDate = null, sunsetDate = null;
        try {
            sunriseDate = formater.parse(sunriseValue);
            sunsetDate = formater.parse(sunsetValue);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Daylight length is sunset minus sunrise on the same base date; 06:45 AM to 07:30 PM
        // gives 45,900 s, shown as "12:45 HRS".
        long sunlightMilliseconds = sunsetDate.getTime() - sunriseDate.getTime();
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(sunlightMilliseconds);
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;

        daylightText.setText((int)hours+":"+(int)minutes+" HRS");

        String urim = "drawable/wx1_moon_" + moonPhaseID;
        int imageResourcem = getResources().getIdentifier(urim, null, context.getPackageName());
        Drawable imagem = getResources().getDrawable(imageResourcem);
        phaseIcon.setImageDrawable(imagem);

        // From here on GetRadar only moves the map, until refresh or a resume reload sets this
        // back to false.
        initLoaded = true;

        // hide loading screen
        RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
        // Hides the overlay that refresh and resume reloads show.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Passes the update to the attached radar fragment; mapFragment must be the
     * AnimatedRadarFragment added in showWeatherView.
     */
    private void updateMapLocaiton() {
        AnimatedRadarFragment radarFrag = (AnimatedRadarFragment) mapFragment;
        radarFrag.updateLocationOnMap();
    }

    // maps a weather icon code to the page background colour
    private int getWeatherBackgroundColor(String iconCode) {
        // Starts with rgb(51,127,235), which is kept for any icon code not listed below. The first
        // group and code "78" set the same value.
        int r = 51;
        int g = 127;
        int b = 235;
        // Codes are compared as strings, so "070" would not match "70" and would keep the starting
        // colour. For example, "70" gives rgb(170,171,193).
        if (iconCode.equals("65")||iconCode.equals("68")||iconCode.equals("71")||iconCode.equals("72")||iconCode.equals("73")||iconCode.equals("85")||iconCode.equals("86")) {
            r = 51;
            g = 127;
            b = 235;
        } else if (iconCode.equals("66")||iconCode.equals("67")||iconCode.equals("69")||iconCode.equals("75")||iconCode.equals("91")||iconCode.equals("92")||iconCode.equals("93")||iconCode.equals("94")) {
            r = 52;
            g = 118;
            b = 212;
        } else if (iconCode.equals("70")||iconCode.equals("104")) {
            r = 170;
            g = 171;
            b = 193;
        } else if (iconCode.equals("74")||iconCode.equals("77")||iconCode.equals("79")||iconCode.equals("80")||iconCode.equals("81")||iconCode.equals("83")||iconCode.equals("88")) {
            r = 147;
            g = 156;
            b = 199;
        } else if (iconCode.equals("76")||iconCode.equals("87")||iconCode.equals("89")||iconCode.equals("90")||iconCode.equals("82")) {
            r = 81;
            g = 102;
            b = 212;
        } else if (iconCode.equals("84")||iconCode.equals("95")||iconCode.equals("96")) {
            r = 138;
            g = 140;
            b = 167;
        } else if (iconCode.equals("97")||iconCode.equals("115")) {
            r = 57;
            g = 3;
            b = 82;
        } else if (iconCode.equals("78")) {
            r = 51;
            g = 127;
            b = 235;
        } else if (iconCode.equals("98")||iconCode.equals("99")||iconCode.equals("102")||iconCode.equals("103")) {
            r = 74;
            g = 52;
            b = 85;
        } else if (iconCode.equals("105")||iconCode.equals("106")||iconCode.equals("107")||iconCode.equals("111")||iconCode.equals("112")) {
            r = 56;
            g = 40;
            b = 64;
        } else if (iconCode.equals("100")||iconCode.equals("101")||iconCode.equals("116")) {
            r = 57;
            g = 56;
            b = 58;
        } else if (iconCode.equals("108")||iconCode.equals("109")||iconCode.equals("110")||iconCode.equals("113")||iconCode.equals("114")) {
            r = 111;
            g = 85;
            b = 123;
        }

        // Colour.rgb packs the channels into an opaque ARGB int for setBackgroundColor.
        return Color.rgb(r, g, b);
    }

    /**
     * Inflates the menu resource with the refresh, change location and settings items handled
     * below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.currents, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Held final for the default-zip lookup in the refresh branch.
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Handle item selection
        switch (item.getItemId()) {
            // Refresh shows the loading overlay, resets initLoaded and pageNum, reloads locations
            // (adding the default placeholder if none are saved), and restarts the full chain from
            // the weather download whatever the timestamp says.
            case R.id.menu_refresh:

                // show loading screen
                RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
                loadingView.setVisibility(View.VISIBLE);

                initLoaded = false;
                pageNum = 0;
                // The old list is cleared before the field is replaced with the data source's
                // list.
                locations.clear();
                locations = MainAppDelegate.getDataSource().getAllLocations();
                if (locations.size()<1) {
                    String zip = sharedPrefs.getString("default_zip_code", "");
                    Locations loc = new Locations();
                    loc.setPlaceID("0");
                    loc.setName("Default");
                    loc.setZip(zip);
                    loc.setIsGPS("false");
                    locations.add(loc);
                }
                // The map zip is reset to the first location, in step with pageNum 0.
                zip = locations.get(0).getZip();
                DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
                mWeatherTask.execute(locations.get(0).getZip());

                return true;
            // Sets editLocationsSelected and opens the location editor with the current container.
            case R.id.menu_change_location:

                editLocationsSelected = true;
                Intent intent = new Intent(context, ViewEditLocations.class);
                intent.putExtra("container", container);
                startActivity(intent);

                return true;
            case R.id.menu_settings:

                // Settings is opened for a result with request code 1.
                Intent i = new Intent(this, SettingsActivity.class);
                startActivityForResult(i, 1);

                return true;
            // Unhandled items, such as the home button, go to the base activity.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the same timestamp that onCreate uses. The result is true when it is more than 120000
     * ms (two minutes) from now in either direction, or when it is 0, as after onResume clears it.
     */
    public boolean doesApplicationNeedRefreshed() {
        // global settings
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // time the weather was last updated
        long updateFrequencyTimestamp = sharedPrefs.getLong("wx_updated_timestamp", 0);

        // true when the weather was updated more than two minutes ago
        return Math.abs(updateFrequencyTimestamp - System.currentTimeMillis()) > 120000;
    }

    /**
     * Ad views are paused before super.onPause, and paused is set so the running tasks stop
     * passing work down the chain.
     */
    @Override
    protected void onPause() {
        adView320.pause();
        adView300.pause();
        paused = true;
        sentToBg = true;
        super.onPause();
    }

    /**
     * Resumes the ads and clears paused. After a trip to the background it reloads everything if
     * the weather is older than two minutes or the screen was never fully built.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adView320.resume();
        adView300.resume();
        paused = false;
        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // sentToBg is cleared at once so only the first resume after a pause can trigger a reload.
        if (sentToBg) {
            sentToBg = false;

            if (doesApplicationNeedRefreshed() || !initLoaded) {
                // clear weather updated time
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // Zeroing the weather timestamp makes the weather look stale to later freshness
                // checks; the news path and timestamp preferences are reset as well.
                editor.putLong("wx_updated_timestamp", 0);
                editor.putString("news_updated_path", "/");
                editor.putLong("news_updated_timestamp", 0);
                editor.apply();

                // show loading screen
                RelativeLayout loadingView = (RelativeLayout) findViewById(R.id.loadingView);
                loadingView.setVisibility(View.VISIBLE);

                // Same reset as the refresh menu: overlay shown, initLoaded false, page 0,
                // locations reloaded with a default fallback, then the full download chain.
                initLoaded = false;
                pageNum = 0;
                locations.clear();
                locations = null;
                locations = MainAppDelegate.getDataSource().getAllLocations();
                if (locations.size()<1) {
                    String zip = sharedPrefs.getString("default_zip_code", "");
                    Locations loc = new Locations();
                    loc.setPlaceID("0");
                    loc.setName("Default");
                    loc.setZip(zip);
                    loc.setIsGPS("false");
                    locations.add(loc);
                }
                zip = locations.get(0).getZip();
                DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
                mWeatherTask.execute(locations.get(0).getZip());
            }



        }
    }



    /**
     * Required by AdapterView.OnItemSelectedListener; selection changes trigger nothing here.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * When a selection is cleared, the soft keyboard is hidden using the window token of the view
     * that has focus.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Required by AdapterView.OnItemClickListener; item clicks trigger nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    /**
     * Shows the sun or moon panel for the checked segment and hides the other one; any other id
     * leaves both unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup rg, int checkedId) {
        LinearLayout sunContainer = (LinearLayout) findViewById(R.id.sun_container);
        LinearLayout moonContainer = (LinearLayout) findViewById(R.id.moon_container);

        if (checkedId == R.id.sunButton) {
            sunContainer.setVisibility(View.VISIBLE);
            moonContainer.setVisibility(View.GONE);
        } else if (checkedId == R.id.moonButton) {
            sunContainer.setVisibility(View.GONE);
            moonContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels a pending geocode and releases both ad views before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        if (getRadarTask != null) {
            getRadarTask.cancel(true);
        }
        adView320.removeAllViews();
        adView320.destroy();
        adView300.removeAllViews();
        adView300.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a screen view under the screen name set in onCreate each time the activity starts.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Measurement runs only when both the manufacturer and installer checks from onCreate are
        // false; the label is "Stations." plus the call_letters string resource.
        if (!isAmazonDevice && !fromAmazonStore) {
            //Quantcast Measurement

            String[] labels = new String[] {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops measurement under the same condition that started it in onStart, so the start and
        // stop calls stay paired.
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }

    // get weather map
    class GetRadar extends AsyncTask<String, String, String> {

        protected void onPreExecute() {

        }

        /**
         * Background step of GetRadar, which turns the current zip into coordinates. It asks the
         * platform Geocoder for up to 10 matches and returns "zip,lat,lng" for the first match
         * that has a postal code, for example "12345,40.7,-74.0". It returns "" when no match has
         * one and null on IOException.
         */
        @Override
        protected String doInBackground(String... args) {
            // Getting address from found zip code
            Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses;
            try {
                // The zip field is read from the background thread, so the value is whatever
                // location was current when the lookup runs.
                addresses = gcd.getFromLocationName(zip, 10);
                if(addresses != null) {
                    for(Address address : addresses) {
                        if(address.getPostalCode() != null) {
                            return zip+","+address.getLatitude()+","+address.getLongitude();
                        }
                    }
                }
                // An empty result is different from null: "" means the lookup succeeded but no
                // address carried a postal code.
                return "";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * On the UI thread the result is stored in coords, then the screen is either built for the
         * first time or only the map is moved.
         */
        protected void onPostExecute(String result) {
            coords = result;

            if (!initLoaded) {
                showWeatherView();
            } else {
                updateMapLocaiton();
            }
        }

    }

    /**
     * One label/value pair from the forecast feed's "statistics" array, shown as a row in the
     * stats section.
     */
    class StatsObject {
        public String title, stat;
    }

    /**
     * One entry from the feed's "imagery" array; only the array size matters on screen, as a
     * non-empty array makes the gallery appear.
     */
    class ImageryObject {
        public String title, url;
    }

    /**
     * Third step of the chain: fetches the forecast extras (detailed text, statistics, imagery,
     * video) and then starts GetRadar. onCreate also starts it directly when the stored weather is
     * under two minutes old.
     */
    public class DownloadForecastTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            JSONParser jParser = new JSONParser();

            // When paused, or when no data source exists, nothing is fetched and the in-memory
            // fields keep their earlier values.
            if (!paused) {
                if(MainAppDelegate.getDataSource() != null) {

                    JSONObject jObject;
                    try {
                        // get user domain from shared prefs
                        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeather.this);
                        // The request host comes from the "domain" preference; with no value
                        // stored the URL has an empty host.
                        String domain = sharedPrefs.getString("domain", "");

                        // random query value so each request URL differs
                        Random r = new Random();
                        // nextInt(888888) returns 0..888887, so the query value falls between
                        // 111111 and 999998, giving request URLs that vary from call to call.
                        int rndValue = r.nextInt(888888) + 111111;
                        jObject = jParser.parseJSON("http://"+domain+"/templates/appWeatherForecastSetup?abc="+rndValue);
                        // A null reply leaves every field as it was. A JSONException partway
                        // through keeps whatever was parsed before the failing key.
                        if(jObject != null) {
                            detailedForecastText = jObject.getString("detailedForecast");
                            // Both lists are cleared only after a reply arrives, so a failed fetch
                            // does not empty the sections shown on screen.
                            statsArray.clear();
                            imageryArray.clear();
                            JSONArray statisticsArray = jObject.getJSONArray("statistics");
                            for (int i = 0; i < statisticsArray.length(); i++) {
                                JSONObject statisticsObj = statisticsArray.getJSONObject(i);
                                StatsObject stat = new StatsObject();
                                stat.title = statisticsObj.getString("title");
                                stat.stat = statisticsObj.getString("stat");

                                statsArray.add(stat);
                            }
                            // The "imagery", "video" and "statistics" keys are read with
                            // getJSONArray, so a missing key throws and stops parsing at that
                            // point.
                            JSONArray imgArray = jObject.getJSONArray("imagery");
                            for (int i = 0; i < imgArray.length(); i++) {
                                JSONObject imgObject = imgArray.getJSONObject(i);
                                ImageryObject imagery = new ImageryObject();
                                imagery.title = imgObject.getString("title");
                                imagery.url = imgObject.getString("url");

                                imageryArray.add(imagery);
                            }
                            JSONArray videoArray = jObject.getJSONArray("video");
                            // Each video entry overwrites the same fields, so after the loop they
                            // hold the last entry; an empty array leaves the previous video in
                            // place.
                            for (int i = 0; i < videoArray.length(); i++) {
                                JSONObject vidObj = videoArray.getJSONObject(i);
                                vidID = vidObj.getString("id");
                                vidTitle = vidObj.getString("title");
                                vidDuration = vidObj.getString("duration");
                                vidHD = vidObj.getString("hd_url");
                                vidSD = vidObj.getString("sd_url");
                                vidThumb = vidObj.getString("thumb_url");
                                vidCaption = vidObj.getString("caption_url");
                                vidCategory = vidObj.getString("category");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // return value so next method can happen properly
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The radar lookup, and with it the first screen build, is skipped if the activity was
            // paused while the forecast loaded.
            if (!paused) {
                // grab map for this zipcode with all data loaded into array
                getRadarTask = new GetRadar();
        getRadarTask.execute("");

            }

        }
    }

    /**
     * Second step of the chain: downloads the severe-weather alert text into the "weather_alert"
     * preference, then starts DownloadForecastTask.
     */
    public class DownloadWeatherAlertTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... arg0) {

            final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeather.this);
            String weatherAlertText="";

            // A new HTTP client is used per run, and the finally block shuts down its connections
            // whether or not the request succeeded.
            HttpClient client = new DefaultHttpClient();
            try {
                String domain = sharedPrefs.getString("domain", "");
                // A random value from 0 to 998 is added as a query parameter so successive request
                // URLs usually differ.
                int n = new Random().nextInt(999);
                HttpGet request = new HttpGet("http://"+domain+"/templates/appSevereWeatherAlert?abc="+n);
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string for a success status and
                // throws for an error status, which the catch blocks only log, leaving the text
                // "".
                weatherAlertText = client.execute(request, responseHandler);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            // save string data to preferences
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Replies of five characters or fewer count as no alert and store "", which hides the
            // banner; for example a 4-character reply is discarded.
            if (weatherAlertText.length()>5) {
                editor.putString("weather_alert", weatherAlertText);
            } else {
                editor.putString("weather_alert", "");
            }
            editor.apply();

            // return value so next method can happen properly
            return true;
        }

        /**
         * Moves the chain on to the forecast extras unless the activity has been paused.
         */
        @Override
        protected void onPostExecute(Boolean success) {

            if (!paused) {
                // continue to load forecast data
                DownloadForecastTask mWeatherTask = new DownloadForecastTask();
                mWeatherTask.execute();

            }

        }

    }

    /**
     * First step of the chain: for each saved location it downloads the weather JSON and stores
     * currents, daily and hourly rows keyed by that location's zip, then starts
     * DownloadWeatherAlertTask.
     */
    public class DownloadWeatherTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Copy of the locations made on the UI thread, so the background loop iterates a fixed
         * list even if the field is replaced meanwhile.
         */
        private List<Locations> locs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            locs = new ArrayList<Locations>(locations);
        }

        @Override
        protected Boolean doInBackground(String... args) {

            // Makes sure the stored weather is wiped at most once per run: the first location that
            // gets a reply clears all three tables, and later locations only add rows.
            boolean cleared = false;

            // With locations A and B where only B replies, the tables are cleared at B and end up
            // holding only B's rows; if neither replies, the old rows stay.
            for(int l=0;l<locs.size();l++) {
                String zipcode = locs.get(l).getZip();

                JSONParser jParser = new JSONParser();

                // The paused flag is checked for each location, so pausing mid-run skips the
                // remaining locations while the loop still runs to its end.
                if (!paused) {
                    // Getting JSON from URL
                    if (MainAppDelegate.getDataSource() != null) {
                        try {
                            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewWeather.this);
                            // The weather server base URL comes from the "weather_server"
                            // preference, with a built-in default, and must end with "/" because
                            // the path is appended directly.
                            String wxServer = sharedPrefs.getString("weather_server", "http://weather.example/");

                            JSONObject wxObj, jObject;
                            jObject = jParser.parseJSON(wxServer + "wsi_data_feed_json.php?zip=" + zipcode);

                            // A null reply skips this location entirely: it does not clear the
                            // tables and does not update the timestamp.
                            if (jObject != null) {

                                // All fields are read with getString, so any missing key throws
                                // JSONException and skips the rest of this location, after the
                                // tables may already have been cleared.
                                wxObj = jObject.getJSONObject("weather");

                                // replace stored weather once a reply has arrived
                                if (!cleared) {
                                    // The three tables are cleared together so currents, daily and
                                    // hourly rows stay consistent with each other.
                                    MainAppDelegate.getDataSource().deleteAllWeather();
                                    MainAppDelegate.getDataSource().deleteAllWeatherDaily();
                                    MainAppDelegate.getDataSource().deleteAllWeatherHourly();
                                    cleared = true;
                                }

                                // Each current-conditions object becomes one row tagged with the
                                // requested zip, which is how rows are later grouped per location.
                                JSONArray currentsArray = wxObj.getJSONArray("currents");
                                for (int i = 0; i < currentsArray.length(); i++) {
                                    JSONObject currentObject = currentsArray.getJSONObject(i);
                                    String _updated = currentObject.getString("updated");
                                    String _location = currentObject.getString("location");
                                    String _temperature = currentObject.getString("temperature");
                                    String _temperature_c = currentObject.getString("temperature_c");
                                    String _dewpoint = currentObject.getString("dewpoint");
                                    String _dewpoint_c = currentObject.getString("dewpoint_c");
                                    String _rh = currentObject.getString("rh");
                                    String _wind_dir = currentObject.getString("wind_dir");
                                    String _wind_speed = currentObject.getString("wind_speed");
                                    String _wind_deg = currentObject.getString("wind_deg");
                                    String _wind_gusts = currentObject.getString("wind_gusts");
                                    String _pressure = currentObject.getString("pressure");
                                    String _weather = currentObject.getString("weather");
                                    String _sky = currentObject.getString("sky");
                                    String _icon_code = currentObject.getString("icon_code");
                                    String _ceiling = currentObject.getString("ceiling");
                                    String _visibility = currentObject.getString("visibility");
                                    String _heat_index = currentObject.getString("heat_index");
                                    String _heat_index_c = currentObject.getString("heat_index_c");
                                    String _wind_chill = currentObject.getString("wind_chill");
                                    String _wind_chill_c = currentObject.getString("wind_chill_c");
                                    String _feels_like = currentObject.getString("feels_like");
                                    String _feels_like_c = currentObject.getString("feels_like_c");
                                    String _snow_depth = currentObject.getString("snow_depth");
                                    String _six_hour_max = currentObject.getString("six_hour_max");
                                    String _twenty_four_hour_max = currentObject.getString("twenty_four_hour_max");
                                    String _six_hour_min = currentObject.getString("six_hour_min");
                                    String _twenty_four_hour_min = currentObject.getString("twenty_four_hour_min");
                                    String _six_hour_precip = currentObject.getString("six_hour_precip");
                                    String _twenty_four_hour_precip = currentObject.getString("twenty_four_hour_precip");
                                    String _temp_trend = currentObject.getString("temp_trend");

                                    // Saving weather to database
                                    MainAppDelegate.getDataSource().createWeatherCurrents(zipcode, _updated, _location, _temperature, _temperature_c, _dewpoint, _dewpoint_c, _rh, _wind_dir, _wind_speed, _wind_deg, _wind_gusts, _pressure, _weather, _sky, _icon_code, _ceiling, _visibility, _heat_index, _heat_index_c, _wind_chill, _wind_chill_c, _feels_like, _feels_like_c, _snow_depth, _six_hour_max, _twenty_four_hour_max, _six_hour_min, _twenty_four_hour_min, _six_hour_precip, _twenty_four_hour_precip, _temp_trend);
                                }

                                // Daily data is nested: each element of "forecast_daily" has its
                                // own "forecast" array, and every inner element becomes one daily
                                // row.
                                JSONArray dailyArray = wxObj.getJSONArray("forecast_daily");
                                for (int i = 0; i < dailyArray.length(); i++) {
                                    JSONObject dailyObj = dailyArray.getJSONObject(i);
                                    JSONArray sDailyArray = dailyObj.getJSONArray("forecast");
                                    for (int j = 0; j < sDailyArray.length(); j++) {
                                        JSONObject sDailyObj = sDailyArray.getJSONObject(j);

                                        String _d_day_name = sDailyObj.getString("day_name");
                                        String _d_temp_high = sDailyObj.getString("temp_high");
                                        String _d_temp_high_c = sDailyObj.getString("temp_high_c");
                                        String _d_temp_low = sDailyObj.getString("temp_low");
                                        String _d_temp_low_c = sDailyObj.getString("temp_low_c");
                                        String _d_short_phrase = sDailyObj.getString("short_phrase");
                                        String _d_phrase_day = sDailyObj.getString("phrase_day");
                                        String _d_phrase_night = sDailyObj.getString("phrase_night");
                                        String _d_icon_code = sDailyObj.getString("icon_code");
                                        String _d_sky_code = sDailyObj.getString("sky_code");
                                        String _d_sky_text = sDailyObj.getString("sky_text");
                                        String _d_precip_chance = sDailyObj.getString("precip_chance");
                                        String _d_snow_chance = sDailyObj.getString("snow_chance");
                                        String _d_rh = sDailyObj.getString("rh");
                                        String _d_wind_speed_mph = sDailyObj.getString("wind_speed_mph");
                                        String _d_wind_speed_km = sDailyObj.getString("wind_speed_km");
                                        String _d_wind_speed_kn = sDailyObj.getString("wind_speed_kn");
                                        String _d_wind_deg = sDailyObj.getString("wind_deg");
                                        String _d_wind_dir = sDailyObj.getString("wind_dir");
                                        String _d_cloud_coverage = sDailyObj.getString("cloud_coverage");
                                        String _d_uv_index = sDailyObj.getString("uv_index");
                                        String _d_uv_description = sDailyObj.getString("uv_description");
                                        String _d_uv_warn = sDailyObj.getString("uv_warn");
                                        String _d_sunrise = sDailyObj.getString("sunrise");
                                        String _d_sunset = sDailyObj.getString("sunset");
                                        String _d_moonrise = sDailyObj.getString("moonrise");
                                        String _d_moonset = sDailyObj.getString("moonset");
                                        String _d_moon_phase = sDailyObj.getString("moon_phase");
                                        String _d_moon_phase_text = sDailyObj.getString("moon_phase_text");
                                        String _d_sky_code_day = sDailyObj.getString("sky_code_day");
                                        String _d_sky_code_night = sDailyObj.getString("sky_code_night");
                                        String _d_precip_chance_day = sDailyObj.getString("precip_chance_day");
                                        String _d_precip_chance_night = sDailyObj.getString("precip_chance_night");
                                        String _d_icon_code_day = sDailyObj.getString("icon_code_day");
                                        String _d_icon_code_night = sDailyObj.getString("icon_code_night");
                                        String _d_sky_text_day = sDailyObj.getString("sky_text_day");
                                        String _d_sky_text_night = sDailyObj.getString("sky_text_night");
                                        String _d_rh_night = sDailyObj.getString("rh_night");
                                        String _d_wind_speed_mph_night = sDailyObj.getString("wind_speed_mph_night");
                                        String _d_wind_speed_km_night = sDailyObj.getString("wind_speed_km_night");
                                        String _d_wind_speed_kn_night = sDailyObj.getString("wind_speed_kn_night");
                                        String _d_wind_deg_night = sDailyObj.getString("wind_deg_night");
                                        String _d_wind_dir_night = sDailyObj.getString("wind_dir_night");
                                        String _d_phrase_day_c = sDailyObj.getString("phrase_day_c");
                                        String _d_phrase_night_c = sDailyObj.getString("phrase_night_c");
                                        String _d_snow_amount_in = sDailyObj.getString("snow_amount_in");
                                        String _d_snow_amount_cm = sDailyObj.getString("snow_amount_cm");

                                        // Saving weather to database
                                        MainAppDelegate.getDataSource().createWeatherDaily(zipcode, _d_day_name, _d_temp_high, _d_temp_high_c, _d_temp_low, _d_temp_low_c, _d_short_phrase, _d_phrase_day, _d_phrase_night, _d_icon_code, _d_sky_code, _d_sky_text, _d_precip_chance, _d_snow_chance, _d_rh, _d_wind_speed_mph, _d_wind_speed_km, _d_wind_speed_kn, _d_wind_deg, _d_wind_dir, _d_cloud_coverage, _d_uv_index, _d_uv_description, _d_uv_warn, _d_sunrise, _d_sunset, _d_moonrise, _d_moonset, _d_moon_phase, _d_moon_phase_text, _d_sky_code_day, _d_sky_code_night, _d_precip_chance_day, _d_precip_chance_night, _d_icon_code_day, _d_icon_code_night, _d_sky_text_day, _d_sky_text_night, _d_rh_night, _d_wind_speed_mph_night, _d_wind_speed_km_night, _d_wind_speed_kn_night, _d_wind_deg_night, _d_wind_dir_night, _d_phrase_day_c, _d_phrase_night_c, _d_snow_amount_in, _d_snow_amount_cm);
                                    }
                                }

                                // Hourly data uses the same nesting, and every inner element
                                // becomes one row with both UTC and local valid times; the screen
                                // uses only the local time.
                                JSONArray hourlyArray = wxObj.getJSONArray("forecast_hourly");
                                for (int i = 0; i < hourlyArray.length(); i++) {
                                    JSONObject hourlyObj = hourlyArray.getJSONObject(i);
                                    JSONArray sHourlyArray = hourlyObj.getJSONArray("forecast");
                                    for (int j = 0; j < sHourlyArray.length(); j++) {
                                        JSONObject sHourlyObj = sHourlyArray.getJSONObject(j);

                                        String _h_valid_date_utc = sHourlyObj.getString("valid_date_utc");
                                        String _h_valid_date_local = sHourlyObj.getString("valid_date_local");
                                        String _h_temp = sHourlyObj.getString("temp");
                                        String _h_temp_c = sHourlyObj.getString("temp_c");
                                        String _h_sky_code = sHourlyObj.getString("sky_code");
                                        String _h_sky_code_ext = sHourlyObj.getString("sky_code_ext");
                                        String _h_icon_code = sHourlyObj.getString("icon_code");
                                        String _h_sky_long = sHourlyObj.getString("sky_long");
                                        String _h_sky_medium = sHourlyObj.getString("sky_medium");
                                        String _h_sky_short = sHourlyObj.getString("sky_short");
                                        String _h_precip_chance = sHourlyObj.getString("precip_chance");
                                        String _h_snow_chance = sHourlyObj.getString("snow_chance");
                                        String _h_rh = sHourlyObj.getString("rh");
                                        String _h_wind_speed_mph = sHourlyObj.getString("wind_speed_mph");
                                        String _h_wind_speed_km = sHourlyObj.getString("wind_speed_km");
                                        String _h_wind_speed_kn = sHourlyObj.getString("wind_speed_kn");
                                        String _h_wind_deg = sHourlyObj.getString("wind_deg");
                                        String _h_wind_dir = sHourlyObj.getString("wind_dir");
                                        String _h_heat_index = sHourlyObj.getString("heat_index");
                                        String _h_heat_index_c = sHourlyObj.getString("heat_index_c");
                                        String _h_wind_chill = sHourlyObj.getString("wind_chill");
                                        String _h_wind_chill_c = sHourlyObj.getString("wind_chill_c");
                                        String _h_visibility_mi = sHourlyObj.getString("visibility_mi");
                                        String _h_visibility_km = sHourlyObj.getString("visibility_km");
                                        String _h_cloud_coverage = sHourlyObj.getString("cloud_coverage");
                                        String _h_dewpoint = sHourlyObj.getString("dewpoint");
                                        String _h_dewpoint_c = sHourlyObj.getString("dewpoint_c");
                                        String _h_uv_index = sHourlyObj.getString("uv_index");
                                        String _h_uv_description = sHourlyObj.getString("uv_description");
                                        String _h_uv_warn = sHourlyObj.getString("uv_warn");

                                        // Saving weather to database
                                        MainAppDelegate.getDataSource().createWeatherHourly(zipcode, _h_valid_date_utc, _h_valid_date_local, _h_temp, _h_temp_c, _h_sky_code, _h_sky_code_ext, _h_icon_code, _h_sky_long, _h_sky_medium, _h_sky_short, _h_precip_chance, _h_snow_chance, _h_rh, _h_wind_speed_mph, _h_wind_speed_km, _h_wind_speed_kn, _h_wind_deg, _h_wind_dir, _h_heat_index, _h_heat_index_c, _h_wind_chill, _h_wind_chill_c, _h_visibility_mi, _h_visibility_km, _h_cloud_coverage, _h_dewpoint, _h_dewpoint_c, _h_uv_index, _h_uv_description, _h_uv_warn);
                                    }
                                }

                                // update weather updated timestamp
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                // The timestamp is written after each location that stores fully,
                                // so the last successful location sets the time the freshness
                                // checks use.
                                editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
                                editor.apply();

                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged, and the loop goes on with the next
                            // location.
                            e.printStackTrace();
                        }
                    }
                }

            } // end for loop

            // return value so next method can happen properly
            return true;
        }

        /**
         * Always returns true; the chain continues to the alert download whether or not any
         * location succeeded, unless the activity is paused.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (!paused) {
                // get any alerts before loading forecasts
                DownloadWeatherAlertTask mWeatherTask = new DownloadWeatherAlertTask();
                mWeatherTask.execute();

            }
        }
    }

    // pop fragments and close the activity
    @Override
    public void onBackPressed() {
        // The default back handling runs first; then every back-stack entry, including the radar
        // and video fragment transactions, is popped.
        super.onBackPressed();
        mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The activity is closed after the pop, so one back press leaves the screen instead of
        // stepping back through fragment transactions.
        finish();
    }
}
