/*
 * Builds one page of a swipeable weather view that shows current conditions for a location:
 * temperature, highs and lows, wind with a rotated arrow, a background picked from the icon code,
 * a radar thumbnail that opens an animated radar screen, and an optional severe alert banner. The
 * static factory create stores all page data in static fields shared by every instance, and puts
 * only the page number in the fragment arguments. onCreate reads that number back, and
 * onCreateView uses it to index currents and daily. So create must run before the view is built,
 * and those lists need an entry at every page number in use.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class WeatherCurrentsOnlyPageFragment extends Fragment {

    /**
     * Argument key under which create stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "page";

    /**
     * Static, so each call to create replaces the data seen by every page instance, including
     * pages already created.
     */
    static List<WXCurrents> currents;
    /**
     * Outer list is indexed by page number, like currents; only the inner list for this page is
     * read.
     */
    static List<List<WXDaily>> daily;
    static List<List<WXHourly>> hourly;
    static String alertText;
    static String pageTitle;
    private static String zip;
    static String activeContainer;
    static String wnszNum;
    static String pagePath;
    /**
     * Index into currents and daily, restored from the arguments in onCreate.
     */
    private int pageNum;
    /**
     * Holds the application context rather than the one passed in; used for the package name in
     * resource lookups and for the default shared preferences.
     */
    private static Context context;

    /**
     * Stores every argument except the page number in static fields, then returns a new instance
     * whose arguments carry only pageNumber.
     */
    public static Fragment create(int pageNumber, List<WXCurrents> pageCurrents, List<List<WXDaily>> pageDaily, List<List<WXHourly>> pageHourly, Context pageContext, String zipCode, String loadableContainerId, String wnsz, String title, String alert, String path) {
        context = pageContext.getApplicationContext();
        Fragment fragment = new WeatherCurrentsOnlyPageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        currents = pageCurrents;
        daily = pageDaily;
        hourly = pageHourly;
        zip = zipCode;
        activeContainer = loadableContainerId;
        wnszNum = wnsz;
        pageTitle = title;
        alertText = alert;
        pagePath = path;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set in create; a fragment built another way has no arguments
        // bundle here.
        pageNum = getArguments().getInt(ARG_PAGE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        ViewGroup rootView;
        // When no data has been stored through create, the host activity is closed and no view is
        // built.
        if (currents == null) {
            getActivity().finish();
            rootView = null;
        } else {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_weather_currents_only_page, container, false);
            // Get the views
            RelativeLayout content = (RelativeLayout) rootView.findViewById(R.id.content);
            TextView location = (TextView) rootView.findViewById(R.id.location);
            // Every label gets the same black shadow: radius 10, offset 2 pixels right and 2 down.
            location.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView temp = (TextView) rootView.findViewById(R.id.temp);
            temp.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView high = (TextView) rootView.findViewById(R.id.high);
            high.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView low = (TextView) rootView.findViewById(R.id.low);
            low.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView feelsLike = (TextView) rootView.findViewById(R.id.feelsLike);
            feelsLike.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView humidity = (TextView) rootView.findViewById(R.id.humidity);
            humidity.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView visibility = (TextView) rootView.findViewById(R.id.visibility);
            visibility.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView dewpoint = (TextView) rootView.findViewById(R.id.dewpoint);
            dewpoint.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView heatIndex = (TextView) rootView.findViewById(R.id.heatIndex);
            heatIndex.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView windChill = (TextView) rootView.findViewById(R.id.windChill);
            windChill.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView wind = (TextView) rootView.findViewById(R.id.wind);
            wind.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView summaryText = (TextView) rootView.findViewById(R.id.summaryText);
            summaryText.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView radarTitle = (TextView) rootView.findViewById(R.id.radarTitle);
            radarTitle.setShadowLayer(10, 2, 2, Color.BLACK);
            TextView detailTitle = (TextView) rootView.findViewById(R.id.detailTitle);
            detailTitle.setShadowLayer(10, 2, 2, Color.BLACK);
            ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
            // Set values
            location.setText(currents.get(pageNum).get_location());
            // Raw values get a unit suffix, so a temperature string of "72" is shown as "72°F".
            temp.setText(currents.get(pageNum).get_temperature() + "°F");
            high.setText("Hi: " + currents.get(pageNum).get_twenty_four_hour_max() + "°");
            low.setText("Lo: " + currents.get(pageNum).get_twenty_four_hour_min() + "°");
            feelsLike.setText("Feels Like: " + currents.get(pageNum).get_feels_like() + "°F");
            humidity.setText("Humidity: " + currents.get(pageNum).get_rh() + "%");
            dewpoint.setText("Dewpoint: " + currents.get(pageNum).get_dewpoint() + "°");
            heatIndex.setText("Heat Index: " + currents.get(pageNum).get_heat_index() + "°F");
            windChill.setText("Wind Chill: " + currents.get(pageNum).get_wind_chill() + "°F");
            // Shows the speed string unchanged; replaced with "Calm" below when no wind direction
            // is given.
            wind.setText(currents.get(pageNum).get_wind_speed());
            visibility.setText("Visibility: " + currents.get(pageNum).get_visibility() + "mi");
            summaryText.setText(currents.get(pageNum).get_sky());
            String iconCode = currents.get(pageNum).get_icon_code();
            // Resource name prefix; the switch appends a condition name, such as "clearday".
            String wxBg = "drawable/wx_full_";

            // A switch on a String throws NullPointerException if the code is null; a code with no
            // matching case leaves the prefix unchanged.
            switch (iconCode) {
                case "65":
                case "68":
                case "71":
                case "72":
                case "85":
                case "86":
                    wxBg += "clearday";
                    break;
                case "66":
                case "67":
                case "69":
                case "75":
                case "91":
                case "92":
                case "93":
                case "94":
                    wxBg += "cloudyday";
                    break;
                case "70":
                case "104":
                    wxBg += "fog";
                    break;
                case "74":
                case "77":
                case "79":
                case "80":
                case "81":
                case "83":
                case "88":
                    wxBg += "snowday";
                    break;
                case "76":
                case "87":
                case "89":
                case "90":
                case "82":
                    wxBg += "rainday";
                    break;
                case "84":
                case "95":
                case "96":
                    wxBg += "stormday";
                    break;
                case "97":
                case "115":
                    wxBg += "clearnight";
                    break;
                case "78":
                    wxBg += "wind";
                    break;
                case "98":
                case "99":
                case "102":
                case "103":
                    wxBg += "cloudynight";
                    break;
                case "105":
                case "106":
                case "107":
                case "111":
                case "112":
                    wxBg += "rainnight";
                    break;
                case "100":
                case "101":
                case "116":
                    wxBg += "stormnight";
                    break;
                case "108":
                case "109":
                case "110":
                case "113":
                case "114":
                    wxBg += "snownight";
                    break;
            }
            // For example, a code matching no case leaves only the prefix, which then becomes
            // "drawable/wx_full_clearday".
            if (wxBg.equals("drawable/wx_full_")) {
                // The icon result was blank, we should default to something
                wxBg += "clearday";
            }
            // Landscape uses separate images, so "drawable/wx_full_rainnight" becomes
            // "drawable/wx_full_rainnight_land".
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wxBg += "_land";
            }
            // The type is part of the name, so defType is null; getIdentifier returns 0 when no
            // such drawable exists, and getDrawable then throws Resources.NotFoundException.
            int imageResourceBg = getResources().getIdentifier(wxBg, null, context.getPackageName());
            Drawable imageBg = getResources().getDrawable(imageResourceBg);
            //Set the Background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                content.setBackground(imageBg);
            } else {
                content.setBackgroundDrawable(imageBg);
            }
            //Set the Icon
            String uri = "drawable/wx_" + currents.get(pageNum).get_icon_code();
            int imageResource = getResources().getIdentifier(uri, null, context.getPackageName());
            Drawable image = getResources().getDrawable(imageResource);
            icon.setImageDrawable(image);

            //Set the Wind Arrow
            ImageView arrowIcon = (ImageView) rootView.findViewById(R.id.windArrow);
            // An empty direction is treated as calm; the arrow then keeps whatever image the
            // layout gives it.
            if (!currents.get(pageNum).get_wind_deg().equals("")) {
                // parseInt throws NumberFormatException for any direction string that is not a
                // whole number.
                float arrowDeg = Integer.parseInt(currents.get(pageNum).get_wind_deg());
                // create a bitmap from the original icon
                Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.wx_wind_arrow_icon);
                // create a bitmap for the result
                Bitmap bmResult = Bitmap.createBitmap(bmpOriginal.getWidth(), bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);
                // prepare canvas for transformation
                Canvas tempCanvas = new Canvas(bmResult);
                //rotate
                tempCanvas.rotate(arrowDeg, bmpOriginal.getWidth() / 2, bmpOriginal.getHeight() / 2);
                //draw bitmap
                tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);
                //Set the result
                arrowIcon.setImageBitmap(bmResult);
            } else {
                wind.setText("Calm");
            }

            // Only index 0 does any work, so the body runs at most once; an empty day list leaves
            // the detail text and radar thumbnail unset.
            List<WXDaily> day = daily.get(pageNum);
            for (int i = 0; i < day.size(); i++) {
                if (i == 0) {
                    TextView detailText = (TextView) rootView.findViewById(R.id.detailText);
                    detailText.setShadowLayer(10, 2, 2, Color.BLACK);
                    LinearLayout mapContainer = (LinearLayout) rootView.findViewById(R.id.mapContainer);
                    String dt = day.get(i).get_phrase_day();
                    // Falls back to the night phrase when the day phrase is empty.
                    if (dt.equals("")) {
                        dt = day.get(i).get_phrase_night();
                    }
                    detailText.setText(dt);
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The radar image address can be overridden by the "static_radar_image"
                    // preference; otherwise the built-in default address is used.
                    String radarURL = sharedPrefs.getString("static_radar_image", "http://services.intellicast.com/200904-01/286333348/Image/Radar/Radar2009.52L/SectorName/usa");
                    ResizableImageView mapImage = new ResizableImageView(getActivity());
                    mapImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Glide loads the image asynchronously and shows default_thumb until it
                    // arrives; with(this) ties the request to this fragment's lifecycle.
                    Glide.with(this).load(radarURL).placeholder(R.drawable.default_thumb).into(mapImage);
                    mapContainer.addView(mapImage);
                    mapImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionHandler aHandler = new ActionHandler(getActivity());
                            // The radar screen gets this page's zip along with the shared static
                            // container, wnsz and path values; the "update" extra is always true.
                            Intent intent = aHandler.getSingleIntent("action_weather_radar", "Animated Radar", currents.get(pageNum).get_zip(), null, activeContainer, wnszNum, pagePath);
                            intent.putExtra("update", true);
                            startActivity(intent);
                        }
                    });
                }
            }
            //Set the Alert TextView
            LinearLayout alertView = (LinearLayout) rootView.findViewById(R.id.alertView);
            // A null alertText would throw here; an empty string hides the banner.
            if (!alertText.equals("")) {
                alertView.setVisibility(View.VISIBLE);
                alertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // alertText is read when the banner is clicked, not when the view is
                        // built, so a later create call changes the message shown on this page.
                        new AlertDialog.Builder(getActivity())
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
        // Is null when the activity was finished above.
        return rootView;
    }
}
