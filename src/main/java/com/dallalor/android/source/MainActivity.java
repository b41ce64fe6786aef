package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.onesignal.OneSignal;
import com.quantcast.measurement.service.QuantcastClient;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * frameLayout, container, setContainer and closeNavigation are used here without being declared in
 * this class, so they come from BaseActivity; the inflated home layout goes into frameLayout.
 */
public class MainActivity extends BaseActivity {

    /**
     * Created once in onCreate and then paused, resumed and destroyed from the lifecycle methods
     * without null checks, so onCreate must always assign it before onPause can run.
     */
    private PublisherAdView adView;
    /**
     * Filled by startWxDownload and replaced by onResume on a refetch; it is null until a weather
     * tile triggers startWxDownload, which is why onResume only touches it when that tile exists.
     */
    private List<Locations> locations;
    /**
     * Read by both background tasks, including from doInBackground, to decide whether they may
     * delete data, fetch or redraw; it is true between onPause and the next onResume.
     */
    private boolean paused = false;
    // Set when a weather step was skipped while paused, so onResume fetches again.
    private boolean wxPending = false;
    /**
     * Stays null until the OneSignal tags callback arrives, and showNotificationPopupIfNeeded does
     * nothing while it is null.
     */
    private JSONObject tagsObject;
    /**
     * Set when a weather tile is the full-width first tile in portrait, or for any weather tile in
     * landscape; updateWeatherView then uses larger text and adds the high/low line.
     */
    private boolean showingLargeWx = false;

    /**
     * Holds the default_adzone preference and is passed as the ad zone for the ad view, banner
     * links, the closings fallback and search results.
     */
    private String wnszNum;
    /**
     * Together with fromAmazonStore, decides whether onStart and onStop report to Quantcast; if
     * either is true both calls are skipped, so they stay paired.
     */
    private boolean isAmazonDevice = false;
    private boolean fromAmazonStore = false;
    /**
     * Screen name sent to Google Analytics and passed as the last argument of every intent built
     * by ActionHandler on this screen.
     */
    private String trackerString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the home layout into frameLayout rather than calling setContentView, so the base
        // activity's own frame and navigation stay around it.
        getLayoutInflater().inflate(R.layout.activity_main, frameLayout);

        setContainer("");

        trackerString = "Home Screen";

        MainAppDelegate.getGaTracker().setScreenName(trackerString);

        // Compares the device manufacturer with "amazon" ignoring case, so any capitalisation of
        // that value sets the flag.
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

        // The package manager returns null when no installer is recorded for this package, for
        // example when it was installed manually.
        String installer = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        // The null check comes first because equalsIgnoreCase would throw on a null installer.
        fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");

        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string is the fallback when the preference was never written, and that empty
        // value is then passed on as the ad zone.
        wnszNum = sharedPrefs.getString("default_adzone", "");

