/*
 * Shows a swipeable pager of news stories loaded from the app's local data source, with an ad
 * view, analytics screen tracking and a share action for the current story. onCreate reads intent
 * extras and chooses the story list: every cached story, the stories matching one sid, or a fresh
 * download of that sid. When the download is used, DownloadNotificationTask rewrites the cache in
 * the background and then calls setupPager. setupPager and its page listener keep the share fields
 * and the tracker screen name in step with the visible page. Those share fields feed both the
 * share intent and the save-story menu action.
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

public class ScreenSlideActivity extends BaseActivity {
	/**
	 * Page count reported by the adapter. onCreate sets it from values.size() in the branches that
	 * load synchronously; otherwise it keeps its initial 1.
	 */
	private int NUM_PAGES = 1;

	private PublisherAdView adView;
	
	String action;
	String container;
	String title;
	String summary;
	
	/**
	 * State of the story on screen, copied from values by setupPager and onPageSelected and read
	 * by createShareIntent and the save-story action. The fields start empty until a story is
	 * loaded.
	 */
	String shareID = "";
	String shareTitle = "";
	String shareSummary = "";
	String shareURL = "";
	
	List<NewsArticle> values;
	/**
	 * Set in onPause and cleared in onResume; the background task reads it and skips its download
	 * while the activity is paused.
	 */
	boolean paused = false;
	/**
	 * Only set when a saved story is being downloaded, so onDestroy has something to cancel.
	 */
	DownloadNotificationTask newsTask;

	RelativeLayout adview;
	RelativeLayout mainContainer;
	String wnszNum;

	/**
	 * Index into values of the story to open first; setupPager uses it directly, so it must be
	 * below values.size() whenever the list is non-empty.
	 */
	int startPage;
	
	 /**
	  * Both flags are set in onCreate and checked in onStart and onStop, so Quantcast start and
	  * stop calls stay paired.
	  */
	 boolean isAmazonDevice = false;
	 boolean fromAmazonStore = false;
	 
	 private Context context;

	  private String trackerString = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Inflates the pager layout into frameLayout, a container this class does not declare
		// itself, instead of replacing the whole content view.
		getLayoutInflater().inflate(R.layout.activity_screen_slide,  frameLayout);
		
		context = this;
		
		mainContainer = (RelativeLayout)findViewById(R.id.main_container);
		
		
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");

		String installer = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		
		// getInstallerPackageName can return null, for example for sideloaded installs, so null is
		// treated as "not from that store".
		fromAmazonStore = installer != null && installer.equalsIgnoreCase("com.amazon.venezia");
		
		// getInt and getString fall back to 0 and null when a key is absent, but the Bundle itself
		// must be present or the calls below throw.
		Bundle extras = getIntent().getExtras();
		startPage = extras.getInt("startPage",0);
		title = extras.getString("title");
		action = extras.getString("action");
		container = extras.getString("container");
		setContainer(container);
		trackerString = extras.getString("trackerString", "");
			
		wnszNum = extras.getString("adzone");
		String sid = "";
		if(extras.containsKey("sid")){
			sid = extras.getString("sid");
		}
		adview = (RelativeLayout)findViewById(R.id.adview);
		
		AdViewHelper adhelper = new AdViewHelper();
		adView = adhelper.setupAdView(adview, wnszNum, this, this, false);
		
		// An empty sid loads every cached story. A sid with saved="true" re-downloads that story
		// in the background. Any other sid is read straight from the cache. Only the background
		// path defers setupPager until onPostExecute.
		if(!sid.equals("")){
			if(extras.getString("saved", "false").equals("true")){
				String[] params = {sid};
				 DownloadNotificationTask mNewsTask = new DownloadNotificationTask(); 
				 mNewsTask.execute(params);
				 newsTask = mNewsTask;
			}else{
				values = MainAppDelegate.getDataSource().getNewsById(sid);
				NUM_PAGES = values.size();
				setupPager();
			}
		}else{
			values = MainAppDelegate.getDataSource().getAllNews();
			NUM_PAGES = values.size();
			setupPager();
		}
		
		
	}
	
	/**
	 * Runs once values is filled, either from onCreate or from onPostExecute. It sets share fields
	 * and the tracker screen name for startPage and then attaches the adapter and page listener.
	 * With an empty list it only shows a toast and builds no pager.
	 */
	public void setupPager(){
		 
		 if(values.size() > 0){
			 shareID = values.get(startPage).getStoryID();
			 shareTitle = values.get(startPage).getTitle();
			 shareSummary = values.get(startPage).getSummary();
			 shareURL = values.get(startPage).getLink();
			 supportInvalidateOptionsMenu(); // the share item is rebuilt from the fields above
			 
			 String nativeString = "";
			 if(values.get(startPage).checkNativeAd()){
				 nativeString = "_native";
			 }
			 
			 // For trackerString "news", a story titled "Storm" with id 123 that is a native ad,
			 // this gives "news/Storm (story_123_native)". The same format is rebuilt in
			 // onPageSelected.
			 String screenName = trackerString + "/" + values.get(startPage).getTitle() + " (story_" + values.get(startPage).getStoryID() + nativeString + ")";
			 
			 // Only the screen name is set here. No hit is sent, so the first page's view relies
			 // on the hit sent from onStart. In the synchronous branches that hit comes after this
			 // call.
			 MainAppDelegate.getGaTracker().setScreenName(screenName);
			 Log.e("HERE", screenName);
			 
			 
				ViewPager mPager = (ViewPager)findViewById(R.id.pager);
				PagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
				mPager.setCurrentItem(startPage);
				mPager.setAdapter(mPagerAdapter);
				// The call after setAdapter is the one that actually positions the pager, because
				// the adapter now reports a page count.
				mPager.setCurrentItem(startPage);
				mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					// Fires for each page the user lands on. It records a screen view, repoints
					// the share fields and requests a new ad.
					@Override
					public void onPageSelected(int position) {
						
						
						 // Guards positions beyond the list. Because the adapter count comes from
						 // NUM_PAGES rather than values, such positions fall back to placeholder
						 // share text instead of throwing.
						 if(values.size() > position){
							
							 String nativeString = "";
							 if(values.get(position).checkNativeAd()){
								 nativeString = "_native";
							 }
							 
							 String screenName = trackerString + "/" + values.get(position).getTitle() + " (story_" + values.get(position).getStoryID() + nativeString + ")";
							 Log.e("HERE", screenName);
							 MainAppDelegate.getGaTracker().setScreenName(screenName);
							 MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
						
							 shareID = values.get(position).getStoryID();
							 shareTitle = values.get(position).getTitle();
							 shareSummary = values.get(position).getSummary();
							 shareURL = values.get(position).getLink();
						 }else{
							 shareID = "";
							 shareTitle = "ERROR";
							 shareSummary = "There was an error sharing this item. Please contact support if you notice this error often.";
							 shareURL = "";
						 }
						 supportInvalidateOptionsMenu(); // share the page now shown
						 
						// A fresh ad request on every page change refreshes the banner.
						adView.loadAd(new PublisherAdRequest.Builder().build());
						
						
					}

				});
			
			 
		 }else{
			
			 // Shown when the requested id matched nothing or the download stored no matching
			 // rows.
			 Toast toast = Toast.makeText(getApplicationContext(), "The story you requested could not be loaded", Toast.LENGTH_LONG);
			 toast.show();
		 }
	}
	
	//MENU
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	 // Inflate the menu; this adds items to the action bar if it is present.
	 getMenuInflater().inflate(R.menu.story, menu);

	 // Retrieve the share menu item
	 MenuItem item = menu.findItem(R.id.menu_share);
	 
	 // The provider is given a new intent each time the menu is rebuilt, which is how
	 // supportInvalidateOptionsMenu calls keep the share target current.
	 ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
     mShareActionProvider.setShareIntent(createShareIntent());
	 
	 return true;
	 }
	 /**
	  * Builds a plain-text send intent whose subject is the current title and whose body is the
	  * story link. Its values are fixed when the intent is built, so a later page change needs a
	  * menu rebuild.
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
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(this, SettingsActivity.class);
            // Request code 1 identifies the settings screen if a result is ever handled.
            startActivityForResult(i, 1);
            consumed = true;
            break;
		case R.id.menu_save_story:
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			SharedPreferences.Editor editor = sharedPrefs.edit();
			
			// Saved stories live as two parallel pipe-separated strings, newest first. If either
			// string already has content, the new entry is prepended with a separator. Otherwise
			// the new entry is written alone, with no separator.
			if(!sharedPrefs.getString("savedTitles", "").equals("") || !sharedPrefs.getString("savedIDs", "").equals("")){
				
				// Pipes in the title become spaces so the separator stays unambiguous. Example:
				// stored "A" and "1", current title "B|C" and id 2 give "B C|A" and "2|1".
				String savedTitles = shareTitle.replace("|", " ") + "|" + sharedPrefs.getString("savedTitles", "");
				String savedIDs = shareID + "|" + sharedPrefs.getString("savedIDs", "");
				editor.putString("savedTitles", savedTitles);
				editor.putString("savedIDs", savedIDs);
				
			}else{
				editor.putString("savedTitles", shareTitle.replace("|", " "));
				editor.putString("savedIDs", shareID);
				
			}
			// apply writes asynchronously, so the toast can show before the preference file is on
			// disk.
			editor.apply();
			Toast.makeText(this, "Story has been saved. Go to Menu - Settings - View Saved Stories to view.", Toast.LENGTH_SHORT).show();
	        
			consumed = true;
			break; 
		default:
			consumed = super.onOptionsItemSelected(item);
			
		}
		return consumed;
	}



	    
	
	/**
	 * Supplies one StoryPageFragment per position. The state-saving adapter base drops fragments
	 * that go off screen and rebuilds them through getItem.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			 SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScreenSlideActivity.this);
			// Each fragment receives the whole values list plus its position, and picks its story
			// from those.
			return StoryPageFragment.create(position, values,context, container, wnszNum, sharedPrefs, trackerString);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}
	
	
	@Override
	protected void onPause() {
		// The ad is paused before the flag is set and before super.onPause. onResume reverses this
		// order, so the ad runs only while the activity is in the foreground.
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
		public void onDestroy(){
			if(newsTask != null){
				// cancel(false) lets a running doInBackground finish but makes AsyncTask skip
				// onPostExecute. The pager is therefore not set up on a destroyed activity.
				newsTask.cancel(false);
			}
			adView.removeAllViews();
			
			adView.destroy();
			
			super.onDestroy();
			
		}
	
	/**
	 * Downloads one story by id from the saved domain, replaces the whole local news cache with
	 * the response, and then reloads that story and builds the pager. doInBackground returns true
	 * only when a response was parsed and stored. onPostExecute ignores that result.
	 */
	public class DownloadNotificationTask extends AsyncTask<String, Void, Boolean>{
	    private String storyID;
	    /**
	     * Read at construction on the calling thread, so the background work only does preference
	     * reads and edits.
	     */
	    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScreenSlideActivity.this);
	  
	    @Override
	    protected Boolean doInBackground(String... params)
	    {
	    	storyID = params[0];
	    	
	    	String newsUrl = "";
	    	
	    	JSONParser jParser = new JSONParser();
	    	
		    //Get saved domain
            String domain = sharedPrefs.getString("domain", "");
			
			// While the activity is paused, or when no data source exists, nothing is fetched and
			// the task returns false. onPostExecute still reloads whatever the cache already
			// holds.
			if(!paused){
				//Get JSON object from fetcher
				if(MainAppDelegate.getDataSource() != null){
					try 
		            {
		            	// The domain comes from preferences, with an empty default. A null
		            	// response skips both the clearing and the inserts.
		            	JSONObject jObject = jParser.parseJSON("http://" + domain + "/templates/json_headline_story?sid=" + storyID);
		            	
		            	if(jObject != null){
		            	
					        JSONObject newsObj = jObject.getJSONObject("news");
					        //loop through each article 
			        		JSONArray newsArray = newsObj.getJSONArray("article"); 
			        		
		            		//Clear db
			            	MainAppDelegate.getDataSource().deleteAllNewsArticles();
			            	// Every cached table is emptied before any insert. A JSONException
			            	// part-way through the loop therefore leaves only the articles stored
			            	// so far.
			            	MainAppDelegate.getDataSource().deleteSlideShows();
			            	MainAppDelegate.getDataSource().deleteVideos();
			            	MainAppDelegate.getDataSource().deleteDocuments();
			            	MainAppDelegate.getDataSource().deleteRelatedStories();
			            	MainAppDelegate.getDataSource().deleteLinks();
			            	MainAppDelegate.getDataSource().deleteFeatureImages();
			            	
			            
					        //Save info in database 
					        
					        
			        		String thumbString = "";
			        		// looping through News Articles 
	    					 for(int i = 0; i < newsArray.length(); i++)
	    					 {     
	    						 JSONObject articleObject = newsArray.getJSONObject(i); 

	    						 // getString throws JSONException for any missing key, which ends
	    						 // the whole import at the catch below.
	    						 MainAppDelegate.getDataSource().createNewsArticle(articleObject.getString("storyid"), articleObject.getString("title"), articleObject.getString("article"), articleObject.getString("link"), articleObject.getString("summary"),
			        					 articleObject.getString("date"), articleObject.getString("placement"), articleObject.getString("author"), articleObject.getString("thumbnail"), articleObject.getString("image"), articleObject.getString("gaddress"), newsUrl, articleObject.getString("hasSlideShow"), articleObject.getString("hasVideos"), articleObject.getString("isBreaking"), articleObject.getString("imageshortcaption"), articleObject.getString("hasDocs"), articleObject.getString("hasRelated"), articleObject.getString("hasLinks"), articleObject.getString("showComments"), articleObject.getString("hasFeatureImages"), articleObject.getString("sideBar"), articleObject.getString("embeddedHTML"), articleObject.getString("isNativeAd"));
			        						 
			        						 // Only the first article supplies the home image
			        						 // value, formatted as "isBreaking|thumbnail".
			        						 if(i == 0)
			        						 {
			        							 thumbString = articleObject.getString("isBreaking") + "|" + articleObject.getString("thumbnail");
			        						 }
			        						 //Check whether has slideshow
			        						 if(articleObject.getString("hasSlideShow").equals("true"))
			        						 {
			        							 //loop through and insert
			        							 JSONArray slideArray = articleObject.getJSONArray("slideshow"); 
			    	    						 // Each child list is read only when its flag string
			    	    						 // is exactly "true". Every child row is keyed by the
			    	    						 // parent's storyid so it can be found with that
			    	    						 // article later.
			    	    						 for(int j = 0; j < slideArray.length(); j++)
			    	    						 {     
			    	    							 JSONObject slideObject = slideArray.getJSONObject(j); 
			    	    							 MainAppDelegate.getDataSource().addSlideImage(articleObject.getString("storyid"), slideObject.getString("url"), slideObject.getString("caption"));
			    	    						 }
			        						 }
			        						 //Check whether has videos
			        						 if(articleObject.getString("hasVideos").equals("true"))
			        						 {
			        							//loop through and insert
			        							 JSONArray vidArray = articleObject.getJSONArray("video"); 
			    	    						 for(int j = 0; j < vidArray.length(); j++)
			    	    						 {     
			    	    							 JSONObject vidObject = vidArray.getJSONObject(j); 
			    	    							 MainAppDelegate.getDataSource().addVideo(articleObject.getString("storyid"), vidObject.getString("id"), vidObject.getString("title"),
			    	    									 vidObject.getString("duration"), vidObject.getString("hd_url"), vidObject.getString("sd_url"), vidObject.getString("caption_url"), vidObject.getString("category"));
			    	    						 }
			        						 }
			        						 //Check whether has documents
			        						 if(articleObject.getString("hasDocs").equals("true"))
			        						 {
			        							//loop through and insert
			        							 JSONArray docArray = articleObject.getJSONArray("documents"); 
			    	    						 for(int j = 0; j < docArray.length(); j++)
			    	    						 {     
			    	    							 JSONObject docObject = docArray.getJSONObject(j); 
			    	    							 MainAppDelegate.getDataSource().addDocument(articleObject.getString("storyid"), docObject.getString("title"), docObject.getString("url"));
			    	    						 }
			        						 }
			        						 //Check whether has related stories
			        						 if(articleObject.getString("hasRelated").equals("true"))
			        						 {
			        							//loop through and insert
			        							 JSONArray relatedArray = articleObject.getJSONArray("related"); 
			        							 //loop through related stories   
			    	    						 for(int j = 0; j < relatedArray.length(); j++)
			    	    						 {     
			    	    							 JSONObject relatedObject = relatedArray.getJSONObject(j); 
			    	    							 MainAppDelegate.getDataSource().addRelatedStory(articleObject.getString("storyid"), relatedObject.getString("url"), relatedObject.getString("title"));
			    	    						 }
			        						 }
			        						 //Check whether has links
			        						 if(articleObject.getString("hasLinks").equals("true"))
			        						 {
			        							 //loop through and insert
			        							 JSONArray linkArray = articleObject.getJSONArray("links"); 
			    	    						 for(int j = 0; j < linkArray.length(); j++)
			    	    						 {     
			    	    							 JSONObject linkObject = linkArray.getJSONObject(j); 
			    	    							 MainAppDelegate.getDataSource().addLinks(articleObject.getString("storyid"), linkObject.getString("title"), linkObject.getString("url"));
			    	    						 }
			        						 }
			        						//Check whether has featureImages
			        						 if(articleObject.getString("hasFeatureImages").equals("true"))
			        						 {
			        							//loop through and insert
			        							 JSONArray featureArray = articleObject.getJSONArray("featureImages"); 
			    	    						 for(int j = 0; j < featureArray.length(); j++)
			    	    						 {     
			    	    							 JSONObject featureObject = featureArray.getJSONObject(j); 
			    	    							 MainAppDelegate.getDataSource().addFeatureImage(articleObject.getString("storyid"), featureObject.getString("src"), featureObject.getString("title"), featureObject.getString("caption"), featureObject.getString("shortCaption"), featureObject.getString("credit"));
			    	    						 }
			        						 }
					  				 }	
					          // This shadows the task's sharedPrefs field. Both refer to the
					          // default preferences, so the edits land in the same file.
					          SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ScreenSlideActivity.this);
					           SharedPreferences.Editor editor = sharedPrefs.edit();
					           editor.putString("news_updated_path", newsUrl.replace("%2F", "/"));
					           editor.putLong("news_updated_timestamp", System.currentTimeMillis());
					           // the cached recipes lost their slideshow and video rows above
					           editor.putLong("recipes_updated_timestamp", 0);
					           
					           // home_news_image is replaced only when the saved home path equals
					           // newsUrl and the first article produced a thumbString.
					           if(sharedPrefs.getString("home_news_path", "/home/headlines").equals(newsUrl)){
					        	   if(!thumbString.equals("")){
					        		   editor.putString("home_news_image", thumbString);
					        	   }
					           }
					           
					           
					           editor.apply();
			        		
			        		
					        return true;
		            }
		            }catch (JSONException e) 
		            {
		                e.printStackTrace();
		            }
				}
			}
        // Reached when paused, with no data source, with a null response, or after a
        // JSONException.
        return false;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// Runs on the main thread. It reloads from the cache by storyID whether or not the
	    	// download succeeded, and an empty result leads setupPager to show its toast.
	    	values = MainAppDelegate.getDataSource().getNewsById(storyID);
			setupPager();
	    }
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    // Send a screen view.
	    MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	    
	    // Quantcast measurement is skipped when the device manufacturer or the installing store is
	    // Amazon. onStop applies the same test, so a stop is only sent after a start.
	    if(!isAmazonDevice && !fromAmazonStore){
		    String[] labels = { "Stations." + getString(R.string.call_letters) }; 
			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
	    }
	    
	}

	@Override
	public void onStop() {
	    super.onStop();

	    if(!isAmazonDevice && !fromAmazonStore){
	    	QuantcastClient.activityStop();
	    }
	    
	}
}
