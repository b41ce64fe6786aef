/*
 * Shows a list of recipes for a placement path or a search query, reusing the recipes cached in
 * the app's data source while they are fresh and downloading them otherwise. onCreate reads the
 * path and labels from the intent and picks one or two columns. It then either calls showList at
 * once or starts a DownloadRecipesTask. The task replaces the stored recipes, slideshows and
 * videos from the JSON feed and records the path and time in shared preferences. Its onPostExecute
 * calls showList, or defers it through listPending while paused. Swipe, menu refresh, search
 * submit and a stale cache on resume all start the same task on headlinesPath.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewRecipes extends BaseActivity {

    RelativeLayout mainContainer;
    LinearLayout subContainer;
    String action;

    String title;
    String wnszNum;
    String container;

    RecyclerView list;
    LazyRecipeAdapter adapter = null;
    RecyclerItemClickListener itemClickListener;
    SharedPreferences sharedPrefs;

    String headlinesPath = "/home/headlines";
    /**
     * Set in onPause and cleared in onResume; while it is true the download task returns early,
     * and onPostExecute defers showList through listPending instead of touching the views.
     */
    boolean paused = false;
    /**
     * Marks that onResume follows a pause, so only a return from the background checks the cache
     * age; the first onResume after onCreate finds it false and downloads nothing.
     */
    boolean sentToBg = false;
    boolean listPending = false;
    /**
     * Once a search submit sets it, it stays true, so later refreshes keep using the search
     * endpoint and showList adds no placement rows.
     */
    boolean isSearch = false;
    boolean isAmazonDevice = false;
    boolean fromAmazonStore = false;
    RelativeLayout adview;

    private String trackerString = "";
    /**
     * Grid column count chosen in onCreate and read by the span lookup in showList; it is only
     * ever 1 or 2.
     */
    int columns = 1;
    YMPlacementView icView = null;
    YMPlacementView footerView = null;

    private PublisherAdView adView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.listview_news, frameLayout);
        mainContainer = (RelativeLayout) findViewById(R.id.main_container);
        subContainer = (LinearLayout) findViewById(R.id.sub_container);
        isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
        String installerName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        fromAmazonStore = installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia");
        // The launching intent is expected to carry these extras, including "search", whose value
        // is dereferenced to compare it with "true".
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        action = extras.getString("action");
        wnszNum = extras.getString("adzone");
        headlinesPath = extras.getString("path");
        container = extras.getString("container");
        setContainer(container);
        trackerString = extras.getString("trackerString", "");

        if (extras.getString("search").equals("true"))
            isSearch = true;

        // The screen name is the passed tracker path plus the title, or else the container plus
        // the title; container "Food" and title "Desserts" give "Food/Desserts". The same string
        // is passed on to the recipe pager.
        if (!trackerString.equals("")) {
            trackerString += "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }
        else {
            trackerString = container + "/" + title;
            MainAppDelegate.getGaTracker().setScreenName(trackerString);
        }
        Log.e("HERE", trackerString);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        adview = (RelativeLayout) findViewById(R.id.adview);
        AdViewHelper adhelper = new AdViewHelper();
        // The returned ad view is paused, resumed and destroyed by the lifecycle methods below.
        adView = adhelper.setupAdView(adview, wnszNum, this, this, false);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        list = (RecyclerView) findViewById(R.id.recycler_view);

        // A plain linear layout only until showList replaces it with a grid sized by columns.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContentFromSwipe();
            }
        });

        // Tablets and any landscape screen both get two columns and side padding of an eighth of
        // the screen width: for 1200 pixels, 1200 / 4 = 300 and 300 / 2 = 150 pixels on each side.
        // Phones in portrait keep one column and 10 pixels.
        int orientation = getResources().getConfiguration().orientation;
        columns = 1;
        int padding = 10;
        if (getString(R.string.device_type).equals("tablet")) {
            columns = 2;
            float cardsWidth = (outMetrics.widthPixels / 4);
            int offset = (int)(float)cardsWidth / 2;
            padding = offset;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 2;
            float cardsWidth = (outMetrics.widthPixels / 4);
            int offset = (int)(float)cardsWidth / 2;
            padding = offset;
        }

        list.setPadding(padding, 10, padding, 10);

        // Cached recipes are reused only if they were downloaded for this same path less than ten
        // minutes (600000 ms) ago; Math.abs also accepts a stored time up to ten minutes ahead of
        // the clock. A missing timestamp reads as 0, which falls far outside the window and forces
        // a download.
        String lastUpdatedPath = sharedPrefs.getString("recipes_updated_path", "/home/headlines");
        if (lastUpdatedPath.equals(headlinesPath))
        {
            // Get where we are in time
            long lastUpdatedTS = sharedPrefs.getLong("recipes_updated_timestamp", 0);
            if (Math.abs(lastUpdatedTS - System.currentTimeMillis()) < (60000*10)) {
                showList();
                // Use this data
            }
            else {
                DownloadRecipesTask mNewsTask = new DownloadRecipesTask();
                mNewsTask.execute(headlinesPath);
            }
        }
        else {
            DownloadRecipesTask mNewsTask = new DownloadRecipesTask();
            mNewsTask.execute(headlinesPath);
        }
    }

    /**
     * position must already be the recipe's index without the in-list marker row; the click
     * listener in showList makes that shift before calling here.
     */
    public void showRecipeOnClick(int position) {
        Intent intent = new Intent(this,RecipeSlideActivity.class);
        intent.putExtra("startPage", position);
        intent.putExtra("container", container);
        intent.putExtra("title", title);
        intent.putExtra("adzone", wnszNum);
        intent.putExtra("trackerString", trackerString);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("refresh", 0);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds the list from every recipe in the data source. Outside search mode it adds marker
     * Recipe rows: "LanvaLor" at index 4, only when there are more than 4 recipes, and
     * "LanvaLorFooter" at the end. The span lookup finds these rows by their title.
     */
    private void showList() {
        // The marker rows are added to this list itself, so the adapter, the click listener and
        // the span lookup all index the same rows; 10 recipes become 12 rows, with the marker at 4
        // and the footer at 11.
        final List<Recipe> storyList = MainAppDelegate.getDataSource().getAllRecipes();
        boolean hasLanvaLor = false;
        if (!isSearch && storyList.size() > 4) {
            hasLanvaLor = true;
            Recipe lanvaLor = new Recipe();
            lanvaLor.setTitle("LanvaLor");
            storyList.add(4, lanvaLor);
            // This placement view is handed to the adapter, and when its ad displays,
            // notifyDataSetChanged redraws the rows so the marker row can show it.
            icView = new YMPlacementView.Builder(this)
                    .placementId(getString(R.string.yield_mo_id))
                    .listener(new YMPlacementListener() {
                        @Override
                        public void adDisplayed() {
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void adDisplayFailed(YMException errorCode) {
                            Log.e("HERE", "AD DISPLAY FAILED: " + errorCode.getLocalizedMessage());
                        }

                        @Override
                        public void adLeavesApp() {

                        }
                    }).build();
        }
        // A final copy that the anonymous click listener can capture.
        final boolean hasYM = hasLanvaLor;
        // The footer marker is added whenever the list is not a search result, even for an empty
        // result, which then holds only that one row.
        if (!isSearch) {
            Recipe lanvaLorFooter = new Recipe();
            lanvaLorFooter.setTitle("LanvaLorFooter");
            storyList.add(lanvaLorFooter);

            footerView = new YMPlacementView.Builder(this)
                    .placementId(getString(R.string.yield_mo_footer_id))
                    .listener(new YMPlacementListener() {
                        @Override
                        public void adDisplayed() {

                        }

                        @Override
                        public void adDisplayFailed(YMException errorCode) {

                        }

                        @Override
                        public void adLeavesApp() {

                        }
                    }).build();
        }


        // A new adapter is built on every call and replaces the one that the adDisplayed callback
        // reaches through this field.
        adapter = new LazyRecipeAdapter(this, storyList, this, icView, footerView);
        list.setAdapter(adapter);

        // The listener of an earlier showList is replaced, not added to; the ad rows open nothing.
        list.removeOnItemTouchListener(itemClickListener);
        list.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int i = position;
                // Taps on either marker row do nothing; below the in-list marker, positions shift
                // back by one, so with the marker at 4 a tap on position 6 opens recipe 5.
                if (storyList.get(position).getTitle().startsWith("LanvaLor")) return;
                if (hasYM && position > 4) {
                    i = i-1;
                }
                showRecipeOnClick(i);
            }
        }));

        // With two columns, the marker rows take both spans and fill a whole row; with one column,
        // every row spans 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int val = 1;
                if (columns != 1) {
                    Recipe story = storyList.get(position);
                    if (story.getTitle().equals("LanvaLor") || story.getTitle().equals("LanvaLorFooter"))
                        val = 2;
                }
                return val;
            }
        });
        list.setLayoutManager(layoutManager);

        // Runs whether the list came from the cache or a download, and whether or not the download
        // succeeded, so the loading view and swipe spinner are always cleared here.
        findViewById(R.id.loadingView).setVisibility(View.GONE);
        subContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Unlike refreshContent, it keeps the current list visible; the swipe spinner stays on until
     * showList turns it off.
     */
    private void refreshContentFromSwipe() {
        DownloadRecipesTask mNewsTask = new DownloadRecipesTask();
        mNewsTask.execute(headlinesPath);
    }

    private void refreshContent() {
        // Hides the list behind the loading view until showList reveals it again.
        findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        subContainer.setVisibility(View.GONE);

        DownloadRecipesTask mNewsTask = new DownloadRecipesTask();
        mNewsTask.execute(headlinesPath);

    }

    @SuppressLint("InlinedApi")
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search view is built in code and shown as a collapsible action view on the one added
        // menu item.
        final SearchView searchView = new SearchView(this);
        searchView.setQueryHint("Search");
        menu.add(0, 0, 1, "Search").setIcon(R.drawable.ic_menu_search)
                .setActionView(searchView)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                // Spaces become "+", and doInBackground then URL-encodes the path, so "chicken
                // soup" reaches the server as "chicken%2Bsoup".
                String query_conv = query.trim().replace(" ", "+");
                // Overwrites the placement path, so later refreshes and the cache check on resume
                // use the query.
                headlinesPath = query_conv;
                isSearch = true;
                refreshContent();
                // Returning false lets the SearchView carry out its default submit action as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;

        // Refresh and settings are consumed here with true; any other item goes to the base class.
        switch(item.getItemId()) {
            case R.id.menu_refresh:
                refreshContent();
                break;
            case R.id.menu_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivityForResult(i, 1);
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Runs the feed download off the main thread and hands over to showList on it; each refresh
     * creates a new instance because an AsyncTask runs only once.
     */
    public class DownloadRecipesTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();
            // The server host comes from preferences, and both endpoints are built as plain http
            // URLs on it.
            String domain = sharedPrefs.getString("domain", "");

            // Returns before any network access while paused or before a data source exists, which
            // leaves the stored rows and cache markers untouched.
            if (paused || MainAppDelegate.getDataSource() == null)
                return false;

            try {
                String dlPath = "";
                try {
                    dlPath = URLEncoder.encode(path, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                JSONObject jObject;
                if (isSearch)
                  jObject = jParser.parseJSON("http://"+domain+"/templates/json_recipe_search?searchKeywords="+dlPath);
                else
                  jObject = jParser.parseJSON("http://"+domain+"/templates/json_recipes_list?placement="+dlPath);

                // A null parse result returns false with the stored rows kept; rows are deleted
                // only once a response has parsed.
                if (jObject != null) {

                    // Delete the existing database
                    MainAppDelegate.getDataSource().deleteAllRecipes();
                    // Slideshow and video rows are cleared together with the recipes and rebuilt
                    // from this feed below.
                    MainAppDelegate.getDataSource().deleteSlideShows();
                    MainAppDelegate.getDataSource().deleteVideos();

                    JSONObject newsObj = jObject.getJSONObject("recipes");
                    JSONArray newsArray = newsObj.getJSONArray("recipe");

                    // Each recipe is stored with the encoded path, while the preferences below
                    // record the raw one.
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject articleObject = newsArray.getJSONObject(i);

                        MainAppDelegate.getDataSource().createRecipe(articleObject.getString("author"),
                                articleObject.getString("date"),
                                articleObject.getString("directions"),
                                articleObject.getString("hasSlideShow"),
                                articleObject.getString("hasVideos"),
                                articleObject.getString("image"),
                                articleObject.getString("ingredients"),
                                articleObject.getString("link"),
                                dlPath,
                                articleObject.getString("placement"),
                                articleObject.getString("recipeid"),
                                articleObject.getString("summary"),
                                articleObject.getString("thumbnail"),
                                articleObject.getString("title"));

                        // Slideshow and video arrays are read only when their flag is the string
                        // "true"; every field named here must exist, or getString throws
                        // JSONException and the task stops with the rows written so far.
                        if (articleObject.getString("hasSlideShow").equals("true")) {
                            // Has Slideshow
                            JSONArray slideArray = articleObject.getJSONArray("slideshow");
                            for (int j = 0; j < slideArray.length(); j++) {
                                JSONObject slideObject = slideArray.getJSONObject(j);

                                MainAppDelegate.getDataSource().addSlideImage(articleObject.getString("recipeid"),
                                        slideObject.getString("url"), slideObject.getString("caption"));
                            }
                        }

                        if (articleObject.getString("hasVideos").equals("true")) {
                            // Has Video
                            JSONArray vidArray = articleObject.getJSONArray("video");
                            for (int j = 0; j < vidArray.length(); j++) {
                                JSONObject vidObject = vidArray.getJSONObject(j);

                                MainAppDelegate.getDataSource().addVideo(articleObject.getString("recipeid"),
                                        vidObject.getString("id"),
                                        vidObject.getString("title"),
                                        vidObject.getString("duration"),
                                        vidObject.getString("hd_url"),
                                        vidObject.getString("sd_url"),
                                        vidObject.getString("caption_url"),
                                        vidObject.getString("category"));
                            }
                        }
                    }

                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewRecipes.this);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // The raw path is stored so that it compares equal to headlinesPath in
                    // onCreate and doesApplicationNeedRefreshed.
                    editor.putString("recipes_updated_path", path);
                    editor.putLong("recipes_updated_timestamp", System.currentTimeMillis());
                    // The slideshow and video rows of the cached stories were cleared above, so
                    // the stories are downloaded again before they are shown.
                    editor.putLong("news_updated_timestamp", 0);
                    editor.apply();

                    return true;
                }
            } catch (JSONException e) {
                // A JSON error part way through keeps the rows written before it and leaves the
                // cache markers unchanged.
                e.printStackTrace();

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // showList runs for both results, so a failed download shows whatever the data source
            // still holds; while paused, the call waits for onResume.
            if (!paused)
                showList();
            else
                listPending = true;
        }

    }



    /**
     * Applies the same path and ten-minute test as onCreate, returning true when the cache belongs
     * to another path or is older.
     */
    public boolean doesApplicationNeedRefreshed() {
        // See if the cached recipes are for this path and still recent enough
        String lastUpdatedPath = sharedPrefs.getString("recipes_updated_path", "/home/headlines");
        if (lastUpdatedPath.equals(headlinesPath))
        {
            // Get where we are in time
            long lastUpdatedTS = sharedPrefs.getLong("recipes_updated_timestamp", 0);
            if (Math.abs(lastUpdatedTS - System.currentTimeMillis()) < (60000*10)) {
                // Use this data
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPause() {
        adView.pause();
        paused = true;
        // Set on every pause, so the next onResume checks the cache age.
        sentToBg = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        paused = false;
        // A list that finished while paused is shown first, and then the cache age is checked.
        if (listPending) {
            listPending = false;
            showList();
        }

        if (sentToBg) {
            // We were in the background - possibly refresh the data
            sentToBg = false;
            if (doesApplicationNeedRefreshed()) {
                // Reset the cached update markers
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // The zero timestamp makes the cached recipes count as stale until the download
                // below records new markers, and the loading view hides the old list meanwhile.
                editor.putLong("wx_updated_timestamp", 0);
                editor.putString("recipes_updated_path", "/");
                editor.putLong("recipes_updated_timestamp", 0);
                editor.apply();

                findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
                subContainer.setVisibility(View.GONE);

                DownloadRecipesTask mNewsTask = new DownloadRecipesTask();
                mNewsTask.execute(headlinesPath);
            }
        }
    }

    @Override
    public void onDestroy() {
        adView.removeAllViews();
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sends a screen view under the name set in onCreate.
        MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
        // Measurement starts only when neither the manufacturer check nor the installer check in
        // onCreate matched; onStop tests the same two flags, so each start is paired with a stop.
        if (!isAmazonDevice && !fromAmazonStore) {
            String labels[] = {"Stations." + getString(R.string.call_letters)};
            QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (!isAmazonDevice && !fromAmazonStore) {
            QuantcastClient.activityStop();
        }
    }
}
