/*
 * Shows a calendar of community events for the path passed in the launching intent. onCreate sets
 * up analytics and the ad, then starts DownloadEventsTask, which fetches the JSON event list from
 * the domain preference and replaces the stored events with it. When the task ends, setupCalendar
 * reads the stored events back, highlights their dates on a picker running from today to three
 * months ahead, and opens an event list for any highlighted day the user taps. The paused and
 * calendarPending flags defer building the calendar to onResume when the download ends while the
 * activity is paused.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCalendar extends BaseActivity {
    RelativeLayout mainContainer;
	String title;
    String path;
    String action;
    String wnszNum;
    RelativeLayout adview;
    /**
     * Set in onPause and cleared in onResume; DownloadEventsTask reads it both before downloading
     * and when it finishes.
     */
    boolean paused = false;
    /** Set when the download finished while paused, so the calendar is built on resume. */
    boolean calendarPending = false;
    private PublisherAdView adView;
    String container;
    boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	/**
	 * Holds the full screen name after onCreate and is passed on to each drilldown intent.
	 */
	private String trackerString = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.view_calendar, frameLayout);
		mainContainer = (RelativeLayout)findViewById(R.id.main_container);
    	 
	       /* Start changes for versioning your app to Amazon */
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon"); 
        String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore =  (installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia"));
        /* End changes for versioning your app to Amazon */
		
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		action = extras.getString("action");
		wnszNum = extras.getString("adzone");
		container = extras.getString("container");
		setContainer(container);
		trackerString = extras.getString("trackerString", "");
    	path = extras.getString("path");

		if (!trackerString.equals("")) {
			// Stored back into the field so the drilldown activity gets the same screen path, for
			// example "Events/Calendar".
			trackerString = trackerString + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = container + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		Log.e("HERE", trackerString);
		
    	adview = (RelativeLayout)findViewById(R.id.adview);
    	AdViewHelper adhelper = new AdViewHelper();
    	adView = adhelper.setupAdView(adview, wnszNum, this, this, false);
    	
    	// The calendar stays hidden behind loadingView until this task's onPostExecute, or a later
    	// onResume, calls setupCalendar.
    	DownloadEventsTask mTask = new DownloadEventsTask();
    	mTask.execute((Void) null);

	}
	
    private void setupCalendar() {
    	// Despite its name this is the end of the range: three months from now.
    	final Calendar nextYear = Calendar.getInstance();
    	nextYear.add(Calendar.MONTH, 3);
    	
    	// Reads from the local store rather than from the download result, so it shows whatever
    	// events were last saved there.
    	List<Event> eventList = MainAppDelegate.getDataSource().getAllEvents();

    	final List<Date> events = new ArrayList<Date>();
    	
    	// Dates are parsed as MM/dd/yyyy, giving midnight local time; unparseable dates are
    	// skipped and equal dates are added once, so ten events on one day yield one highlight.
    	for (int i = 0; i < eventList.size(); i++) {
        	SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy"); 
        	Date dateObj;
			
        	try {
				dateObj = curFormater.parse(eventList.get(i).getDate());
				
            	Calendar cal = Calendar.getInstance();
            	cal.setTime(dateObj);
    			
    			if (!events.contains(cal.getTime())) {
                	events.add(cal.getTime());
    			}
				
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
    		
    	}
    	
    	final List<String> eventDates = new ArrayList<String>();	
 
    	for (int i = 0; i < events.size(); i++) {
    		Calendar dayCal = Calendar.getInstance(); 
    		dayCal.setTime(events.get(i));
    		
    		// The key joins day-of-year and year as text: 5 March 2024 is day 65, giving "652024".
    		// onDateSelected builds the same key for a tapped date, so both must use this format.
    		String d2 = "" + dayCal.get(Calendar.DAY_OF_YEAR) + dayCal.get(Calendar.YEAR);
    		eventDates.add(d2);
    	}
    	
    	CalendarPickerView calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
    	// Selection is limited to today through the end date, with today preselected and every
    	// event date highlighted.
    	calendar.init(new Date(), nextYear.getTime()).withSelectedDate(new Date()).withHighlightedDates(events);
    	calendar.setOnDateSelectedListener(new com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener() {

    		public void onDateUnselected(Date date) {
    		}

    		public void onDateSelected(Date date) {
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(date);
       		
        		String d = "" + cal.get(Calendar.DAY_OF_YEAR) + cal.get(Calendar.YEAR);
        		
        		if (eventDates.contains(d)) {
        			
        			// only allow event drilldown if there is an event for that date
		         	String dt = cal.get(Calendar.DATE) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);  
                 	
        			// dt is day/month/year: 5 March 2024 becomes "5/3/2024".
        			ActionHandler aHandler = new ActionHandler(ViewCalendar.this);
        			Intent intent = aHandler.getSingleIntent("action_community_today", dt, path, null, container, wnszNum, trackerString);
        			// The exact tapped time in milliseconds goes along with the dt string.
        			intent.putExtra("date", date.getTime());
             	 	startActivity(intent);	
        		}
    			
    	    }
    		});
    	
		// Swaps the loading view for the calendar once the picker is set up.
		findViewById(R.id.loadingView).setVisibility(View.GONE);
    	((LinearLayout)findViewById(R.id.sub_container)).setVisibility(View.VISIBLE);

    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.basic, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch (item.getItemId()) {
		
			case R.id.menu_settings:
				Intent i = new Intent(this,
						SettingsActivity.class);
				// Settings opens with request code 1; every other item falls back to the base
				// activity.
				startActivityForResult(i, 1);
			break;
			default:
				ret = super.onOptionsItemSelected(item);
			break;
		}
			
		return ret;

	}
	
    @Override
    protected void onPause() {
    	adView.pause();
        paused = true;
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        paused = false;
        // Builds the calendar that onPostExecute deferred because the activity was paused.
        if (calendarPending) {
            calendarPending = false;
            setupCalendar();
        }
    }
    
	@Override
    public void onDestroy() {
 
		adView.removeAllViews();
        adView.destroy();
  
        super.onDestroy();

    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        /* Start changes for versioning your app to Amazon */
        if (!isAmazonDevice && !fromAmazonStore ) {
            String[] tags = new String[1];
            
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
	
	public class DownloadEventsTask extends AsyncTask<Void, Void, Boolean> {
		
		protected void onPreExecute() {
				
		}
		
        protected Boolean doInBackground(Void... params) {
					
			JSONObject jObject;
			JSONParser jParser  = new JSONParser();
	    	
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewCalendar.this);
			String domain = sharedPrefs.getString("domain", "");
	
			// A task that starts while the activity is paused downloads nothing and returns false.
			if (!paused) {
				if (MainAppDelegate.getDataSource() != null) {
					try {
						// The domain preference defaults to an empty string, and path is appended
						// as given.
						jObject = jParser.parseJSON("http://" + domain + "/templates/json_calendar_list?path=" + path);
		
	    				if (jObject != null) {
	    					// Stored events are deleted only after a non-null reply arrives; a
	    					// JSONException while reading the entries leaves only those created
	    					// before it.
	    					MainAppDelegate.getDataSource().deleteAllEvents();
	    					// Expects an events object holding an event array whose entries carry
	    					// title, url, location, summary, info, time and date strings; date
	    					// must be MM/dd/yyyy for setupCalendar to place it.
	    					JSONArray eventArray = jObject.getJSONObject("events").getJSONArray("event");
	    		
	    					for (int i = 0; i < eventArray.length(); i++) {
	    						JSONObject event = eventArray.getJSONObject(i);
	
	    						MainAppDelegate.getDataSource().createEvent(event.getString("title"),
		    							event.getString("url"),
		    							event.getString("location"),
		    							event.getString("summary"),
		    							event.getString("info"),
		    							event.getString("time"),
		    							event.getString("date")
		    					);

	    					}
	    					return true;
	    				}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
			}
			// Reached when paused, without a data source, with a null reply, or after a
			// JSONException.
			return false;
        }
        
        protected void onPostExecute(final Boolean success) {
    		
        	// success is not checked, so the calendar is built from the stored events either way;
        	// when paused, calendarPending hands this work to onResume.
        	if (!paused) {
    			setupCalendar();
        	} else {
        		calendarPending = true;
        	}
    	}
	}

}