        // The ad view is built by AdViewHelper inside the adview container; the last argument is
        // false here.
        RelativeLayout adview = (RelativeLayout)findViewById(R.id.adview);
        AdViewHelper adhelper = new AdViewHelper();
        adView = adhelper.setupAdView(adview, wnszNum, this, this, false);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);

        // Both lists are read once from the data source; homeButtons is final because the fallback
        // closings banner's click listener reads it later.
        List<Banner> banners = MainAppDelegate.getDataSource().getAllBanners();
        final List<HomeButton> homeButtons = MainAppDelegate.getDataSource().getAllHomeButtons();

        // The flag is stored as the string "true", not a boolean, so any other stored value, or a
        // missing key, leaves the closings banner out.
        String hasClosings = sharedPrefs.getString("has_closings", "false");
        if (hasClosings.equals("true")) {
            // The same layout params object is shared by whichever closings image is built below.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            boolean useBanner = false;

            // The loop has no break, so when several banners carry cid "101010" the last one wins;
            // for example matches at positions 2 and 5 leave bannerPosition at 5.
            int bannerPosition = -1;
            for (int i = 0; i < banners.size(); i++) {
                if (banners.get(i).getCid().equals("101010")) {
                    bannerPosition = i;
                    useBanner = true;
                }
            }

            // useBanner and bannerPosition >= 0 are always set together by the loop above, so the
            // branch runs exactly when a "101010" banner was found.
            if (useBanner && bannerPosition >= 0) {
                final Banner banner = banners.get(bannerPosition);
                ResizableImageView image = new ResizableImageView(this);
                image.setLayoutParams(rlp);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setPadding(0, 0, 0, 16);
                // Glide loads the 2x image asynchronously into the view, so the banner first
                // appears empty and fills in once the image arrives.
                Glide.with(this).load(banner.getImage2x()).into(image);

                // The listener captures the final banner; at tap time a non-empty module takes
                // precedence over a link, and a banner with neither does nothing.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = "";
                        String extra = "";
                        if (!banner.getModule().equals("")) {
                            List<ButtonSetup> values = MainAppDelegate.getDataSource().getButtonsFromTitle(banner.getModule());
                            // Only the first ButtonSetup returned for the module title starts an
                            // activity; later ones are ignored, and an empty list means the tap
                            // does nothing.
                            for (int b = 0; b < values.size(); b++) {
                                if (b == 0) {
                                    ActionHandler aHandler = new ActionHandler(MainActivity.this);

                                    Intent intent = aHandler.getSingleIntent(
                                            values.get(b).getAction(),
                                            values.get(b).getTitle(),
                                            values.get(b).getData(),
                                            values.get(b).getExtra(),
                                            "",
                                            values.get(b).getAdZone(), trackerString);
                                    MainActivity.this.startActivity(intent);
                                }
                            }
                        } else if (!banner.getLink().equals("")){
                            ActionHandler aHandler = new ActionHandler(MainActivity.this);

                            // A link-only banner opens as a URL action with empty title and extra,
                            // using the screen's default ad zone rather than a per-button one.
                            Intent intent = aHandler.getSingleIntent("action_get_url", title, banner.getLink(), extra, "", wnszNum, trackerString);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                });

                mainLayout.addView(image);
            } else {
                // With no "101010" banner available, a bundled closings image is shown instead,
                // with the same size, scaling and bottom padding.
                ResizableImageView image = new ResizableImageView(this);
                image.setLayoutParams(rlp);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setPadding(0, 0, 0, 16);
                image.setImageResource(R.drawable.closings_banner);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = "";
                        String data = "";
                        String extra = "";
                        String adzone = "";
                        // Every home button is scanned and the last one whose action is
                        // action_get_url with extra "closings" supplies title, data, extra and ad
                        // zone.
                        for (int i = 0; i < homeButtons.size(); i++) {
                            HomeButton btn = homeButtons.get(i);
                            if (btn.getAction().equals("action_get_url") && btn.getExtra().equals("closings")) {
                                title = btn.getTitle();
                                data = btn.getData();
                                extra = btn.getExtra();
                                adzone = btn.getAdzone();
                            }
                        }

                        // An empty data string means no matching home button was found, so the
                        // closings_url preference is opened under the fixed title "Closings".
                        if (data.equals("")) {
                            ActionHandler aHandler = new ActionHandler(MainActivity.this);

                            Intent intent = aHandler.getSingleIntent("action_get_url", "Closings", sharedPrefs.getString("closings_url", ""), "", "", wnszNum, trackerString);
                            MainActivity.this.startActivity(intent);
                        } else {
                            ActionHandler aHandler = new ActionHandler(MainActivity.this);

                            Intent intent = aHandler.getSingleIntent("action_get_url", title, data, extra, "", adzone, trackerString);
                            MainActivity.this.startActivity(intent);
                        }
                    }
                });

                mainLayout.addView(image);
            }
        }

        // Collects cids of banners already added, so a later banner with the same cid is skipped;
        // a cid is only recorded once shown, so a duplicate can still appear if its earlier copy
        // was outside its window.
        ArrayList<String> bannerIDs = new ArrayList<>();

        if (banners.size() > 0) {
            for (int i = 0; i < banners.size(); i++) {
                final Banner banner = banners.get(i);

                if (!bannerIDs.contains(banner.getCid())) {
                    // The "101010" banner is handled by the closings block above and is never
                    // shown again in the general list.
                    if (!banner.getCid().equals("101010")) {
                        // Start and end are each built as the date, a space, and the time, and
                        // must match the yyyy-MM-dd HH:mm:ss pattern below to parse.
                        String sd = banner.getStartDate() + " " + banner.getStartTime();
                        String ed = banner.getEndDate() + " " + banner.getEndTime();

                        SimpleDateFormat fmt = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss", Locale.US);

                        Date startTime = null;
                        Date endTime = null;

                        // A parse failure is only logged and leaves the Date null, which drops the
                        // banner at the null check below.
                        try {
                            startTime = fmt.parse(sd);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            endTime = fmt.parse(ed);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }

                        if (startTime != null && endTime != null) {
                            Date now = new Date();

                            // Both comparisons are strict, so a banner is hidden at exactly its
                            // start or end instant and shown only strictly between them.
                            if (now.after(startTime) && now.before(endTime)) {
                                boolean showBanner = false;

                                // Order matters: the array is indexed by the Calendar day number
                                // minus one.
                                String[] weekdays = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
                                if (banner.getType().equals("WEEKLY") && !banner.getDays().equals("")) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(now);
                                    // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                                    // Saturday, so subtracting one gives 0 to 6; for example
                                    // Wednesday is 4, giving index 3 and the name "Wednesday".
                                    int todayDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

                                    // Items are split on commas without trimming and compared
                                    // case-sensitively, so "Monday,Friday" matches both days while
                                    // "Monday, Friday" only matches Monday.
                                    String[] items = banner.getDays().split(",");

                                    for (String item : items) {
                                        if (weekdays[todayDay].equals(item)) {
                                            // Today's date is rebuilt with the banner's own start
                                            // and end times; the month gets +1 because
                                            // Calendar.MONTH counts from 0, and unpadded fields
                                            // such as a single-digit day still parse as numbers.
                                            String sd2 = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + banner.getStartTime();
                                            String ed2 = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + banner.getEndTime();

                                            SimpleDateFormat fmt2 = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss", Locale.US);

                                            Date startTime2 = null;
                                            Date endTime2 = null;

                                            try {
                                                startTime2 = fmt2.parse(sd2);
                                            } catch (ParseException e1) {
                                                e1.printStackTrace();
                                            }
                                            try {
                                                endTime2 = fmt2.parse(ed2);
                                            } catch (ParseException e1) {
                                                e1.printStackTrace();
                                            }

                                            // A WEEKLY banner therefore shows only on a listed
                                            // day, inside that day's time window, and inside the
                                            // overall date range checked above.
                                            if (startTime2 != null && endTime2 != null && now.after(startTime2) && now.before(endTime2)) {
                                                showBanner = true;
                                            }
                                        }
                                    }
                                } else if (banner.getType().equals("DAILY")) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(now);

                                    // Same construction as the weekly case: today's year,
                                    // one-based month and day joined to the banner's start time.
                                    String sd2 = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + banner.getStartTime();
                                    String ed2 = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + banner.getEndTime();

                                    SimpleDateFormat fmt2 = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss", Locale.US);

                                    Date startTime2 = null;
                                    Date endTime2 = null;

                                    try {
                                        startTime2 = fmt2.parse(sd2);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    try {
                                        endTime2 = fmt2.parse(ed2);
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }

                                    // Both parsed times must exist and now must lie strictly
                                    // between them, otherwise showBanner stays false.
                                    if (startTime2 != null && endTime2 != null && now.after(startTime2) && now.before(endTime2)) {
                                        showBanner = true;
                                    }
                                } else {
                                    // Any other type, including an empty one, shows for the whole
                                    // date range without a daily time window.
                                    showBanner = true;
                                }

                                if (showBanner) {
                                    // Recording the cid here is what blocks later banners with the
                                    // same cid from being added.
                                    bannerIDs.add(banner.getCid());

                                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    ResizableImageView image = new ResizableImageView(this);
                                    image.setLayoutParams(rlp);
                                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                                    image.setPadding(0, 0, 0, 16);

                                    Glide.with(this).load(banner.getImage2x()).into(image);

                                    // Same tap handling as the closings banner: the first button
                                    // of a non-empty module wins, otherwise a non-empty link
                                    // opens, otherwise nothing happens.
                                    image.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String title = "";
                                            String extra = "";
                                            if (!banner.getModule().equals("")) {
                                                List<ButtonSetup> values = MainAppDelegate
                                                        .getDataSource()
                                                        .getButtonsFromTitle(banner.getModule());
                                                for (int b = 0; b < values.size(); b++) {
                                                    if (b == 0) {
                                                        ActionHandler aHandler = new ActionHandler(MainActivity.this);

                                                        Intent intent = aHandler.getSingleIntent(values.get(b).getAction(), values.get(b).getTitle(), values.get(b).getData(), values.get(b).getExtra(), "", values.get(b).getAdZone(), trackerString);
                                                        MainActivity.this.startActivity(intent);
                                                    }
                                                }
                                            } else if (!banner.getLink().equals("")) {
                                                ActionHandler aHandler = new ActionHandler(MainActivity.this);

                                                Intent intent = aHandler.getSingleIntent("action_get_url", title, banner.getLink(), extra, "", wnszNum, trackerString);
                                                MainActivity.this.startActivity(intent);
                                            }
                                        }
                                    });

                                    // Banners are added in list order above the button grid,
                                    // because the grid is built only after this loop.
                                    mainLayout.addView(image);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only a portrait phone gets createLayout; a landscape phone, or any device whose
        // device_type string is not "phone", gets createLayoutLand in either orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT  && getString(R.string.device_type).equals("phone")) {
            createLayout(mainLayout);
        } else {
            createLayoutLand(mainLayout);
        }

        // Runs after the layout is built; the tags arrive asynchronously and may open the
        // notification dialog over the finished screen.
        getTags();

        // Extras come from the launching intent, for example a notification tap; with no extras
        // the home screen simply stays as built.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // "sid" is checked first, so an intent carrying both keys opens the story and ignores
            // "mn".
            if (extras.containsKey("sid")) {
                String sid = extras.getString("sid");
                String title = "";
                if (extras.containsKey("st")) {
                    title = extras.getString("st");
                }

                // The story opens on page 0 with the saved flag, current container, optional title
                // from "st", and the default ad zone.
                Intent pushIntent = new Intent(this, ScreenSlideActivity.class);
                pushIntent.putExtra("startPage", 0);
                pushIntent.putExtra("sid", sid);
                pushIntent.putExtra("saved", "true");
                pushIntent.putExtra("container", container);
                pushIntent.putExtra("title", title);
                pushIntent.putExtra("adzone", wnszNum);
                startActivity(pushIntent);

            } else if (extras.containsKey("mn")) {
                ActionHandler aHandler = new ActionHandler(this);

                // The two fixed names build URLs from the domain preference with hideNav=yes, pass
                // "false" as the extra and an empty tracker name.
                if (extras.getString("mn").equals("autoClosings")) {
                    Intent pushIntent = aHandler.getSingleIntent("action_get_url", "Closings", "http://" + sharedPrefs.getString("domain", "") + "/weather/closings?hideNav=yes", "false", "", sharedPrefs.getString("default_adzone", ""), "");
                    startActivity(pushIntent);
                } else if (extras.getString("mn").equals("autoSevere")) {
                    Intent pushIntent = aHandler.getSingleIntent("action_get_url", "Severe Weather", "http://" + sharedPrefs.getString("domain", "") + "/weather/alerts?hideNav=yes", "false", "", sharedPrefs.getString("default_adzone", ""), "");
                    startActivity(pushIntent);
                } else {
                    // Any other "mn" value is treated as a module title; if the data source finds
                    // no such button, nothing is opened.
                    ButtonSetup module = MainAppDelegate.getDataSource().getSingleButtonFromTitle(extras.getString("mn"));
                    if (module != null) {
                        Intent pushIntent = aHandler.getSingleIntent(
                                module.getAction(),
                                module.getTitle(),
                                module.getData(),
                                module.getExtra(),
                                "",
                                module.getAdZone(), trackerString);
                        startActivity(pushIntent);
                    }
                }
            }
        }
    }

    @Override
    public void closeOptionsMenu() {
        // Closing the options menu closes the base activity's navigation instead.
        closeNavigation();
    }

    /**
     * Builds the portrait phone grid: the first button spans the full width and the rest are
     * paired into two-column rows, with one weather tile at most.
     */
    private void createLayout(LinearLayout mainLayout) {
        List<HomeButton> homeButtons = MainAppDelegate.getDataSource().getAllHomeButtons();
        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        // For a 1080 px wide screen: columnWidth 540, height 540*9/16 = 303 after integer
        // division, fullHeight 1080*9/16 = 607, keeping tiles at 16:9.
        final int width = outMetrics.widthPixels;
        final int columnWidth = width / 2;
        final int height = (columnWidth * 9) / 16;
        final int fullHeight = (width * 9) / 16;
        // rowOpen is true while a row holds one column and waits for the second; shownNews and
        // shownWx limit the special news image and the weather tile to their first buttons.
        boolean rowOpen = false;
        boolean shownNews = false;
        boolean loadWx = false;
        boolean shownWx = false;

        for (int i = 0; i < homeButtons.size(); i++) {
            HomeButton btn = homeButtons.get(i);
            float titleSize = 16.0f;
            boolean isBreaking = false;

            LinearLayout columnLayout = new LinearLayout(this);
            // Zero width with weight 1 inside a row whose weightSum is 2 gives each column exactly
            // half the row.
            LinearLayout.LayoutParams lclp = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);

            // The left column gets an 8 px right margin and the right column an 8 px left margin,
            // leaving a 16 px gap between them.
            if (rowOpen) {
                lclp.setMargins(8,0,0,0);
            } else {
                lclp.setMargins(0,0,8,0);
            }

            columnLayout.setOrientation(LinearLayout.VERTICAL);
            columnLayout.setLayoutParams(lclp);

            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams rlp =  new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(rlp);

            RelativeLayout.LayoutParams irlp =  new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);

            // Index 0 is always placed full width, so its image uses the full-width 16:9 height
            // instead of the half-width one.
            if (i == 0) {
                irlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        fullHeight);
            }

            // Only the first weather button becomes a weather tile; later ones show as images
            if ((btn.getAction().equals("action_weather_currents")
                    || btn.getAction().equals("action_weather_currents_only")
                    || btn.getAction().equals("action_hourly_forecast")
                    || btn.getAction().equals("action_daily_forecast")) && !shownWx) {
                // Set before anything else so later weather buttons fall through to the image
                // branch.
                shownWx = true;

                if (i == 0) {
                    // The weather tile is only "large" when it is the full-width first tile; a
                    // weather tile in a half-width column keeps the smaller text.
                    showingLargeWx = true;
                }

                RelativeLayout temp = new RelativeLayout(this);
                temp.setLayoutParams(irlp);
                // The light grey is replaced by the gradient drawable two lines below, and later
                // by the icon-based colour in updateWeatherView.
                temp.setBackgroundColor(Color.LTGRAY);
                // updateWeatherView and onResume find this tile and its spinner by these tags, so
                // both tags must stay unchanged.
                temp.setTag("weather_tile");

                // The drawable is looked up by name at run time; the returned id is passed
                // straight to ContextCompat.
                int wx_background = getResources().getIdentifier("wx_background_gradient", "drawable", getPackageName());
                temp.setBackground(ContextCompat.getDrawable(MainActivity.this, wx_background));

                // The spinner stays centred until updateWeatherView hides it once data is drawn.
                ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                RelativeLayout.LayoutParams pblp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pblp.addRule(RelativeLayout.CENTER_IN_PARENT);

                pbar.setLayoutParams(pblp);
                pbar.setTag("weather_tile_progress");

                temp.addView(pbar);
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title passed on is looked up through the data source at tap time,
                        // using the button's stored title as the key.
                        String btnTitle = MainAppDelegate.getDataSource().getHomeButtonTitle(btn.getTitle());

                        ActionHandler aHandler = new ActionHandler(MainActivity.this);
                        Intent intent = aHandler.getHomeAction(btn, btnTitle, trackerString);
                        MainActivity.this.startActivity(intent);
                    }
                });

                layout.addView(temp);

                // The download starts only after the loop, so the tagged tile is already attached
                // to mainLayout when the weather view is drawn.
                loadWx = true;
            } else {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(irlp);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String btnTitle = MainAppDelegate.getDataSource().getHomeButtonTitle(btn.getTitle());

                        ActionHandler aHandler = new ActionHandler(MainActivity.this);
                        Intent intent = aHandler.getHomeAction(btn, btnTitle, trackerString);
                        MainActivity.this.startActivity(intent);
                    }
                });

                // Only the first headlines button uses the stored news image; any later one falls
                // through to its own image below.
                if (btn.getAction().equals("action_headlines") && !shownNews) {
                    shownNews = true;

                    String thumbString = sharedPrefs.getString("home_news_image", "");
                    // The preference is expected as "flag|imageUrl"; the bar is escaped because
                    // split takes a regular expression, so "true|someUrl" yields the breaking flag
                    // and the URL.
                    String []vals = thumbString.split("\\|");

                    // With fewer than two parts, such as an empty or unset preference, the
                    // button's own image is loaded instead.
                    if (vals.length > 1) {
                        titleSize = 16.0f;

                        Glide.with(this).load(vals[1]).placeholder(R.drawable.default_thumb).into(image);

                        // Only the exact string "true" before the bar marks the story as breaking
                        // and adds the badge below.
                        if (vals[0].equals("true")) {
                            isBreaking = true;
                        }
                    } else {
                        Glide.with(this).load(btn.getImage()).placeholder(R.drawable.default_thumb).into(image);
                    }

                } else {
                    Glide.with(this).load(btn.getImage()).placeholder(R.drawable.default_thumb).into(image);
                }

                layout.addView(image);
            }

            // The caption sits at the bottom of the tile on a strip whose colour #88000000 is
            // black at alpha 0x88, about 53% opacity.
            TextView tv = new TextView(MainActivity.this);
            tv.setText(btn.getTitle());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            tv.setPadding(4, 0, 0, 0);
            tv.setLayoutParams(lp);
            tv.setTextSize(titleSize);
            tv.setTextColor(Color.WHITE);

            RelativeLayout subLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams srlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            srlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subLayout.setLayoutParams(srlp);
            subLayout.setBackgroundColor(Color.parseColor("#88000000"));
            subLayout.addView(tv);

            // The breaking badge is pinned top-right and added before the caption strip, so the
            // strip draws above it where they overlap.
            if (isBreaking) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                ImageView bbanner = new ImageView(this);
                int breaking_banner = getResources().getIdentifier("breaking_banner", "drawable", getPackageName());
                bbanner.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, breaking_banner));
                bbanner.setLayoutParams(relativeParams);

                layout.addView(bbanner);
            }

            layout.addView(subLayout);

            // The first tile goes straight into mainLayout at full width; every other tile is
            // wrapped in a half-width column and placed in a row.
            if (i == 0) {
                mainLayout.addView(layout);
            } else {
                columnLayout.addView(layout);

                // Rows are tagged with the index of the tile that opened them; because index 0 is
                // full width, tiles 1 and 2 share "row1", tiles 3 and 4 share "row3", and so on.
                if (rowOpen) {
                    int lastPos = i-1;
                    // The second column finds its row by the previous index, e.g. tile 2 looks up
                    // "row1"; if none is found the column is dropped but rowOpen is still reset.
                    LinearLayout layout_container = (LinearLayout) mainLayout.findViewWithTag("row" + lastPos);
                    if (layout_container != null) {
                        layout_container.addView(columnLayout);
                    }

                    rowOpen = false;
                } else {
                    // A new row spans the width with weightSum 2, so a row left with one column
                    // shows that column at half width and the other half empty.
                    LinearLayout layout_container = new LinearLayout(this);
                    layout_container.setWeightSum(2);
                    layout_container.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    llp.setMargins(0,16,0,0);
                    layout_container.setLayoutParams(llp);
                    layout_container.setTag("row" + i);
                    layout_container.addView(columnLayout);

                    mainLayout.addView(layout_container);
                    rowOpen = true;
                }
            }
        }

        // Runs once at most, after all tiles are attached, since loadWx can only be set by the
        // single weather tile.
        if (loadWx) {
            startWxDownload();
        }
    }

    /**
     * Builds the grid for landscape and non-phone screens: every tile is half width, tiles are
     * paired by index (0 with 1, 2 with 3), captions use size 30 with up to two lines, and every
     * weather button becomes a weather tile.
     */
    private void createLayoutLand(LinearLayout mainLayout) {
        List<HomeButton> homeButtons = MainAppDelegate.getDataSource().getAllHomeButtons();
        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        final int width = outMetrics.widthPixels;
        final int columnWidth = width / 2;
        // Same 16:9 rule as portrait; for a 1920 px wide screen each column is 960 px and the
        // tiles are 960*9/16 = 540 px tall.
        final int height = (columnWidth * 9) / 16;
        boolean loadWx = false;

        boolean rowOpen = false;

        for (int i = 0; i < homeButtons.size(); i++) {
            HomeButton btn = homeButtons.get(i);
            String title = btn.getTitle();
            boolean isBreaking = false;
            float titleSize = 30.0f;

            LinearLayout columnLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lclp = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f);

            if (rowOpen) {
                lclp.setMargins(8,0,0,0);
            } else {
                lclp.setMargins(0,0,8,0);
            }

            columnLayout.setOrientation(LinearLayout.VERTICAL);
            columnLayout.setLayoutParams(lclp);

            RelativeLayout layout = new RelativeLayout(this);
            RelativeLayout.LayoutParams rlp =  new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(rlp);

            RelativeLayout.LayoutParams irlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);

            // There is no first-only guard here, so each weather button makes a tile tagged
            // "weather_tile" and sets showingLargeWx; lookups by that tag return a single one of
            // them.
            if (btn.getAction().equals("action_weather_currents")
                    || btn.getAction().equals("action_weather_currents_only")
                    || btn.getAction().equals("action_hourly_forecast")
                    || btn.getAction().equals("action_daily_forecast") ) {
                showingLargeWx = true;

                RelativeLayout temp = new RelativeLayout(this);
                temp.setLayoutParams(irlp);
                temp.setTag("weather_tile");

                int wx_background = getResources().getIdentifier("wx_background_gradient", "drawable", getPackageName());
                temp.setBackground(ContextCompat.getDrawable(MainActivity.this, wx_background));

                ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                RelativeLayout.LayoutParams pblp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pblp.addRule(RelativeLayout.CENTER_IN_PARENT);

                pbar.setLayoutParams(pblp);
                pbar.setTag("weather_tile_progress");

                temp.addView(pbar);
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String btnTitle = MainAppDelegate.getDataSource().getHomeButtonTitle(btn.getTitle());

                        ActionHandler aHandler = new ActionHandler(MainActivity.this);
                        Intent intent = aHandler.getHomeAction(btn, btnTitle, trackerString);
                        MainActivity.this.startActivity(intent);
                    }
                });

                layout.addView(temp);

                loadWx = true;
            } else {
                ImageView image = new ImageView(this);
                image.setLayoutParams(irlp);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The stored news image is used only when the very first button is a headlines
                // button; headlines buttons anywhere else load their own image through the else
                // branch.
                if (btn.getAction().equals("action_headlines") && i == 0) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String btnTitle = MainAppDelegate.getDataSource().getHomeButtonTitle(btn.getTitle());

                            ActionHandler aHandler = new ActionHandler(MainActivity.this);
                            Intent intent = aHandler.getHomeAction(btn, btnTitle, trackerString);
                            MainActivity.this.startActivity(intent);
                        }
                    });

                    if (btn.getAction().equals("action_headlines")) {
                        String thumbString = sharedPrefs.getString("home_news_image", "");
                        String []vals = thumbString.split("\\|");

                        // Same "flag|imageUrl" format as in portrait: two or more parts load the
                        // URL and may set the breaking badge, otherwise the button image is used.
                        if (vals.length > 1) {
                            title = btn.getTitle();

                            Glide.with(this).load(vals[1]).placeholder(R.drawable.default_thumb).into(image);

                            if (vals[0].equals("true")) {
                                isBreaking = true;
                            }
                        } else {
                            Glide.with(this).load(btn.getImage()).placeholder(R.drawable.default_thumb).into(image);
                        }
                    } else {
                        Glide.with(this).load(btn.getImage()).placeholder(R.drawable.default_thumb).into(image);
                    }

                    layout.addView(image);
                } else {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String btnTitle = MainAppDelegate.getDataSource().getHomeButtonTitle(btn.getTitle());

                            ActionHandler aHandler = new ActionHandler(MainActivity.this);
                            Intent intent = aHandler.getHomeAction(btn, btnTitle, trackerString);
                            MainActivity.this.startActivity(intent);
                        }
                    });

                    Glide.with(this).load(btn.getImage()).placeholder(R.drawable.default_thumb).into(image);
                    layout.addView(image);
                }
            }

            // The caption uses the title captured at the top of the loop and allows two lines at
            // size 30.
            TextView tv = new TextView(MainActivity.this);
            tv.setText(title);
            tv.setMaxLines(2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            tv.setPadding(4, 0, 0, 0);
            tv.setLayoutParams(lp);
            tv.setTextSize(titleSize);
            tv.setTextColor(Color.WHITE);

            RelativeLayout subLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams srlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            srlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            subLayout.setLayoutParams(srlp);
            subLayout.setBackgroundColor(Color.parseColor("#88000000"));
            subLayout.addView(tv);

            // Here the caption strip is added before the badge, so in landscape the badge draws
            // above the strip, the reverse of the portrait order.
            layout.addView(subLayout);

            if (isBreaking) {
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                ImageView bbanner = new ImageView(this);
                int breaking_banner = getResources().getIdentifier("breaking_banner", "drawable", getPackageName());
                bbanner.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, breaking_banner));
                bbanner.setLayoutParams(relativeParams);

                layout.addView(bbanner);
            }

            columnLayout.addView(layout);

            // Index 0 opens "row0" and index 1 joins it; index 2 opens "row2" and index 3 joins
            // it, so every even index starts a row.
            if (rowOpen) {
                int lastPos = i-1;
                LinearLayout layout_container = (LinearLayout) mainLayout.findViewWithTag("row" + lastPos);
                if (layout_container != null) {
                    layout_container.addView(columnLayout);
                }

                rowOpen = false;
            } else {
                LinearLayout layout_container = new LinearLayout(this);
                layout_container.setWeightSum(2);
                layout_container.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Only the first row has no top margin; every later row is separated from the one
                // above by 16 px.
                if (i > 0) {
                    llp.setMargins(0,16,0,0);
                }
                layout_container.setLayoutParams(llp);
                layout_container.setTag("row" + i);
                layout_container.addView(columnLayout);

                mainLayout.addView(layout_container);
                rowOpen = true;
            }
        }

        // Starts at most one download even when several weather tiles were created.
        if (loadWx) {
            startWxDownload();
        }
    }

    /**
     * Shows a one-time multi-choice dialog for push channels, with ticks taken from the current
     * OneSignal tags and each change sent straight back as a tag.
     */
    private void showNotificationPopupIfNeeded() {
        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(this);

        // Two specific call_letters values never get the dialog, and the noti_popup_shown1
        // preference keeps it from showing a second time.
        if (!getString(R.string.call_letters).equals("AGGIE") && !getString(R.string.call_letters).equals("GRAYDC") && !sharedPrefs.getBoolean("noti_popup_shown1", false)) {
            if (tagsObject != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Notifications");

                // The labels and pushChannels arrays are parallel: the index of a ticked label
                // selects the tag name sent, so both must keep the same order and length.
                final CharSequence[] items = {
                        "Breaking News",
                        "Trending",
                        "Severe Weather",
                        "Weather Forecasts",
                        "Live",
                        "Sports"
                };

                final String[] pushChannels = {"News", "General", "Weather", "WxUpdates", "Live", "Sports"};

                boolean checkItems[] = new boolean[items.length];

                // A channel is ticked only when its tag value is the string "true"; a
                // JSONException stops the remaining checks and leaves those boxes unticked.
                try {
                    if (tagsObject.has("News") && tagsObject.getString("News").equals("true")) {
                        checkItems[0] = true;
                    }
                    if (tagsObject.has("General") && tagsObject.getString("General").equals("true")) {
                        checkItems[1] = true;
                    }
                    if (tagsObject.has("Weather") && tagsObject.getString("Weather").equals("true")) {
                        checkItems[2] = true;
                    }
                    if (tagsObject.has("WxUpdates") && tagsObject.getString("WxUpdates").equals("true")) {
                        checkItems[3] = true;
                    }
                    if (tagsObject.has("Live") && tagsObject.getString("Live").equals("true")) {
                        checkItems[4] = true;
                    }
                    if (tagsObject.has("Sports") && tagsObject.getString("Sports").equals("true")) {
                        checkItems[5] = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every tick or untick is sent to OneSignal immediately, so changes take effect
                // even if the dialog is dismissed without pressing Done.
                builder.setMultiChoiceItems(items, checkItems,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    OneSignal.sendTag(pushChannels[which], "true");
                                } else {
                                    OneSignal.sendTag(pushChannels[which], "false");
                                }
                            }
                        });

                // Set the action buttons
                builder.setNegativeButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked Done button
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

                // The flag is written right after the dialog is shown, so it counts as shown even
                // if the user makes no choice; it is never written while tagsObject is null.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("noti_popup_shown1", true);
                editor.apply();
            }
        }
    }

    /**
     * Makes sure there is at least one location, then either draws stored weather if it is recent
     * or starts a fresh download.
     */
    private void startWxDownload() {
        locations = MainAppDelegate.getDataSource().getAllLocations();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // With no saved locations a placeholder location is built from the default_zip_code
        // preference, so the download and the zip lookup below always have an element 0.
        if (locations.size() < 1) {
            String defaultZip = sharedPrefs.getString("default_zip_code", "");
            Locations loc = new Locations();
            loc.setPlaceID("0");
            loc.setName("Default");
            loc.setZip(defaultZip);
            loc.setIsGPS("false");
            locations.add(loc);
        }

        long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);

        // 600000 ms is ten minutes; taking the absolute difference means a stored time ahead of
        // the clock also counts as recent, and a missing timestamp of 0 always triggers a
        // download.
        if (Math.abs(lastUpdatedTS - System.currentTimeMillis()) < 600000) {
            updateWeatherView();
        } else {
            DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
            // The zip of the first location is passed as the task argument, while the task's own
            // loop walks its copy of every location.
            mWeatherTask.execute(locations.get(0).getZip());
        }
    }

    /**
     * Draws the first stored current-conditions row into the weather tile; it expects the tile and
     * its tagged spinner to exist in main_layout.
     */
    private void updateWeatherView() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean useCelsius = false;

        if (sharedPrefs.getBoolean("celsiusEnabled", false)) {
            useCelsius = true;
        }

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        RelativeLayout wxView = (RelativeLayout) mainLayout.findViewWithTag("weather_tile");
        ProgressBar pbar = (ProgressBar) wxView.findViewWithTag("weather_tile_progress");
        // The spinner is hidden before the data check, so with no stored rows the tile is left
        // showing only its background.
        pbar.setVisibility(View.GONE);

        List<WXCurrents> currents = MainAppDelegate.getDataSource().getWXCurrents();
        if (currents.size() > 0) {
            String iconCode = currents.get(0).get_icon_code();
            // The gradient background is replaced by a solid colour chosen from the first row's
            // icon code.
            wxView.setBackgroundColor(getWeatherBackgroundColor(iconCode));

            LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout wview = new LinearLayout(this);
            wview.setOrientation(LinearLayout.VERTICAL);

            wview.setPadding(10, 4, 10, 4);

            wview.setLayoutParams(wlp);

            // The vertical layout splits its height 1:4: the location line takes one fifth and the
            // temperature row four fifths, e.g. about 60 px and 242 px of a 303 px tile before
            // padding.
            wview.setWeightSum(5);

            float ls = 18.0f;
            float ts = 30.0f;
            float hls = 18.0f;

            // The large tile raises the location text from 18 to 24 and the temperature from 30 to
            // 48; the high/low size stays 18.
            if (showingLargeWx) {
                ls = 24.0f;
                ts = 48.0f;
            }

            LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);

            TextView location = new TextView(this);
            location.setMaxLines(1);
            location.setLayoutParams(llp1);
            location.setTextColor(Color.WHITE);
            location.setText(currents.get(0).get_location());
            location.setTextSize(ls);
            wview.addView(location);

            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f);

            LinearLayout tview = new LinearLayout(this);
            tview.setOrientation(LinearLayout.HORIZONTAL);

            tview.setLayoutParams(tlp);
            // The temperature row is split into two equal halves: the right-aligned temperature
            // text on the left and the icon on the right.
            tview.setWeightSum(2);

            LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

            LinearLayout tempView = new LinearLayout(this);
            tempView.setOrientation(LinearLayout.VERTICAL);

            tempView.setLayoutParams(tvlp);

            LinearLayout.LayoutParams telp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView temp = new TextView(this);
            temp.setMaxLines(1);
            temp.setLayoutParams(telp);
            temp.setTextColor(Color.WHITE);
            temp.setTypeface(null, Typeface.BOLD);

            // The celsiusEnabled preference chooses between the Celsius and the Fahrenheit field
            // of the stored row.
            if (useCelsius) {
                temp.setText(String.format("%s°C", currents.get(0).get_temperatureC()));
            } else {
                temp.setText(String.format("%s°F", currents.get(0).get_temperature()));
            }

            temp.setTextSize(ts);
            temp.setGravity(Gravity.END);
            tempView.addView(temp);

            // The high/low line is only added on the large tile, built from the 24-hour maximum
            // and minimum joined by a bar.
            if (showingLargeWx) {
                String hlText = String.valueOf(currents.get(0).get_twenty_four_hour_max()) + "°F | "  + String.valueOf(currents.get(0).get_twenty_four_hour_min()) + "°F";
                TextView hiLoTemp = new TextView(this);
                hiLoTemp.setMaxLines(1);
                hiLoTemp.setLayoutParams(telp);
                hiLoTemp.setTextColor(Color.WHITE);
                hiLoTemp.setText(hlText);
                hiLoTemp.setTextSize(hls);
                hiLoTemp.setGravity(Gravity.END);
                tempView.addView(hiLoTemp);
            }

            tview.addView(tempView);

            LinearLayout.LayoutParams ilp = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

            // The icon drawable is looked up by the name "wx1_" plus the icon code, e.g. code "70"
            // looks for wx1_70; an id of 0 means no such drawable and the icon view stays empty.
            int weather_icon = getResources().getIdentifier("drawable/wx1_" +
                    currents.get(0).get_icon_code(), "drawable" , getPackageName());

            ImageView icon = new ImageView(this);
            if (weather_icon != 0) {
                icon.setImageDrawable(ContextCompat.getDrawable(this, weather_icon));
            }
            icon.setLayoutParams(ilp);
            icon.setPadding(8, 8, 8, 8);
            tview.addView(icon);

            // These params pin the alert badge to the tile's top-right corner and are only used if
            // an alert is present.
            RelativeLayout.LayoutParams alp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            alp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            alp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            wview.addView(tview);
            wxView.addView(wview);

            // A non-empty weather_alert preference, written by DownloadWeatherAlertTask, adds the
            // alert badge on top of the drawn weather.
            if (!sharedPrefs.getString("weather_alert", "").equals("")) {

                int alert_icon = getResources().getIdentifier("wx_alert", "drawable", getPackageName());
                ImageView alert = new ImageView(this);
                alert.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, alert_icon));
                alert.setLayoutParams(alp);
                alert.setPadding(8, 8, 8, 8);

                wxView.addView(alert);
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Inflates the home menu and wires its search action to open search results.
        getMenuInflater().inflate(R.menu.home, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard using the search view's window token before leaving the
                // screen.
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                // The query is trimmed and each space becomes "+", so " storm warning " is sent as
                // "storm+warning".
                String s = query.trim().replace(" ", "+");
                ActionHandler aHandler = new ActionHandler(MainActivity.this);
                // Search results reuse the headlines action with the query as data and "true" as
                // the extra.
                Intent intent = aHandler.getSingleIntent("action_headlines", "Search Results", s, "true", "", wnszNum, trackerString);
                MainActivity.this.startActivity(intent);

                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only ids not handled here fall through to the base activity, whose result is returned.
        boolean retVal = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_refresh:
                break;
            case R.id.menu_settings:
                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                // Settings and the inbox are both started for a result with request code 1.
                startActivityForResult(i, 1);
                break;
            case R.id.menu_inbox:
                i = new Intent(MainActivity.this, InboxView.class);
                startActivityForResult(i, 1);
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onPause() {
        // The ad is paused and the flag set before super.onPause, so tasks finishing after this
        // point stop drawing and set wxPending instead.
        adView.pause();
        paused = true;

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        adView.resume();
        // Only a return to the screen refetches; the first resume follows onCreate's own download.
        boolean returning = paused;
        // Cleared after reading, so the next onResume without an intervening onPause is treated as
        // a first resume.
        paused = false;

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.main_layout);
        // Null when the layout has no weather tile, in which case there is nothing to refresh and
        // locations may still be null.
        RelativeLayout weatherView = (RelativeLayout) mainLayout.findViewWithTag("weather_tile");

        if (weatherView != null && returning) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            long lastUpdatedTS = sharedPrefs.getLong("wx_updated_timestamp", 0);

            // A refetch happens if a task skipped its drawing while paused, or if the stored time
            // is more than 120000 ms (two minutes) away from now.
            if (wxPending || Math.abs(lastUpdatedTS - System.currentTimeMillis()) > 120000) {
                wxPending = false;
                // The running task works on its own copy, so clearing and replacing the shared
                // list here does not affect a download already in progress.
                locations.clear();
                locations = null;
                locations = MainAppDelegate.getDataSource().getAllLocations();

                // Same fallback as startWxDownload: a placeholder location from default_zip_code
                // keeps element 0 available for the execute call below.
                if (locations.size() < 1) {
                    String defaultZip = sharedPrefs.getString("default_zip_code", "");
                    Locations loc = new Locations();
                    loc.setPlaceID("0");
                    loc.setName("Default");
                    loc.setZip(defaultZip);
                    loc.setIsGPS("false");
                    locations.add(loc);
                }

                RelativeLayout temp = (RelativeLayout) weatherView;
                // The old drawn weather is removed and a fresh spinner with the same tag is added,
                // because updateWeatherView looks that spinner up by tag and adds views without
                // clearing.
                temp.removeAllViews();

                int weather_background = getResources().getIdentifier("wx_background_gradient", "drawable", getPackageName());
                temp.setBackground(ContextCompat.getDrawable(MainActivity.this, weather_background));

                ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                RelativeLayout.LayoutParams pblp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pblp.addRule(RelativeLayout.CENTER_IN_PARENT);

                pbar.setLayoutParams(pblp);
                pbar.setTag("weather_tile_progress");

                temp.addView(pbar);

                // Always downloads here, without the ten-minute check used by startWxDownload.
                DownloadWeatherTask mWeatherTask = new DownloadWeatherTask();
                mWeatherTask.execute(locations.get(0).getZip());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The ad's child views are removed before the ad is destroyed, and both happen before
        // super.onDestroy.
        adView.removeAllViews();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view hit is sent on every start, using the screen name set in onCreate.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());

        if (!isAmazonDevice && !fromAmazonStore) {
            // Quantcast gets a single label made of "Stations." followed by the station's call
            // letters.
            String[] labels = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!isAmazonDevice && !fromAmazonStore) {
            // Mirrors the condition in onStart, so activityStop runs only when activityStart ran.
            QuantcastClient.activityStop();
        }
    }

    /**
     * Asks OneSignal for this device's tags and, when they arrive, stores them and tries the
     * notification dialog.
     */
    public void getTags() {
        OneSignal.getTags(new OneSignal.GetTagsHandler() {
            @Override
            public void tagsAvailable(final JSONObject tags) {
                tagsObject = tags;
                // The dialog is built and shown on the UI thread because Android views may only be
                // created and shown there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotificationPopupIfNeeded();
                    }
                });
            }
        });
    }

    /**
     * Fetches the severe weather alert text, stores it in the weather_alert preference, then draws
     * the weather tile unless the screen is paused.
     */
    public class DownloadWeatherAlertTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

            String weatherAlertText = "";

            HttpClient client = new DefaultHttpClient();
            try {
                String domain = sharedPrefs.getString("domain", "");

                // Random number between 0 and 998, appended to the request
                Random rand =  new Random();
                int n = rand.nextInt(999);

                // The URL is built from the domain preference; an empty domain produces a request
                // with no host, which is handled like any other failure.
                HttpGet request = new HttpGet("http://" + domain + "/templates/appSevereWeatherAlert?abc=" + n);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException, an IOException, for status codes of 300 or above, so any
                // failure leaves the text empty.
                weatherAlertText = client.execute(request, responseHandler);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The client's connections are shut down in finally so they are released whether
                // or not the request succeeded.
                client.getConnectionManager().shutdown();
            }

            SharedPreferences.Editor editor = sharedPrefs.edit();

            // Only text longer than five characters is kept; an empty or very short body, for
            // example a single newline, clears any earlier alert.
            if (weatherAlertText.length() > 5) {
                editor.putString("weather_alert", weatherAlertText);
            } else {
                editor.putString("weather_alert", "");
            }

            editor.apply();

            // Always reports success; onPostExecute decides what to do only from the paused flag.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Drawing is skipped while paused and remembered in wxPending, so onResume refetches
            // and the whole chain runs again.
            if (!paused) {
                updateWeatherView();
            } else {
                wxPending = true;
            }
        }
    }

    /**
     * Replaces all stored weather with fresh data for every location, saves the update time, then
     * starts the alert task or marks the work pending.
     */
    public class DownloadWeatherTask extends AsyncTask<String, Void, Boolean> {
        private List<Locations> taskLocations;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The copy is made on the UI thread before the background work starts, so later
            // changes to the shared list cannot alter the loop below.
            taskLocations = new ArrayList<Locations>(locations);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Nothing is deleted while paused. Otherwise every stored current, daily and hourly row
            // is deleted before any request is made. A fetch that is skipped by a pause during the
            // loop, or cut short by a JSON error, leaves the tables empty or only partly refilled
            // until the next complete download.
            if (paused) {
                return false;
            }
            MainAppDelegate.getDataSource().deleteAllWeather();
            MainAppDelegate.getDataSource().deleteAllWeatherDaily();
            MainAppDelegate.getDataSource().deleteAllWeatherHourly();

            // Each location is fetched and stored in turn; rows are keyed by the location's zip
            // code.
            for (int l = 0; l < taskLocations.size(); l++) {
                String zipcode = taskLocations.get(l).getZip();

                JSONParser jParser = new JSONParser();

                // The pause flag is checked again for every location, so a pause during the loop
                // skips the remaining locations after earlier ones were stored.
                if (!paused && MainAppDelegate.getDataSource() != null) {
                    try {
                        SharedPreferences sharedPrefs =  PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        // The weather_server preference supplies the base URL, which must end with
                        // "/" because the feed path is appended directly.
                        String wxServer = sharedPrefs.getString("weather_server", "http://weather.newsapp.example/");

                        JSONObject jObject = jParser.parseJSON(wxServer + "wsi_data_feed_json.php?zip=" + zipcode);

                        // A null result stores nothing for this location and does not update the
                        // timestamp.
                        if (jObject != null) {
                            // Every getJSONObject, getJSONArray and getString below throws
                            // JSONException on a missing key, which ends this location's work
                            // part-way through.
                            JSONObject wxObj = jObject.getJSONObject("weather");

                            JSONArray currentsArray = wxObj.getJSONArray("currents");
                            int i;
                            for (i = 0; i < currentsArray.length(); i++) {
                                JSONObject currentObject = currentsArray.getJSONObject(i);
                                // Arguments are positional and must stay in the order
                                // createWeatherCurrents expects; every value is stored as a
                                // string.
                                MainAppDelegate.getDataSource().createWeatherCurrents(
                                        zipcode,
                                        currentObject.getString("updated"),
                                        currentObject.getString("location"),
                                        currentObject.getString("temperature"),
                                        currentObject.getString("temperature_c"),
                                        currentObject.getString("dewpoint"),
                                        currentObject.getString("dewpoint_c"),
                                        currentObject.getString("rh"),
                                        currentObject.getString("wind_dir"),
                                        currentObject.getString("wind_speed"),
                                        currentObject.getString("wind_deg"),
                                        currentObject.getString("wind_gusts"),
                                        currentObject.getString("pressure"),
                                        currentObject.getString("weather"),
                                        currentObject.getString("sky"),
                                        currentObject.getString("icon_code"),
                                        currentObject.getString("ceiling"),
                                        currentObject.getString("visibility"),
                                        currentObject.getString("heat_index"),
                                        currentObject.getString("heat_index_c"),
                                        currentObject.getString("wind_chill"),
                                        currentObject.getString("wind_chill_c"),
                                        currentObject.getString("feels_like"),
                                        currentObject.getString("feels_like_c"),
                                        currentObject.getString("snow_depth"),
                                        currentObject.getString("six_hour_max"),
                                        currentObject.getString("twenty_four_hour_max"),
                                        currentObject.getString("six_hour_min"),
                                        currentObject.getString("twenty_four_hour_min"),
                                        currentObject.getString("six_hour_precip"),
                                        currentObject.getString("twenty_four_hour_precip"),
                                        currentObject.getString("temp_trend")
                                );
                            }

                            // Each element of forecast_daily holds its own "forecast" array, and
                            // every inner entry becomes one daily row, so all groups are flattened
                            // into one table.
                            JSONArray dailyArray = wxObj.getJSONArray("forecast_daily");
                            for (i = 0; i < dailyArray.length(); i++) {
                                JSONObject dailyObj = dailyArray.getJSONObject(i);
                                JSONArray sDailyArray = dailyObj.getJSONArray("forecast");
                                for (int j = 0; j < sDailyArray.length(); j++) {
                                    JSONObject sDailyObj = sDailyArray.getJSONObject(j);
                                    // The long positional list must match createWeatherDaily's
                                    // parameter order exactly; day and night values sit side by
                                    // side.
                                    MainAppDelegate.getDataSource().createWeatherDaily(
                                            zipcode,
                                            sDailyObj.getString("day_name"),
                                            sDailyObj.getString("temp_high"),
                                            sDailyObj.getString("temp_high_c"),
                                            sDailyObj.getString("temp_low"),
                                            sDailyObj.getString("temp_low_c"),
                                            sDailyObj.getString("short_phrase"),
                                            sDailyObj.getString("phrase_day"),
                                            sDailyObj.getString("phrase_night"),
                                            sDailyObj.getString("icon_code"),
                                            sDailyObj.getString("sky_code"),
                                            sDailyObj.getString("sky_text"),
                                            sDailyObj.getString("precip_chance"),
                                            sDailyObj.getString("snow_chance"),
                                            sDailyObj.getString("rh"),
                                            sDailyObj.getString("wind_speed_mph"),
                                            sDailyObj.getString("wind_speed_km"),
                                            sDailyObj.getString("wind_speed_kn"),
                                            sDailyObj.getString("wind_deg"),
                                            sDailyObj.getString("wind_dir"),
                                            sDailyObj.getString("cloud_coverage"),
                                            sDailyObj.getString("uv_index"),
                                            sDailyObj.getString("uv_description"),
                                            sDailyObj.getString("uv_warn"),
                                            sDailyObj.getString("sunrise"),
                                            sDailyObj.getString("sunset"),
                                            sDailyObj.getString("moonrise"),
                                            sDailyObj.getString("moonset"),
                                            sDailyObj.getString("moon_phase"),
                                            sDailyObj.getString("moon_phase_text"),
                                            sDailyObj.getString("sky_code_day"),
                                            sDailyObj.getString("sky_code_night"),
                                            sDailyObj.getString("precip_chance_day"),
                                            sDailyObj.getString("precip_chance_night"),
                                            sDailyObj.getString("icon_code_day"),
                                            sDailyObj.getString("icon_code_night"),
                                            sDailyObj.getString("sky_text_day"),
                                            sDailyObj.getString("sky_text_night"),
                                            sDailyObj.getString("rh_night"),
                                            sDailyObj.getString("wind_speed_mph_night"),
                                            sDailyObj.getString("wind_speed_km_night"),
                                            sDailyObj.getString("wind_speed_kn_night"),
                                            sDailyObj.getString("wind_deg_night"),
                                            sDailyObj.getString("wind_dir_night"),
                                            sDailyObj.getString("phrase_day_c"),
                                            sDailyObj.getString("phrase_night_c"),
                                            sDailyObj.getString("snow_amount_in"),
                                            sDailyObj.getString("snow_amount_cm")
                                            );
                                }
                            }

                            // Hourly data has the same nesting as daily: each outer element's
                            // "forecast" array contributes one row per inner entry.
                            JSONArray hourlyArray = wxObj.getJSONArray("forecast_hourly");
                            for (i = 0; i < hourlyArray.length(); i++) {
                                JSONObject hourlyObj = hourlyArray.getJSONObject(i);
                                JSONArray sHourlyArray = hourlyObj.getJSONArray("forecast");
                                for (int j = 0; j < sHourlyArray.length(); j++) {
                                    JSONObject sHourlyObj = sHourlyArray.getJSONObject(j);

                                    // Positional arguments must match createWeatherHourly's
                                    // parameter order exactly.
                                    MainAppDelegate.getDataSource().createWeatherHourly(
                                            zipcode,
                                            sHourlyObj.getString("valid_date_utc"),
                                            sHourlyObj.getString("valid_date_local"),
                                            sHourlyObj.getString("temp"),
                                            sHourlyObj.getString("temp_c"),
                                            sHourlyObj.getString("sky_code"),
                                            sHourlyObj.getString("sky_code_ext"),
                                            sHourlyObj.getString("icon_code"),
                                            sHourlyObj.getString("sky_long"),
                                            sHourlyObj.getString("sky_medium"),
                                            sHourlyObj.getString("sky_short"),
                                            sHourlyObj.getString("precip_chance"),
                                            sHourlyObj.getString("snow_chance"),
                                            sHourlyObj.getString("rh"),
                                            sHourlyObj.getString("wind_speed_mph"),
                                            sHourlyObj.getString("wind_speed_km"),
                                            sHourlyObj.getString("wind_speed_kn"),
                                            sHourlyObj.getString("wind_deg"),
                                            sHourlyObj.getString("wind_dir"),
                                            sHourlyObj.getString("heat_index"),
                                            sHourlyObj.getString("heat_index_c"),
                                            sHourlyObj.getString("wind_chill"),
                                            sHourlyObj.getString("wind_chill_c"),
                                            sHourlyObj.getString("visibility_mi"),
                                            sHourlyObj.getString("visibility_km"),
                                            sHourlyObj.getString("cloud_coverage"),
                                            sHourlyObj.getString("dewpoint"),
                                            sHourlyObj.getString("dewpoint_c"),
                                            sHourlyObj.getString("uv_index"),
                                            sHourlyObj.getString("uv_description"),
                                            sHourlyObj.getString("uv_warn")
                                    );
                                }
                            }

                            // The timestamp is written after each location that stored completely;
                            // startWxDownload and onResume compare against it to decide whether to
                            // fetch.
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putLong("wx_updated_timestamp", System.currentTimeMillis());
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // The catch sits inside the loop, so a bad response for one location is
                        // logged and the next location is still fetched.
                        e.printStackTrace();
                    }
                }
            }
            // Reaching the end returns true even when some or all locations failed; only a pause
            // at the start returns false.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The alert fetch runs only after the weather download, so the tile is drawn once both
            // the tables and the alert preference are up to date.
            if (!paused) {
                DownloadWeatherAlertTask mWeatherTask = new DownloadWeatherAlertTask();
                mWeatherTask.execute();
            } else {
                wxPending = true;
            }
        }
    }

    /**
     * Maps a weather icon code to the tile's background colour by exact string match; codes in no
     * group, and the groups that repeat the starting values, get rgb(51, 127, 235).
     */
    private int getWeatherBackgroundColor(String iconCode) {
        int r = 51;
        int g = 127;
        int b = 235;

        // Codes are compared as strings, so a value with extra spaces or leading zeros matches no
        // group and falls back to the starting colour.
        if (iconCode.equals("65") || iconCode.equals("68") || iconCode.equals("71") || iconCode.equals("72") || iconCode.equals("73") || iconCode.equals("85") || iconCode.equals("86")) {
            r = 51;
            g = 127;
            b = 235;
        } else if (iconCode.equals("66") || iconCode.equals("67") || iconCode.equals("69") || iconCode.equals("75") || iconCode.equals("91") || iconCode.equals("92") || iconCode.equals("93") || iconCode.equals("94")) {
            r = 52;
            g = 118;
            b = 212;
        } else if (iconCode.equals("70") || iconCode.equals("104")) {
            r = 170;
            g = 171;
            b = 193;
        } else if (iconCode.equals("74") || iconCode.equals("77") || iconCode.equals("79") || iconCode.equals("80") || iconCode.equals("81") || iconCode.equals("83") || iconCode.equals("88")) {
            r = 147;
            g = 156;
            b = 199;
        } else if (iconCode.equals("76") || iconCode.equals("87") || iconCode.equals("89") || iconCode.equals("90") || iconCode.equals("82")) {
            r = 81;
            g = 102;
            b = 212;
        } else if (iconCode.equals("84") || iconCode.equals("95") || iconCode.equals("96")) {
            r = 138;
            g = 140;
            b = 167;
        } else if (iconCode.equals("97") || iconCode.equals("115")) {
            r = 57;
            g = 3;
            b = 82;
        } else if (iconCode.equals("78")) {
            r = 51;
            g = 127;
            b = 235;
        } else if (iconCode.equals("98") || iconCode.equals("99") || iconCode.equals("102") || iconCode.equals("103")) {
            r = 74;
            g = 52;
            b = 85;
        } else if (iconCode.equals("105") || iconCode.equals("106") || iconCode.equals("107") || iconCode.equals("111") || iconCode.equals("112")) {
            r = 56;
            g = 40;
            b = 64;
        } else if (iconCode.equals("100") || iconCode.equals("101") || iconCode.equals("116")) {
            r = 57;
            g = 56;
            b = 58;
        } else if (iconCode.equals("108") || iconCode.equals("109") || iconCode.equals("110") || iconCode.equals("113") || iconCode.equals("114")) {
            r = 111;
            g = 85;
            b = 123;
        }

        // Color.rgb sets full alpha, so the tile background is always opaque.
        return android.graphics.Color.rgb(r, g, b);
    }
}
