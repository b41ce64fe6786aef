/*
 * Builds one page of a daily forecast pager: the city name, a full-screen background chosen from
 * the first day's icon code and the device orientation, one tappable row per day followed by a
 * thin divider, and an optional severe-weather banner. create() must run before the page is shown,
 * because it stores the forecast lists, context and alert text in static fields shared by every
 * instance, while only the page number travels in the arguments bundle. onCreate reads that page
 * number and onCreateView uses it as the index into the shared lists, so those lists must hold one
 * entry per page, in page order.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class WeatherDailyPageFragment extends Fragment {
	/**
	 * Bundle key under which create() stores the page index that onCreate reads back.
	 */
	public static final String ARG_PAGE = "page";
	private int pageNum;
	/**
	 * Held statically and used for package-name lookups, child views and the detail dialogs; each
	 * call to create() replaces it for every instance at once.
	 */
	private static Context context;
	static List<WXCurrents> currents; // Current conditions
	static List<List<WXDaily>> daily; // Daily conditions
	static List<List<WXHourly>> hourly; // Hourly conditions
	static String activeContainer;
	static String pageTitle;
	static String alertText;

	/**
	 * Each call overwrites the shared static lists and strings, so the most recent call decides
	 * the data that every page of this class renders.
	 */
	public static Fragment create(int pageNumber, List<WXCurrents> c, List<List<WXDaily>> d, List<List<WXHourly>> h, Context con, String contain, String pageTit, String alert) {
		context = con;
		Fragment fragment = new WeatherDailyPageFragment();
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
        // Page index into currents, daily and hourly; index 2 selects the third entry of each
        // list.
        pageNum = getArguments().getInt(ARG_PAGE);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Static fields are not kept in the arguments bundle, so a fragment recreated by the
		// system gets its page number back but may find currents null; the hosting activity is
		// then finished and no view is returned.
		if(currents == null) 
			getActivity().finish();
		else {
	        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_daily_page, container, false); // Full daily forecast
	        RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.content);
	        LinearLayout forecastLayout = (LinearLayout) rootView.findViewById(R.id.container); // Layout that contains daily forecast views

	        TextView location = (TextView) rootView.findViewById(R.id.location);
	        location.setText(currents.get(pageNum).get_location());
			location.setShadowLayer(10, 2, 2, Color.BLACK);
	        // An empty list skips the background and all rows, but the location text and the alert
	        // banner are still set up.
	        List<WXDaily> day = daily.get(pageNum); // Get daily conditions for this city (each city/page has it's own view)
	        if(day.size() > 0) {
	        	// Set the background according to current conditions
	        	String uriCurr = "drawable/wx_full_";
	        	// Only the first entry's icon code picks the background; the switch below just
	        	// groups codes into background names.
	        	String code = day.get(0).get_icon_code();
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
		    	// A code that matches no case leaves the bare prefix, which falls back to the
		    	// clear-day background.
		    	if(uriCurr.equals("drawable/wx_full_"))
		    		uriCurr += "clearday";
	        	// Check for landscape orientation, show correct background accordingly
	            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	            	uriCurr += "_land";
	    		// The name is resolved with its type prefix included, as in
	    		// "drawable/wx_full_rainday_land", so defType is null; a name with no matching
	    		// resource gives id 0, and getDrawable then throws.
	    		int imageResourceCurr = getResources().getIdentifier(uriCurr, null, context.getPackageName());
	    		Drawable imageCurr = getResources().getDrawable(imageResourceCurr);
		        // setBackground exists only from API 16; older devices use setBackgroundDrawable,
		        // which sets the same background.
		        if (Build.VERSION.SDK_INT >= 16)
		        	content.setBackground(imageCurr);
		        else
		        	content.setBackgroundDrawable(imageCurr);
	        
	        	// Display daily forecast objects
	            for(int i = 0; i < day.size(); i ++) {
					// Each row is inflated with attachToRoot false and added to forecastLayout by
					// hand below, so its layout params can be replaced first.
					View view = inflater.inflate(R.layout.wx_daily_full_view, container, false);
					
					TextView dayText = (TextView) view.findViewById(R.id.dayname); // Name of day (example 'Monday' or 'Tuesday')
					dayText.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView tempText = (TextView) view.findViewById(R.id.temphigh); // High temp
					tempText.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView tempLowText = (TextView) view.findViewById(R.id.templow); // Low temp
					tempLowText.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView summary = (TextView) view.findViewById(R.id.summary); // Condition summary
					summary.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView precip = (TextView) view.findViewById(R.id.precip); // Precip chance text
					precip.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView preciptitle = (TextView) view.findViewById(R.id.preciptitle); // Precip chance label
					preciptitle.setShadowLayer(10, 2, 2, Color.BLACK);
					TextView wind = (TextView) view.findViewById(R.id.wind); // Wind speed
					wind.setShadowLayer(10, 2, 2, Color.BLACK);
					
					ImageView iconView = (ImageView) view.findViewById(R.id.icon); // Icon representing current condition
					
					// Day names must have at least three characters, or subSequence throws;
					// "Tuesday" shows as "Tue".
					dayText.setText(day.get(i).get_day_name().subSequence(0, 3)); // Get first 3 chars of day name for label
					tempText.setText("Hi: " + day.get(i).get_temp_high() + "\u00B0");
					tempLowText.setText("Lo: " + day.get(i).get_temp_low() + "\u00B0");
					summary.setText(day.get(i).get_short_phrase());
					precip.setText(day.get(i).get_precip_chance() + "%");
					wind.setText(day.get(i).get_wind_speed_mph());
					ImageView arrowIcon = (ImageView) view.findViewById(R.id.windArrow);
					// A wind direction of "" means no direction: the arrow keeps its layout image
					// and the speed text is replaced with "Calm". Any other value must parse as an
					// integer, or parseInt throws.
					if(!day.get(i).get_wind_deg().equals("")) {
						float arrowDeg = (float) Integer.parseInt(day.get(i).get_wind_deg());
						Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.wx_wind_arrow_icon);
					    // The arrow is redrawn into a new bitmap of the same size, rotated about
					    // its center; a direction of "90" turns it a quarter turn clockwise.
					    Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(),bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
					    Canvas tempCanvas = new Canvas(bmResult);
					    tempCanvas.rotate(arrowDeg, bmpOriginal.getWidth()/2, bmpOriginal.getHeight()/2);
					    tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
						arrowIcon.setImageBitmap(bmResult);
					} else
						wind.setText("Calm");
					// Row icons are looked up by the raw icon code, so code "65" needs a drawable
					// named wx_65.
					String uriHourly = "drawable/wx_" + day.get(i).get_icon_code();
		    		int imageResourceHourly = getResources().getIdentifier(uriHourly, null, context.getPackageName());
		    		// Final so the click listener below can reuse the same drawable as the dialog
		    		// icon.
		    		final Drawable imageDaily = getResources().getDrawable(imageResourceHourly);
					iconView.setImageDrawable(imageDaily);
					
					// Set margins of view in layout
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT)); 
					
					// Add view and set click listener for showing additional details
					view.setLayoutParams(layoutParams);
					// Captures the loop index for the listener, which reads the day entry only
					// when the row is tapped.
					final int pos = i;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The details text joins the day's fields in a fixed order; the dialog
							// title uses the full day name, while the row shows only three
							// letters.
							String alertMsg = day.get(pos).get_short_phrase() + "\n\n" 
									+ day.get(pos).get_phrase_day() + "\n\nSunrise: " 
									+ day.get(pos).get_sunrise() + "\nSunset: " 
									+ day.get(pos).get_sunset() + "\nPrecip Chance: " 
									+ day.get(pos).get_precip_chance() + "%\nHumidity: " 
									+ day.get(pos).get_rh() + "%\nWind: " 
									+ day.get(pos).get_wind_speed_mph() + "mph " 
									+ day.get(pos).get_wind_dir() + "\nClouds: " 
									+ day.get(pos).get_cloud_coverage() + "%\nUV Index: "
									+ day.get(pos).get_uv_index();
							
							//Show detail screen
							new AlertDialog.Builder(context)
					         .setMessage(alertMsg)
					         .setNegativeButton("Done", null)
					         .setTitle(day.get(pos).get_day_name())
							 .setIcon(imageDaily)
					         .show();
						}
					});
						
					// Each row is followed by its own divider, so the last row also gets one.
					forecastLayout.addView(view);
					
					// Add separator line after each forecast
					RelativeLayout rowContainer = new RelativeLayout(context);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rowContainer.setLayoutParams(lp);
					// Padding is in pixels, insetting the divider 20 px from each side with 4 px
					// above and below.
					rowContainer.setPadding(20, 4, 20, 4);
					RelativeLayout divider = new RelativeLayout(context);
					// The divider is a 1 px tall white strip spanning the padded container's
					// width.
					RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							1);
					divider.setLayoutParams(lp2);
					divider.setBackgroundColor(Color.WHITE);
					rowContainer.addView(divider);
					forecastLayout.addView(rowContainer);
					
				}
			}
			// Handled outside the day.size() check, so the banner state is set even for a city
			// with no daily entries.
			LinearLayout alertView = (LinearLayout) rootView.findViewById(R.id.alertView);
			// Non-empty alert text shows the banner, which opens the text in a dialog on tap; an
			// empty string hides it with GONE so it takes no space.
			if(!alertText.equals("")) {
				alertView.setVisibility(View.VISIBLE);
				alertView.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            new AlertDialog.Builder(context)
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
		// Reached only after finish() was called because currents was null.
		return null;

    }
}
