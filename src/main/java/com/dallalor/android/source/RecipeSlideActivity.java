/*
 * Shows recipes as swipeable pages in a ViewPager, either every recipe in the local data source or
 * a single recipe picked by the "sid" extra, and lets the user share or save the one on screen.
 * onCreate chooses the source: a saved recipe is first fetched and stored by
 * DownloadNotificationTask, whose onPostExecute then calls setupPager, while other cases read the
 * data source and call setupPager directly. setupPager and the page-change listener keep shareID,
 * shareTitle and shareURL on the current recipe and invalidate the menu so onCreateOptionsMenu
 * rebuilds the share intent from them. The ad view and analytics clients follow the lifecycle
 * callbacks.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeSlideActivity extends BaseActivity {
	
	/**
	 * Page count given to the pager adapter; it stays 1 when a single recipe is shown and becomes
	 * the list size only when every recipe is loaded.
	 */
	private int NUM_PAGES = 1;
	private Context context;
	/**
	 * Current recipe's id, title and link, read by createShareIntent and the save menu item;
	 * setupPager and each page change update them.
	 */
	String shareID = "";
	String shareTitle = "";
	String shareURL = "";
	/**
	 * Set in onPause and cleared in onResume; the download task checks it once, before fetching.
	 */
	boolean paused = false;
	/**
	 * Kept so onDestroy can cancel the download.
	 */
	DownloadNotificationTask newsTask;
	
	RelativeLayout mainContainer;
	RelativeLayout adview;
	private PublisherAdView adView;
	
	/**
	 * When either flag is true, onStart and onStop skip the Quantcast calls.
	 */
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	
	String title;
	String action;
	String container;
	
	String wnszNum;
	int startPage;
	
	String summary;
	private String trackerString = "";
	
	/**
	 * Recipes backing the pages; the adapter passes this same list to each page fragment.
	 */
	List<Recipe> values;

	@SuppressLint("SetJavaScriptEnabled")	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //Setup layout things
		getLayoutInflater().inflate(R.layout.activity_screen_slide, frameLayout);
	    context = this;
	    mainContainer = (RelativeLayout)findViewById(R.id.main_container);
	    
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		// fromAmazonStore is true only when an installer package is reported and it matches; a
		// null installer leaves it false.
		fromAmazonStore = (installerPackageName != null && installerPackageName.equalsIgnoreCase("com.amazon.venezia"));
		
		//Read in startPage from extras
		Bundle extras = getIntent().getExtras();
		// startPage defaults to 0 and indexes values in setupPager, so it must be below the number
		// of recipes loaded.
		startPage = extras.getInt("startPage", 0);
	    title = extras.getString("title");
	    action = extras.getString("action");
	    
	    container = extras.getString("container");
	    setContainer(container);
	    trackerString = extras.getString("trackerString", "");
	    wnszNum = extras.getString("adzone");
	    
	    // sid stays empty when the extra is absent, which selects the all-recipes branch below.
	    String sid = "";
	    if(extras.containsKey("sid")) {
	    	sid = extras.getString("sid");
	    }
	    
	    adview = (RelativeLayout) findViewById(R.id.adview);
	    
	    AdViewHelper adhelper = new AdViewHelper();
	    adView = adhelper.setupAdView(adview, this.wnszNum, this, this, false);
	    
	    //If we're viewing a specifc recipe and not the full list
	    if(!sid.equals("")) {
	    	//Read in appropriate recipe from DB
	    	if(extras.getString("saved", "false").equals("true")) {
	    		// Reached only when the "saved" extra is exactly "true"; the pager is built later,
	    		// in the task's onPostExecute, so setupPager is not called here.
	    		String[] params = { sid };
	    		DownloadNotificationTask mNewsTask = new DownloadNotificationTask();
	    		mNewsTask.execute(params);
	    		newsTask = mNewsTask;
	    	}
	    	else {
	    		values = MainAppDelegate.getDataSource().getRecipeById(sid);
	    		setupPager();
	    	}
	    }
	    else {
	    	values = MainAppDelegate.getDataSource().getAllRecipes();
	    	// For example, 12 stored recipes give 12 pages, with startPage choosing the one shown
	    	// first.
	    	NUM_PAGES = values.size();
	    	setupPager();
	    }
	}
	
	/**
	 * When values is empty it only shows a toast and no adapter is attached. Otherwise it seeds
	 * the share fields and the analytics screen name from startPage here, because the page-change
	 * listener is added after the initial page is set and never sees it.
	 */
	public void setupPager() {
		if(values.size() > 0) {
			shareID = values.get(startPage).getRID();
			shareTitle = values.get(startPage).getTitle();
			shareURL = values.get(startPage).getLink();
			supportInvalidateOptionsMenu(); // the share item is rebuilt from the fields above
			
			// For tracker "news" and recipe "Pie" with id 42 this gives "news/Pie (recipe_42)";
			// the same format is rebuilt on each page change.
			String screenName = trackerString + "/" + values.get(startPage).getTitle() + " (recipe_" + values.get(startPage).getRID() + ")";
			MainAppDelegate.getGaTracker().setScreenName(screenName);
			Log.e("HERE", screenName);
		    
		    ViewPager mPager = (ViewPager) findViewById(R.id.pager);
			// The pager adapter, which provides the pages to the view pager widget.
			PagerAdapter mPagerAdapter = new RecipeSlidePagerAdapter(getSupportFragmentManager());
			mPager.setCurrentItem(startPage);
			mPager.setAdapter(mPagerAdapter);
			// Repeated after setAdapter so the pager lands on startPage once it has pages.
			mPager.setCurrentItem(startPage);
			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageSelected(int position) {
					// Unlike the initial page, each later selection also sends a screen-view hit.
					if(values.size() > position) {
						String screenName = trackerString + "/" + values.get(position).getTitle() + " (recipe_" + values.get(position).getRID() + ")";
						Log.e("HERE", screenName);
						MainAppDelegate.getGaTracker().setScreenName(screenName);
						MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
						
						shareID = values.get(position).getRID();
						shareTitle = values.get(position).getTitle();
						shareURL = values.get(position).getLink();
					}
					else {
						// A position past the end of values puts "ERROR" in the share title and
						// blanks the id and link.
						shareID = "";
						shareTitle = "ERROR";
						shareURL = "";
					}
					supportInvalidateOptionsMenu(); // share the page now shown
					// A new ad request is made on every page change.
					adView.loadAd(new PublisherAdRequest.Builder().build());
				}
				
			});
		}
		else {
			Toast toast = Toast.makeText(getApplicationContext(), "The recipe you requested could not be loaded", Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Runs again after each supportInvalidateOptionsMenu, so the share provider holds an intent
	 * built from the current share fields.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate menu items
	    getMenuInflater().inflate(R.menu.story, menu);

	    // Locate MenuItem with ShareActionProvider
	    MenuItem item = menu.findItem(R.id.menu_share);

	    // Obtain ShareActionProvider
    	ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
    	mShareActionProvider.setShareIntent(createShareIntent());

	    return true;
	}
	
	/**
	 * The title becomes the subject and the link the text; both are read when the intent is built,
	 * so later field changes need a new intent.
	 */
	public Intent createShareIntent() {
	    Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareURL);
		sendIntent.setType("text/plain");
		return sendIntent;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.menu_save_story:
	    		// Saved items live in two "|"-separated strings in default shared preferences,
	    		// "savedTitles" and "savedIDs".
	    		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	    		SharedPreferences.Editor editor = sharedPrefs.edit();
	    		
	    		// With both strings empty the first entry is written alone, so no trailing "|" is
	    		// left.
	    		if(sharedPrefs.getString("savedTitles", "").equals("") && sharedPrefs.getString("savedIDs", "").equals("")) {
			    	// Any "|" in the title becomes a space so it cannot split the entry.
			    	editor.putString("savedTitles", shareTitle.replace("|", " "));
			    	editor.putString("savedIDs", "recipe_" + shareID);
			    }
			    else {
			    	// Entries are prepended, newest first, and the two lists stay aligned by
			    	// position. For example, saved "A"/"1" plus "B"/"2" becomes "B|A" and "2|1".
			    	// Saving the same recipe twice adds it twice. Recipe ids are saved as
			    	// "recipe_<id>" so that the saved list reopens them as recipes.
			    	String savedTitles = shareTitle.replace("|", " ") + "|" + sharedPrefs.getString("savedTitles", "");
			    	String savedIDs = "recipe_" + shareID + "|" + sharedPrefs.getString("savedIDs", "");
			    	editor.putString("savedTitles", savedTitles);
			    	editor.putString("savedIDs", savedIDs);
			    }
	    		
	    		// apply writes both keys in one edit, finishing the disk write in the background.
	    		editor.apply();
	    		
	    		Toast.makeText(this, "Story has been saved. Go to Menu - Settings - View Saved Stories to view.", Toast.LENGTH_SHORT).show();
	    		return true;
	    		
	        case R.id.menu_settings:
		        Intent si = new Intent(this, SettingsActivity.class);
		        startActivityForResult(si, 1);
		        return true;
	        default:
	        	return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Builds a fresh page fragment per position from the activity's current values, container, ad
	 * zone and tracker string; FragmentStatePagerAdapter may drop and recreate them as pages
	 * scroll away.
	 */
	public class RecipeSlidePagerAdapter extends FragmentStatePagerAdapter {
		public RecipeSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RecipeSlideActivity.this);
			return RecipePageFragment.create(position, values, context, container, wnszNum, sharedPrefs, trackerString);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
	
	@Override
	protected void onPause() {
		// paused is read by DownloadNotificationTask on its worker thread.
		adView.pause();
	    paused = true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	    paused = false;
	}
	
	@Override
	public void onDestroy() {
		if(newsTask != null) {
			// cancel(false) lets a running doInBackground finish but keeps onPostExecute from
			// running, so setupPager is not called after destruction.
			newsTask.cancel(false);
		}
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
		// Started here and stopped in onStop under the same condition, so the two calls stay
		// paired.
		if(!isAmazonDevice && !fromAmazonStore) {
			String[] labels = {"Stations." + this.getString(R.string.call_letters)};
			QuantcastClient.activityStart(this, this.getString(R.string.quantcast_api_key), null, labels);
		}
	}


	@Override
	public void onStop() {
		super.onStop();
		if(!isAmazonDevice && !fromAmazonStore) {
			QuantcastClient.activityStop();
		}
	}
	
	/**
	 * Fetches one recipe's JSON, replaces the locally stored recipes, slideshows and videos with
	 * it, then rebuilds the pager on the UI thread. params[0] must be the recipe id.
	 */
	public class DownloadNotificationTask extends AsyncTask<String, Void, Boolean> {
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(RecipeSlideActivity.this);
		
		private String storyID;
			
		@Override
		protected Boolean doInBackground(String... params) {
			// Kept for onPostExecute, which looks the recipe up again by this id.
			storyID = params[0];
			JSONParser jParser = new JSONParser();
			JSONObject newsObj = null;
			String domain = sharedPrefs.getString("domain", "");
			
			// When paused, nothing is fetched and false is returned, yet onPostExecute still runs
			// and reads the recipe from the data source.
			if(!paused && MainAppDelegate.getDataSource() != null) {
				try {
					JSONObject jObject = jParser.parseJSON("http://" + domain + "/templates/json_recipe_story?sid=" + storyID); 
					
					// A null result leaves the stored data untouched and returns false.
					if(jObject != null) {
						//Clear old single recipe if still there
						MainAppDelegate.getDataSource().deleteAllRecipes();
						MainAppDelegate.getDataSource().deleteSlideShows();
						MainAppDelegate.getDataSource().deleteVideos();
						
						//Read in new recipe
						newsObj = jObject.getJSONObject("recipes");
						// Expected shape is {"recipes": {"recipe": [ ... ]}}; each element must
						// carry every key read below, or getString throws a JSONException, caught
						// below.
						JSONArray newsArray = newsObj.getJSONArray("recipe");
	
						for (int i = 0; i < newsArray.length(); i++) {
						    JSONObject articleObject = newsArray.getJSONObject(i);
						    MainAppDelegate.getDataSource().createRecipe(
						    		articleObject.getString("author"), 
						    		articleObject.getString("date"), 
						    		articleObject.getString("directions"), 
						    		articleObject.getString("hasSlideShow"), 
						    		articleObject.getString("hasVideos"), 
						    		articleObject.getString("image"), 
						    		articleObject.getString("ingredients"), 
						    		articleObject.getString("link"), 
						    		"", //category 
						    		articleObject.getString("placement"), 
						    		articleObject.getString("recipeid"),
						    		articleObject.getString("summary"), 
						    		articleObject.getString("thumbnail"),
						    		articleObject.getString("title"));
						    	
						    // Slideshow images and videos are stored only when the flag is exactly
						    // the string "true", each keyed to the parent's "recipeid".
						    if(articleObject.getString("hasSlideShow").equals("true")) {
						    	JSONArray slideArray = articleObject.getJSONArray("slideshow");
							    for(int j = 0; j < slideArray.length(); j++) {
							    	JSONObject slideObject = slideArray.getJSONObject(j);
							    	MainAppDelegate.getDataSource().addSlideImage(
							    			articleObject.getString("recipeid"), //recipeId 
							    			slideObject.getString("url"), 
							    			slideObject.getString("caption")); 
							    }
						    }
						    
						    if(articleObject.getString("hasVideos").equals("true")) {
						    	JSONArray vidArray = articleObject.getJSONArray("video");
						    	for(int j = 0; j < vidArray.length(); j++) {
						    		JSONObject vidObject = vidArray.getJSONObject(j);
						    		MainAppDelegate.getDataSource().addVideo(
							    			articleObject.getString("recipeid"), //recipeId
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
						// The recipe list now holds this recipe only and the cached stories lost
						// their slideshow and video rows, so both lists are downloaded again.
						sharedPrefs.edit().putString("recipes_updated_path", "").putLong("news_updated_timestamp", 0).apply();
						return true;
					}					
				} catch (JSONException e) {
					// Any JSONException is logged and the task returns false.
					e.printStackTrace();
				}
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {	
			// Runs whether or not the download succeeded; an empty lookup makes setupPager show
			// the "could not be loaded" toast.
			values = MainAppDelegate.getDataSource().getRecipeById(storyID);
	    	setupPager();
		}
	}
}
