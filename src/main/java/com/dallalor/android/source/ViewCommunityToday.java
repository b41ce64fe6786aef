/*
 * Shows a community events list for a single day. onCreate reads the title, path, container, ad
 * zone and optional date from the launching intent, sets up screen tracking and the ad view, then
 * starts DownloadEventsTask. The task fetches that day's events as JSON, replaces every stored
 * event in the shared data source with them, and hands off to setupView. setupView renders only
 * the stored events whose date matches the chosen day. The paused and pendingSetup flags let
 * rendering wait until the activity resumes if the download finishes while it is paused.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCommunityToday extends BaseActivity  {

	String title;
	String action;
	RelativeLayout adview;
	RelativeLayout mainContainer;
	/**
	 * Day whose events are fetched and shown; it is set in onCreate before the download task
	 * starts, because both the task and setupView read it.
	 */
	Date dateToCheck;
	String path;
	String container;
	String wnszNum;
	/**
	 * Set by onPause and cleared by onResume. While it is true, a finished download only sets
	 * pendingSetup instead of rendering, and a task that starts then skips the download.
	 */
	boolean paused = false;
	boolean pendingSetup = false;
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;

	private PublisherAdView adView;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle); 

	    getLayoutInflater().inflate(R.layout.view_community_today, frameLayout);
        mainContainer = (RelativeLayout)findViewById(R.id.main_container);

        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia");

        // getExtras() is used without a null check, so the launching intent must carry extras.
        Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		action = extras.getString("action");

		wnszNum = extras.getString("adzone");

		container = extras.getString("container");
		setContainer(container);

		String trackerString = extras.getString("trackerString", "");
		path = extras.getString("path");

		// Screen tracking.
		if (!trackerString.equals("")) {
			trackerString = trackerString+"/"+title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = container+"/"+title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		Log.e("HERE", trackerString);

        adview = (RelativeLayout)findViewById(R.id.adview);
        AdViewHelper adhelper = new AdViewHelper();
        adView = adhelper.setupAdView(adview, wnszNum, this, this, false);

		// The date extra is read as milliseconds since the epoch; without it, the current moment
		// is used.
		if (extras.containsKey("date")) {
			long d = extras.getLong("date");
			dateToCheck = new Date(d);
		} else {
			dateToCheck = new Date();
		}


		// Started last so that path and dateToCheck are already set when the background thread
		// reads them.
		DownloadEventsTask mTask = new DownloadEventsTask();
		mTask.execute();
	}
	
	private void setupView() {
		// Clearing every time field leaves midnight of the chosen day, so a chosen moment of 3:45
		// PM becomes 00:00:00.000. The compareTo below then matches any event on the same calendar
		// day, whatever its time.
		Calendar today = Calendar.getInstance();
		today.setTime(dateToCheck);
		today.set(Calendar.AM_PM,0);
		today.set(Calendar.HOUR_OF_DAY,0);
		today.set(Calendar.HOUR,0);
		today.set(Calendar.MINUTE,0);
		today.set(Calendar.SECOND,0);
		today.set(Calendar.MILLISECOND,0);

		List<Event> events = MainAppDelegate.getDataSource().getAllEvents();
		LinearLayout list = (LinearLayout)findViewById(R.id.communityContainer);
		
		// The no-events message is added only when the data source holds no events at all; when
		// events exist but none fall on the day, no rows are added.
		if (events.size() > 0) {
			for (int i = 0; i < events.size(); i++) {
				SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
				Date dateObj;
				try {
					// Event dates are stored as MM/dd/yyyy text. A date that fails to parse throws
					// ParseException, which is printed and skips only that event.
					dateObj = curFormater.parse(events.get(i).getDate());
					Calendar cal = Calendar.getInstance();
					cal.setTime(dateObj);
					cal.set(Calendar.AM_PM,0);
					cal.set(Calendar.HOUR_OF_DAY,0);
					cal.set(Calendar.HOUR,0);
					cal.set(Calendar.MINUTE,0);
					cal.set(Calendar.SECOND,0);
					cal.set(Calendar.MILLISECOND,0);
					if (cal.compareTo(today) == 0) {
						LinearLayout e = new LinearLayout(this);
						e.setOrientation(LinearLayout.VERTICAL);
						LayoutParams lps = new LayoutParams(
				                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				
						e.setPadding(0, 0, 0, 8);
						e.setLayoutParams(lps);
						String title = Html.fromHtml(events.get(i).getTitle()).toString();
						String location = Html.fromHtml(events.get(i).getLocation()).toString();
						String summary = Html.fromHtml(events.get(i).getSummary()).toString();
						String info = Html.fromHtml(events.get(i).getInformation()).toString();

						TextView titleTV = new TextView(this);
						titleTV.setLayoutParams(lps);
						titleTV.setText(Html.fromHtml(title));
						titleTV.setTextSize(20);
						titleTV.setTypeface(null,Typeface.BOLD);
						titleTV.setPadding(0,0,0,4);
						e.addView(titleTV);

						TextView timeTV = new TextView(this);
						timeTV.setLayoutParams(lps);
						// With no time text the row shows the date alone; otherwise it shows the
						// date, a dash and the time.
						if (events.get(i).getTime().equals("")) {
							timeTV.setText(events.get(i).getDate());
						} else {
							timeTV.setText(events.get(i).getDate() + " - " + events.get(i).getTime());
						}
						timeTV.setTypeface(null,Typeface.BOLD_ITALIC);
						timeTV.setPadding(0,0,0,4);
						e.addView(timeTV);

						TextView locationTV = new TextView(this);
						locationTV.setLayoutParams(lps);
						locationTV.setText(Html.fromHtml(location));
						locationTV.setPadding(0,0,0,4);
						e.addView(locationTV);

						TextView summaryTV = new TextView(this);
						summaryTV.setLayoutParams(lps);
						summaryTV.setText(Html.fromHtml(summary));
						summaryTV.setPadding(0,0,0,4);
						e.addView(summaryTV);

						TextView infoTV = new TextView(this);
						infoTV.setLayoutParams(lps);
						infoTV.setText(Html.fromHtml(info));
						infoTV.setPadding(0,0,0,4);
						e.addView(infoTV);

						list.addView(e);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else {
			LinearLayout e = new LinearLayout(this);
			e.setOrientation(LinearLayout.VERTICAL);
			LayoutParams lps = new LayoutParams(
	                LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	
			e.setPadding(0, 0, 0, 8);
			e.setLayoutParams(lps);

			TextView titleTV = new TextView(this);
			titleTV.setLayoutParams(lps);
			titleTV.setText("There are no events for this date.");
			titleTV.setTextSize(20);
			titleTV.setTypeface(null,Typeface.BOLD);
			titleTV.setPadding(0,0,0,4);
			e.addView(titleTV);

			list.addView(e);
		}
		
		// The loading indicator is hidden and the list shown only after the rows are built.
		findViewById(R.id.loadingView).setVisibility(View.GONE);
		LinearLayout subContainer = (LinearLayout)findViewById(R.id.sub_container);
		subContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.basic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retVal = true;
		int id = item.getItemId();
		if (id == R.id.menu_settings) {
            Intent i = new Intent(ViewCommunityToday.this, SettingsActivity.class);
            this.startActivityForResult(i, 1);
		} else {
			retVal = super.onOptionsItemSelected(item);            
		}

		return retVal;
	}

	@Override
	protected void onPause() {
		// adView must be non-null here; it is created by AdViewHelper in onCreate.
		adView.pause();
		paused = true;
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		paused = false;
		// Renders a result that arrived while the activity was paused. pendingSetup is cleared
		// first, so the deferred render runs once.
		if (pendingSetup) {
			pendingSetup = false;
			setupView();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		// Destroy the AdView... 
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}
    @Override
    public void onStart() {
        super.onStart();
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Measurement starts only when neither the manufacturer check nor the installer check
        // matched. onStop uses the same condition, so every start has a matching stop.
        if (!(isAmazonDevice || fromAmazonStore)) {
            String tags[] = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(
                    ViewCommunityToday.this, // Context
                    getString(R.string.quantcast_api_key), //  QuantcastId
                    null,
                    tags   //Optional TAGs
            );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!(isAmazonDevice || fromAmazonStore)) {
            QuantcastClient.activityStop();
        }
    }

	public class DownloadEventsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			JSONParser jParser = new JSONParser();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ViewCommunityToday.this);
			String domain = settings.getString("domain", "");

			// If the activity is already paused or there is no data source, nothing is fetched and
			// false is returned. onPostExecute still renders whatever the data source holds.
			if (!paused && MainAppDelegate.getDataSource()!=null) {
				try {
					Calendar today = Calendar.getInstance();
					today.setTime(dateToCheck);
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					String dateString = sdf.format(today.getTime());

					// The request goes to the domain stored in default preferences, with path and
					// the day as MM/dd/yyyy query values. A null result returns false and leaves
					// the stored events untouched.
					JSONObject jObject = jParser.parseJSON("http://" + domain + "/templates/json_daily_event_list?path="+path+"&ed=" + dateString);
					if (jObject != null) {
						// Every stored event is deleted before inserting, so the data source holds
						// only the latest response. A JSONException during parsing stops the loop,
						// keeps the events already written, and ends with false.
						MainAppDelegate.getDataSource().deleteAllEvents();
						
						JSONArray events = jObject.getJSONObject("events").getJSONArray("event");
						for (int i=0; i<events.length(); i++) {
							JSONObject event = events.getJSONObject(i);
							MainAppDelegate.getDataSource().createEvent(event.getString("title"),event.getString("url"),event.getString("location"),event.getString("summary"),event.getString("info"),event.getString("time"),event.getString("date"));
						}
						return true;
					} else {
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean res) {
			// The view is rendered whatever the download result, reading whatever the data source
			// holds. If the activity was paused, rendering waits until it resumes.
			if (!paused) {
				setupView();
			} else {
				pendingSetup = true;
			}
		}
	}
}
