/*
 * Builds one page of a weather display from lists of current conditions, hourly forecasts and
 * daily forecasts. create stores those lists, the alert text and other values in the class's
 * static fields, and puts only the page index into the fragment's arguments. onCreate reads that
 * index back, and onCreateView uses it to pick the matching entry from each list. The view fills
 * the text fields, picks a background and icon by icon code and rotates a wind arrow. It then adds
 * one tappable column per hourly and daily forecast and an optional alert button, each of which
 * opens a dialog. Because the data is static, every instance shows whatever the latest create call
 * supplied, so create must run before the view is built.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

// This class will dynamically build the screen based on the weather data
public class WeatherCurrentsPageFragment extends Fragment {
	/**
	 * Bundle key for the page index; that index selects the same position in currents, hourly and
	 * daily.
	 */
	public static final String ARG_PAGE = "page";
	private int pageNum;
	/**
	 * Shared by every instance of the class and replaced on each create call; when currents is
	 * null, onCreateView finishes the activity.
	 */
	static List<WXCurrents> currents;
	static List<List<WXDaily>> daily;
	static List<List<WXHourly>> hourly;
	static String activeContainer;
	static String pageTitle;
	static String alertText;
	private static Context context;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
	 * Saturday.
	 */
	final String[] daysOfWeek = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

	/**
	 * Factory to use instead of the constructor. Only the page index survives in the argument
	 * Bundle. The data lists, container name, title, alert text and context live only in the
	 * static fields set here, so a later call replaces them for all pages.
	 */
	public static Fragment create(int pageNumber, List<WXCurrents> wxCurrents, List<List<WXDaily>> wxDaily, List<List<WXHourly>> wxHourly, Context mContext, String container, String theTitle, String theAlert) {
		context = mContext;
		Fragment fragment = new WeatherCurrentsPageFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		fragment.setArguments(args);
		currents = wxCurrents;
		daily = wxDaily;
		hourly = wxHourly;
		activeContainer = container;
		pageTitle = theTitle;
		alertText = theAlert;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the page index put into the arguments by create; onCreateView uses it as the
		// list index for all three data lists.
		pageNum = getArguments().getInt(ARG_PAGE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Close the screen if the weather data wasn't loaded
		ViewGroup rootView;
		
		// Without data there is nothing to show, so the host activity is closed and null is
		// returned instead of a view.
		if (currents == null) {
			getActivity().finish();
			rootView = null;
		} else {
			// View declaration and assignment to everything
			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_currents_page, container, false);
			RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.content);
			// Each label gets the same black shadow, with radius 10 and offset 2,2, so the text
			// stays readable over the full-screen background image.
			TextView location = (TextView) rootView.findViewById(R.id.location); location.setShadowLayer(10, 2, 2, 0xff000000);
			TextView temp = (TextView) rootView.findViewById(R.id.temp); temp.setShadowLayer(10, 2, 2, 0xff000000);
			TextView high = (TextView) rootView.findViewById(R.id.high); high.setShadowLayer(10, 2, 2, 0xff000000);
			TextView low = (TextView) rootView.findViewById(R.id.low); low.setShadowLayer(10, 2, 2, 0xff000000);
			TextView feelsLike = (TextView) rootView.findViewById(R.id.feelsLike); feelsLike.setShadowLayer(10, 2, 2, 0xff000000);
			TextView humidity = (TextView) rootView.findViewById(R.id.humidity); humidity.setShadowLayer(10, 2, 2, 0xff000000);
			TextView visibility = (TextView) rootView.findViewById(R.id.visibility); visibility.setShadowLayer(10, 2, 2, 0xff000000);
			TextView dewpoint = (TextView) rootView.findViewById(R.id.dewpoint); dewpoint.setShadowLayer(10, 2, 2, 0xff000000);
			TextView heatIndex = (TextView) rootView.findViewById(R.id.heatIndex); heatIndex.setShadowLayer(10, 2, 2, 0xff000000);
			TextView windChill = (TextView) rootView.findViewById(R.id.windChill); windChill.setShadowLayer(10, 2, 2, 0xff000000);
			TextView wind = (TextView) rootView.findViewById(R.id.wind); wind.setShadowLayer(10, 2, 2, 0xff000000);
			ImageView icon = (ImageView) rootView.findViewById(R.id.icon);

			location.setText(currents.get(pageNum).get_location());

			// Assign values to the textviews
			temp.setText(currents.get(pageNum).get_temperature() + "°F");
			high.setText("Hi: " + currents.get(pageNum).get_twenty_four_hour_max() + "°");
			low.setText("Lo: " + currents.get(pageNum).get_twenty_four_hour_min() + "°");
			feelsLike.setText("Feels Like: " + currents.get(pageNum).get_feels_like() + "°F");
			humidity.setText("Humidity: " + currents.get(pageNum).get_rh() + "%");
			dewpoint.setText("Dewpoint: " + currents.get(pageNum).get_dewpoint() + "°");
			heatIndex.setText("Heat Index: " + currents.get(pageNum).get_heat_index() + "°F");
			windChill.setText("Wind Chill: " + currents.get(pageNum).get_wind_chill() + "°F");
			wind.setText(currents.get(pageNum).get_wind_speed());
			visibility.setText("Visibility: " + currents.get(pageNum).get_visibility() + "mi");

			// Set the background according to the code Scheme is:
			// _land for landscape orientation
			// day/night/storm
			String wxBg = "drawable/wx_full_";

			// Maps the icon code string to a background base name. Codes not listed leave wxBg
			// unchanged, which the check below turns into clearday.
			switch (currents.get(pageNum).get_icon_code()) {
				case "70":
				case "104":
					wxBg = wxBg + "fog";
					break;
				case "97":
				case "115":
					wxBg = wxBg + "clearnight";
					break;
				case "98":
				case "99":
				case "102":
				case "103":
					wxBg = wxBg + "cloudynight";
					break;
				case "105":
				case "106":
				case "107":
				case "111":
				case "112":
					wxBg = wxBg + "rainnight";
					break;
				case "108":
				case "109":
				case "110":
				case "113":
				case "114":
					wxBg = wxBg + "snownight";
					break;
				case "100":
				case "101":
				case "116":
					wxBg = wxBg + "stormnight";
					break;
				case "74":
				case "77":
				case "79":
				case "80":
				case "81":
				case "83":
				case "88":
					wxBg = wxBg + "snowday";
					break;
				case "76":
				case "82":
				case "87":
				case "89":
				case "90":
					wxBg = wxBg + "rainday";
					break;
				case "84":
				case "95":
				case "96":
					wxBg = wxBg + "stormday";
					break;
				case "66":
				case "67":
				case "69":
				case "75":
				case "91":
				case "92":
				case "93":
				case "94":
					wxBg = wxBg + "cloudyday";
					break;
				case "65":
				case "68":
					wxBg = wxBg + "clearday";
					break;
				case "71":
				case "72":
				case "85":
				case "86":
					wxBg = wxBg + "clearday";
					break;
				case "78":
					wxBg = wxBg + "wind";
					break;
			}
			
			// Default to this if it fails
			if (wxBg.equals("drawable/wx_full_")) {
				wxBg = wxBg + "clearday";
			}

			// Landscape variants share the base name with a _land suffix, e.g. code 105 in
			// landscape resolves to drawable/wx_full_rainnight_land.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				wxBg = wxBg + "_land";
			}
			// getIdentifier accepts the type/name form with a null default type and looks it up in
			// this app's package; the same lookup is used for every icon below.
			int imageResourceBg = getResources().getIdentifier(wxBg, null, context.getPackageName());
			Drawable imageBg = getResources().getDrawable(imageResourceBg);
			// setBackground exists from API 16 on; older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				content.setBackground(imageBg);
			} else {
				content.setBackgroundDrawable(imageBg);
			}

			// Set the current icon according to the code
			String uri = "drawable/wx_" + currents.get(pageNum).get_icon_code();
			// The icon resource name is wx_ followed by the raw icon code, so each code the data
			// can contain needs a matching drawable.
			int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
			Drawable image = getResources().getDrawable(imageResource);
			icon.setImageDrawable(image);

			// Get the full column width for hourly/daily forecasts
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// getWidth is the value used on older API levels; from Honeycomb MR2 on, getSize
			// supplies the width instead.
			int width = display.getWidth();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			}

			// Each forecast column takes a sixth of the screen width, e.g. a width of 1080 pixels
			// gives 180-pixel columns.
			int columnWidth = width/6; // Needs to be declared out here for hourly and daily forecasts

			// Calculate wind arrow direction
			ImageView arrowIcon = (ImageView) rootView.findViewById(R.id.windArrow);
			// An empty degree string means there is no wind direction, which the else branch shows
			// as Calm.
			if (!currents.get(pageNum).get_wind_deg().equals("")) {
				float arrowDeg = (float)Integer.parseInt(currents.get(pageNum).get_wind_deg());

				// Let's get it rotated!
				Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.wx_wind_arrow_icon);
				// Draws into a new bitmap of the same size, rotated about its centre, so e.g. 90
				// degrees turns the arrow a quarter turn clockwise; corners rotated outside the
				// square are clipped.
				Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas tempCanvas = new Canvas(bmResult);
				tempCanvas.rotate(arrowDeg, bmpOriginal.getWidth()/2, bmpOriginal.getHeight()/2);
				tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
				arrowIcon.setImageBitmap(bmResult);
			} else { // If there's no wind direction then just put "Calm" in the wind section
				wind.setText("Calm");
			}

			// Build hourly view
			LinearLayout hourlyLayout = (LinearLayout) rootView.findViewById(R.id.hourlyContainer);

			// Final so that the click listeners below can still read it when a column is tapped.
			final List<WXHourly> hour = hourly.get(pageNum);

			for (int i = 0; i < hour.size(); i++) {
				// We need to parse the date in order to figure out what time it is

				// Parse it!
				final String format = "MM/dd/yyyy hh:mm:ss a";
				// Locale.US keeps parsing of the AM/PM marker in English whatever the device
				// locale is.
				SimpleDateFormat formater = new SimpleDateFormat(format, Locale.US);
				Date parsed = null;
				try {
					parsed = formater.parse(hour.get(i).get_valid_date_local());
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Figure out the day of the week
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(parsed);

				// Here's the parsed information
				int time = calendar.get(Calendar.HOUR);
				final int time24 = calendar.get(Calendar.HOUR_OF_DAY);
				// Used later to figure out which day of the week it is for the alert
				final int dayInt = calendar.get(Calendar.DAY_OF_WEEK);
				String timeStamp;

				// AM/PM
				if(!android.text.format.DateFormat.is24HourFormat(context)){
					timeStamp = time + "am";
				} else {
					timeStamp = "0" + time24 + "00";
				}

				// PM
				if (time24 > 11) {
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = time + "pm";
					} else {
						timeStamp = time24 + "00";
					}
				} else if (time24 == 12) { // Noon
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = "12pm";
					} else {
						timeStamp = time24 + "00";
					}
				} else if (time24 < 1) { // Midnight
					if (!android.text.format.DateFormat.is24HourFormat(context)) {
						timeStamp = "12am";
					} else {
						timeStamp = "0" + time24 + "00";
					}
				}

				// Normalizes labels produced by the concatenation above: 0pm at noon becomes 12pm.
				// In 24-hour mode, 01000 and 01100 for hours 10 and 11 lose their added zero.
				switch (timeStamp) {
				case "0pm":
					timeStamp = "12pm";
					break;
				case "01100":
					timeStamp = "1100";
					break;
				case "01000":
					timeStamp = "1000";
					break;
				}
				final String timeStampFinal = timeStamp; // Final copy for the click listener

				// Get a new view and inflate it
				View view = inflater.inflate(R.layout.wx_hourly_view, container, false);
				TextView hourText = (TextView) view.findViewById(R.id.time); hourText.setShadowLayer(10, 2, 2, 0xff000000);
				TextView tempText = (TextView) view.findViewById(R.id.temp); tempText.setShadowLayer(10, 2, 2, 0xff000000);
				final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
				hourText.setText(timeStamp);
				tempText.setText(hour.get(i).get_temp() + "°");

				String uriHourly = "drawable/wx_" + hour.get(i).get_icon_code();
				int imageResourceHourly = getResources().getIdentifier(uriHourly, null, context.getPackageName());
				final Drawable imageHourly = getResources().getDrawable(imageResourceHourly);
				iconView.setImageDrawable(imageHourly);
				// Fixes each column at columnWidth wide and the full height of the row.
				final LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.setLayoutParams(lps);

				// Clicking triggers an alert box
				final int pos = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The title indexes daysOfWeek with dayInt minus one, e.g. DAY_OF_WEEK 2
						// gives Monday, followed by the same label shown on the column.
						String alertMsg = hour.get(pos).get_sky_long() + "\n\nPrecip Chance: " + hour.get(pos).get_precip_chance() + "%\nHumidity: " + hour.get(pos).get_rh() + "%\nWind: " + hour.get(pos).get_wind_speed_mph() + "mph " + hour.get(pos).get_wind_dir() + "\nHeat Index: " + hour.get(pos).get_heat_index() + "°F\nWind Chill: " + hour.get(pos).get_wind_chill() + "°F\nCloud Coverage: " + hour.get(pos).get_cloud_coverage() + "%\nDewpoint: " + hour.get(pos).get_dewpoint() + "°\nUV Index: " + hour.get(pos).get_uv_index();
						new AlertDialog.Builder(context)
								.setMessage(alertMsg)
								.setNegativeButton("Done", null)
								.setTitle(daysOfWeek[dayInt - 1] + " at " + timeStampFinal)
								.setIcon(imageHourly)
								.show();
					}
				});
				hourlyLayout.addView(view);
			}

			final List<WXDaily> day = daily.get(pageNum);
			// Build daily view
			LinearLayout dailyView = (LinearLayout) rootView.findViewById(R.id.dailyContainer);
			for (int i = 0; i < day.size(); i++) {
				// Get a new view and inflate it
				View view = inflater.inflate(R.layout.wx_daily_view, container, false);
				TextView dayText = (TextView) view.findViewById(R.id.day); dayText.setShadowLayer(10, 2, 2, 0xff000000);
				TextView tempHighText = (TextView) view.findViewById(R.id.tempHigh); tempHighText.setShadowLayer(10, 2, 2, 0xff000000);
				TextView tempLowText = (TextView) view.findViewById(R.id.tempLow); tempLowText.setShadowLayer(10, 2, 2, 0xff000000);
				final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
				// Shows the first three characters of the day name, e.g. Monday becomes Mon; the
				// dialog title uses the full name.
				dayText.setText(day.get(i).get_day_name().subSequence(0, 3));
				tempHighText.setText(day.get(i).get_temp_high() + "°");
				tempLowText.setText(day.get(i).get_temp_low() + "°");

				String uriDaily = "drawable/wx_" + day.get(i).get_icon_code();
				int imageResourceDaily = getResources().getIdentifier(uriDaily, null, context.getPackageName());
				final Drawable imageDaily = getResources().getDrawable(imageResourceDaily);
				iconView.setImageDrawable(imageDaily);
				final LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				view.setLayoutParams(lps);

				// Clicking triggers an alert box
				final int pos = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String alertMsg = day.get(pos).get_short_phrase() + "\n\n" + day.get(pos).get_phrase_day() + "\n\nSunrise: " + day.get(pos).get_sunrise() + "\nSunset: " + day.get(pos).get_sunset() + "\nPrecip Chance: " + day.get(pos).get_precip_chance() + "%\nHumidity: " + day.get(pos).get_rh() + "%\nWind: " + day.get(pos).get_wind_speed_mph() + "mph " + day.get(pos).get_wind_dir() + "\nClouds: " + day.get(pos).get_cloud_coverage() + "%\nUV Index: " + day.get(pos).get_uv_index();
						new AlertDialog.Builder(context)
								.setMessage(alertMsg)
								.setNegativeButton("Done", null)
								.setTitle(day.get(pos).get_day_name())
								.setIcon(imageDaily)
								.show();
					}
				});
				dailyView.addView(view);
			}

			final LinearLayout alertView = (LinearLayout) rootView.findViewById(R.id.alertView);
			// Show the alert button only when there is alert text
			if (!alertText.equals("")) {
				alertView.setVisibility(View.VISIBLE);
				alertView.setOnClickListener(new View.OnClickListener() {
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
			} else {
				alertView.setVisibility(View.GONE);
			}
		}

		// Null when the activity was finished for missing data; otherwise the fully built page.
		return rootView;
	}
}
