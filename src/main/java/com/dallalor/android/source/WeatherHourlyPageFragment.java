/*
 * Builds one page of an hourly forecast pager: the city name, a background chosen from the first
 * hour's icon code and the orientation, one tappable row per hour with a divider after it, and an
 * optional severe-weather banner. create() stores the lists, the application context and the alert
 * text in static fields shared by all instances, and puts only the page number in the arguments
 * bundle; onCreate reads it back and onCreateView uses it to index the shared lists. Each row's
 * time label is derived from the entry's local date string and follows the device's 12- or 24-hour
 * setting.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class WeatherHourlyPageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	private int pageNum;
	static List<WXCurrents> currents; // Current conditions
	static List<List<WXDaily>> daily; // Daily conditions
	static List<List<WXHourly>> hourly; // Hourly conditions
	private static Context context;
	static String activeContainer;
	static String pageTitle;
	static String alertText;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
	 * Saturday.
	 */
	final String[] daysOfWeek = {
		    "Sunday",
		    "Monday",
		    "Tuesday",
		    "Wednesday",
		    "Thursday",
		    "Friday",
		    "Saturday"
		    };

	public static Fragment create(int pageNumber, List<WXCurrents> c, List<List<WXDaily>> d, List<List<WXHourly>> h, Context con, String contain, String pageTit, String alert) {
		// Stores the application context, so the static field holds no activity; the dialogs below
		// are built with getActivity() instead.
		context = con.getApplicationContext();
		Fragment fragment = new WeatherHourlyPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        currents = c;
        daily = d;
        hourly = h;
        activeContainer = contain;
		pageTitle = pageTit;
        alertText = alert;
        return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same page index is used across currents, daily and hourly.
        pageNum = getArguments().getInt(ARG_PAGE);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A recreated fragment keeps its page number but not the static lists; with currents null
		// the activity is finished and null is returned.
		if(currents == null)
			getActivity().finish();
		else {
	        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_hourly_page, container, false);
	        RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.content);
	        LinearLayout forecastLayout = (LinearLayout) rootView.findViewById(R.id.container);

	        TextView location = (TextView) rootView.findViewById(R.id.location);
	        location.setText(currents.get(pageNum).get_location());
			location.setShadowLayer(10, 2, 2, Color.BLACK);
	        
	        // Final because the click listeners read this list later; an empty list skips the
	        // background and all rows.
	        final List<WXHourly> hour = hourly.get(pageNum); // Get hourly conditions for this city (each city/page has it's own view)
	        if(hour.size() > 0) {
	        	// Set background according to current conditions, check orientation and display correct background (portrait and landscape)
	        	String uriCurr = "drawable/wx_full_";
	        	// Uses the same grouping of icon codes into background names as the daily page,
	        	// taken from the first hour's code.
	        	String code = hour.get(0).get_icon_code();
				switch(code) {
					case "65": 
					case "68":
					case "71":
					case "72":
					case "85":
					case "86":
						uriCurr += "clearday"; 
						break;
					case "97":
					case "115":
						uriCurr += "clearnight"; 
						break;
					case "66":
					case "67":
					case "69":
					case "75":
					case "91":
					case "92":
					case "93":
					case "94":
						uriCurr += "cloudyday"; 
						break;
					case "98":
					case "99":
					case "102":
					case "103":
						uriCurr += "cloudynight"; 
						break;
					case "100":
					case "101":
					case "116":
						uriCurr += "stormnight"; 
						break;
					case "105":
					case "106":
					case "107":
					case "111":
					case "112":
						uriCurr += "rainnight"; 
						break;
					case "108":
					case "109":
					case "110":
					case "113":
					case "114":
						uriCurr += "snownight"; 
						break;
					case "70":
					case "104":
						uriCurr += "fog"; 
						break;
					case "78":
						uriCurr += "wind"; 
						break;
					case "74":
					case "77":
					case "79":
					case "80":
					case "81":
					case "83":
					case "88":
						uriCurr += "snowday"; 
						break;
					case "84":
					case "95":
					case "96":
						uriCurr += "stormday";
						break;
					case "76":
					case "87":
					case "89":
					case "90":
					case "82":
						uriCurr += "rainday";
						break;
					default:
						break;
				}		        	
		    	// Unmatched codes fall back to clear day, and landscape appends "_land", giving
		    	// names such as "drawable/wx_full_fog_land".
		    	if(uriCurr.equals("drawable/wx_full_"))
		    		uriCurr += "clearday";
	            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            	uriCurr += "_land";
	    		// The name carries its own type prefix; a missing resource yields id 0 and
	    		// getDrawable throws.
	    		int imageResourceCurr = getResources().getIdentifier(uriCurr, null, context.getPackageName());
	    		Drawable imageCurr = getResources().getDrawable(imageResourceCurr);
		        if (Build.VERSION.SDK_INT >= 16)
		        	content.setBackground(imageCurr);
		        else
		        	content.setBackgroundDrawable(imageCurr);
	        	
	        	// Display hourly forecast
	            for(int i = 0; i < hour.size(); i ++) {
	            	// Get hour and AM/PM from time string
	            	String dateString = hour.get(i).get_valid_date_local();
	    	   	 	// Expects month/day/year, a 12-hour clock with seconds and an AM/PM marker;
	    	   	 	// the English locale lets that marker parse whatever the device language.
	    	   	 	SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
    				Date date = null;

	    	   	 	try {
    					// On a parse failure the stack trace is printed and date stays null.
    					date = formater.parse(dateString);
    				} catch (ParseException e) {
    					e.printStackTrace();
    				}

    				// The calendar uses the device's default time zone, and the parsed time is
    				// read back from it field by field.
    				Calendar calendar = GregorianCalendar.getInstance();
    				calendar.setTime(date);

    				String timeStamp = ""; // Time stamp to show to user (formatted with hour and AM/PM)
    				// HOUR runs 0 to 11, so noon and midnight both read as 0; HOUR_OF_DAY runs 0
    				// to 23.
    				final int time = calendar.get(Calendar.HOUR); // Hour
    				final int time24 = calendar.get(Calendar.HOUR_OF_DAY); // Hour (in 24 hr format)
	    	   	 	final int dayInt = calendar.get(Calendar.DAY_OF_WEEK); //Day of week
	    	   	 	// Starts with a morning label: 9:00 gives "9am" on a 12-hour device and "0900"
	    	   	 	// on a 24-hour one.
	    	   	 	if(!android.text.format.DateFormat.is24HourFormat(context))
	    	   	 		timeStamp = time + "am";
	    	   	 	else
	    	   	 		timeStamp = "0" + time24 + "00";
    	   	 		// From 12:00 on the label is rewritten: 14:00 gives "2pm" or "1400".
    	   	 		if(time24 > 11) {
    	   	 			if(!android.text.format.DateFormat.is24HourFormat(context))
    	   	 				timeStamp = time + "pm";
    	   	 			else
    	   	 				timeStamp = time24 + "00";
    	   	 		} else if(time24 == 12) {
    	   	 			if(!android.text.format.DateFormat.is24HourFormat(context))
    	   	 				timeStamp = "12pm";
    	   	 			else
    	   	 				timeStamp = time24 + "00";
    	   	 		} else if (time24 < 1) {
    	   	 			// Midnight, where HOUR is 0, shows as "12am" on a 12-hour device.
    	   	 			if(!android.text.format.DateFormat.is24HourFormat(context))
    	   	 				timeStamp = "12am";
    	   	 			else
    	   	 				timeStamp = "0" + time24 + "00";
    	   	 		}
    	   	 		// Patches what the rules above leave behind: noon arrives as "0pm" because
    	   	 		// HOUR is 0 and becomes "12pm", and 10:00 and 11:00 arrive in 24-hour mode as
    	   	 		// "01000" and "01100" and lose the leading zero.
    	   	 		switch(timeStamp) {
    	   	 			case "0pm":
    	   	 				timeStamp = "12pm";
    	   	 				break;
    	   	 			case "01000":
    	   	 				timeStamp = "1000";
    	   	 				break;
    	   	 			case "01100":
    	   	 				timeStamp = "1100";
    	   	 				break;	
    	   	 		}
	    	   	 	// Effectively final copy so the click listener can put the label in the dialog
	    	   	 	// title.
	    	   	 	final String timeStampFinal = timeStamp;
	    	   	 	
					// Inflated without attaching, then added to forecastLayout after its params
					// are set.
					View view = inflater.inflate(R.layout.wx_hourly_full_view, container, false);
					
					// Hour of forecast (formatted similar to 12am)
					TextView hourText = (TextView) view.findViewById(R.id.time);
					hourText.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView tempText = (TextView) view.findViewById(R.id.temp);
					tempText.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView summary = (TextView) view.findViewById(R.id.summary);
					summary.setShadowLayer(10, 2, 2, Color.BLACK);
					ImageView iconView = (ImageView) view.findViewById(R.id.icon);
					
					hourText.setText(timeStamp);
					// The row shows the temperature with only a degree sign; the dialog below
					// labels heat index and wind chill in °F.
					tempText.setText(hour.get(i).get_temp() + "\u00B0");
					summary.setText(hour.get(i).get_sky_long());
					// Icons are looked up by the raw code, so code "65" needs a drawable named
					// wx_65.
					String uriHourly = "drawable/wx_" + hour.get(i).get_icon_code();
		    		int imageResourceHourly = getResources().getIdentifier(uriHourly, null, context.getPackageName());
		    		final Drawable imageHourly = getResources().getDrawable(imageResourceHourly);
		    		iconView.setImageDrawable(imageHourly);
		    		
					// Copying through the MarginLayoutParams constructor gives full width,
					// wrap-content height and zero margins.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT)); 
					
					// Add view, set onClick listener for showing additional details
					view.setLayoutParams(layoutParams);
					// Captures the loop index for the listener, which reads the hour entry only
					// when the row is tapped.
					final int pos = i;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog title combines weekday and time label, such as "Monday at
							// 2pm", using dayInt and timeStampFinal captured in this iteration.
							String alertMsg = hour.get(pos).get_sky_long() + "\n\nPrecip Chance: " 
									+ hour.get(pos).get_precip_chance() + "%\nHumidity: " 
									+ hour.get(pos).get_rh() + "%\nWind: " 
									+ hour.get(pos).get_wind_speed_mph() + "mph " 
									+ hour.get(pos).get_wind_dir() + "\nHeat Index: "
									+ hour.get(pos).get_heat_index() + "\u00B0F" + "\nWind Chill: " 
									+ hour.get(pos).get_wind_chill() + "\u00B0F" + "\nCloud Coverage: " 
									+ hour.get(pos).get_cloud_coverage() + "%\nDewpoint: " 
									+ hour.get(pos).get_dewpoint() + "\u00B0" + "\nUV Index: "
									+ hour.get(pos).get_uv_index();
							
							// Show details screen
							new AlertDialog.Builder(getActivity())
					         .setMessage(alertMsg)
					         .setNegativeButton("Done", null)
					         .setTitle(daysOfWeek[dayInt-1] + " at " + timeStampFinal)
							 .setIcon(imageHourly)
					         .show();
						}
					});
						
					// Each row is followed by its own divider, including the last row.
					forecastLayout.addView(view);
					
					// Add separator line between hourly forecasts
					RelativeLayout rowContainer = new RelativeLayout(context);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rowContainer.setLayoutParams(lp);
					// Pixel padding insets the 1 px white divider 20 px from each side, with 4 px
					// above and below.
					rowContainer.setPadding(20, 4, 20, 4);
					RelativeLayout divider = new RelativeLayout(context);
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							1);
					divider.setLayoutParams(lp2);
					divider.setBackgroundColor(Color.WHITE);
					rowContainer.addView(divider);
					forecastLayout.addView(rowContainer);
					
				}
			}
			// Handled outside the size check, so the banner is set even when the city has no
			// hourly entries.
			LinearLayout alertView = (LinearLayout) rootView.findViewById(R.id.alertView);
			// Non-empty alert text shows the banner, which opens the text in a dialog on tap; an
			// empty string hides it with GONE.
			if(!alertText.equals("")) {
				alertView.setVisibility(View.VISIBLE);
				alertView.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            new AlertDialog.Builder(getActivity())
		             .setMessage(alertText)
		             .setNegativeButton("Done", null)
		             .setTitle("Severe Weather Alert")
		 			 .setIcon(getResources().getDrawable(R.drawable.wx_alert))
		             .show();
		        	}
				});
			} else
				alertView.setVisibility(View.GONE);
	        return rootView;
		}
		// Reached only after the activity was told to finish because currents was null.
		return null;
    }
}
