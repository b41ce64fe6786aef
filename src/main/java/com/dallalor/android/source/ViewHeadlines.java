/*
 * Shows a list of news stories for one path or one search query, keeps them in the app's data
 * source, and opens the slide viewer when a story is tapped. onCreate reads its settings from the
 * launching intent. If the cache was stored for the same path less than ten minutes ago, it draws
 * the cached list at once; otherwise it starts a DownloadNewsTask. The task fetches JSON in the
 * background, replaces every cached table and records the path and time in shared preferences. It
 * then calls showList, or defers the call through pendingShow while the activity is paused.
 * showList adds ad placeholder rows, builds the grid and click handling, and hands the rows to
 * LazyStoryAdapter.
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
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class ViewHeadlines extends BaseActivity {

	RecyclerView list;
	/**
	 * Null until showList first runs, and replaced by a new adapter on each later call; the
	 * in-list ad's display callback calls notifyDataSetChanged on it.
	 */
	LazyStoryAdapter adapter = null;
	/**
	 * Kept in a field so the next showList can remove this listener before adding its own.
	 */
	RecyclerItemClickListener itemClickListener;
	SharedPreferences sharedPrefs;

	/**
	 * wnszNum holds the "adzone" extra; it goes to the ad helper and is passed on to the story
	 * viewer.
	 */
	String title, action, wnszNum, container;
	RelativeLayout adview, mainContainer;
	LinearLayout subContainer;
	private PublisherAdView adView;

	/**
	 * onCreate overwrites this with the "path" extra, and a submitted search overwrites it with
	 * the query, so it holds either a feed path or search keywords.
	 */
	String headlinesPath = "/home/headlines";

	/**
	 * True from onPause until onResume; the download task checks it before fetching and again when
	 * deciding whether to draw or defer.
	 */
	boolean paused = false;
	/**
	 * Set when a download finishes while paused, so that onResume draws the list it could not
	 * show.
	 */
	boolean pendingShow = false;
	/**
	 * Marks that onPause ran, so onResume checks the cache age only after a return from the
	 * background, not on the first resume after onCreate.
	 */
	boolean sentToBg = false;
	/**
	 * Chooses the search endpoint in the download task and leaves out both ad placeholder rows in
	 * showList.
	 */
	boolean isSearch = false;

	/**
	 * Both flags are set once in onCreate, and onStart and onStop skip the Quantcast calls when
	 * either one is true.
	 */
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;

    /**
     * Screen name for analytics; it is also forwarded to the story viewer.
     */
    private String trackerString = "";	

	/**
	 * Either 1 or 2; the span lookup in showList uses it to widen the ad rows.
	 */
	int columns = 1;	

    /**
     * Both placement views are created in showList only when the list is not a search; otherwise
     * they stay null when passed to the adapter.
     */
    YMPlacementView icView = null;
    YMPlacementView footerView = null;
	
	private SwipeRefreshLayout swipeRefreshLayout;	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Add to menu framelayout
		getLayoutInflater().inflate(R.layout.listview_news, frameLayout);
		
		sentToBg = false;

		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		subContainer = (LinearLayout) findViewById(R.id.sub_container);
		
		// Compares the device manufacturer, ignoring case.
		isAmazonDevice = (Build.MANUFACTURER.equalsIgnoreCase("amazon") ? true : false);
        String installerName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
        // The installer package name can be null, for example for a sideloaded install, so it is
        // checked before the comparison.
        fromAmazonStore = (installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia") ? true : false);
		
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, including a "search" string; if that string is missing,
		// the equals call below throws a NullPointerException.
		title = extras.getString("title");
		action = extras.getString("action");
		wnszNum = extras.getString("adzone");
		headlinesPath = extras.getString("path");
        container = extras.getString("container");
        setContainer(container);
        trackerString = extras.getString("trackerString", "");
        
		if(extras.getString("search").equals("true")) {
			isSearch = true;
		}
		
		// Builds the screen name. An incoming tracker "News" with title "Local" gives
		// "News/Local"; with no tracker, container "Home" and the same title give "Home/Local".
		if(!trackerString.equals("")) {
			trackerString += "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		} else {
			trackerString = container + "/" + title;
			MainAppDelegate.getGaTracker().setScreenName(trackerString);
		}
		
		Log.e("HERE", trackerString);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		adview = (RelativeLayout) findViewById(R.id.adview);
		AdViewHelper adhelper = new AdViewHelper();
		// onPause, onResume and onDestroy all use this ad view, so it must be set up here before
		// any of them run.
		adView = adhelper.setupAdView(adview, wnszNum, this, this, false);		

		// The screen width read here sets the side padding of the list below.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		list = (RecyclerView) findViewById(R.id.recycler_view);
		
        // This linear manager only lasts until the first showList, which replaces it with a grid.
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);		
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
            public void onRefresh() {
				refreshContentFromSwipe();
			}
	    });		
		
        // A phone in portrait gets one column and 10px side padding. A tablet, or any landscape
        // screen, gets two columns and an eighth of the width as padding: a 1200px width gives
        // 1200/4 = 300, then 150px on each side. The division by 4 is integer division.
        int orientation = getResources().getConfiguration().orientation;
        columns = 1;
        int padding = 10;
        
        if (getString(R.string.device_type).equals("tablet")) {
        	columns = 2;
                float cardsWidth = outMetrics.widthPixels / 4;
                padding = (int) cardsWidth / 2;
        }                
        
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columns = 2;
                	float cardsWidth = outMetrics.widthPixels / 4;
                	padding = (int) cardsWidth / 2;			
		}

                list.setPadding(padding, 10, padding, 10);

		// This uses the same freshness rule as doesApplicationNeedRefreshed: the same path and
		// less than 600000 ms (ten minutes) apart. If no path was ever saved, the timestamp
		// defaults to 0, which is always stale, so a fresh install still downloads.
		String lastUpdatedPath = sharedPrefs.getString("news_updated_path", "/home/headlines");
		if(lastUpdatedPath.equals(headlinesPath)) {
			long lastUpdatedTS = sharedPrefs.getLong("news_updated_timestamp", 0);
			if(Math.abs(lastUpdatedTS - System.currentTimeMillis()) < 600000) {
				showList();
			} else {
				DownloadNewsTask mNewsTask = new DownloadNewsTask();
				mNewsTask.execute(headlinesPath);
			}
		} else { //not updated, so need to refresh
			DownloadNewsTask mNewsTask = new DownloadNewsTask();
			mNewsTask.execute(headlinesPath);
		}

	}

	/**
	 * Receives a story's placement value, not a row index. Placement 1 gives startPage 0,
	 * placement 5 gives 4.
	 */
	public void showStoryOnClick(int position) {		
		Intent intent = new Intent(ViewHeadlines.this, ScreenSlideActivity.class);
		intent.putExtra("startPage", (position-1));
		intent.putExtra("container", container);
		intent.putExtra("title", title);
		intent.putExtra("adzone", wnszNum);
		intent.putExtra("trackerString", trackerString);
		startActivity(intent);
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("refresh", 0);
		super.onSaveInstanceState(savedInstanceState);
	}

	private void showList() {
	// Placeholder rows are added to this list in memory only, so the list returned must be
	// modifiable; the cached tables are not changed.
	final List<NewsArticle> storyList = MainAppDelegate.getDataSource().getAllNews();
            
    // The in-list placeholder goes in only when there are more than four stories. With 10 stories,
    // rows 0-3 are stories, row 4 is the placeholder, and the stories continue at rows 5-10.
    if(!isSearch && storyList.size() > 4) {
            NewsArticle lanvaLor = new NewsArticle();
            lanvaLor.setTitle("LanvaLor");
            storyList.add(4, lanvaLor);

            // Creates the in-list ad view whose displayed callback redraws the whole adapter, so
            // that the placeholder row can show the ad once it arrives.
            icView = new YMPlacementView.Builder(this)
					         .placementId(getString(R.string.yield_mo_id))
						 .listener(new YMPlacementListener() {
					             @Override
					             public void adDisplayed() {
							 adapter.notifyDataSetChanged();
					             }

					             @Override
					             public void adDisplayFailed(YMException e) {
					                 Log.e("HERE", "AD DISPLAY FAILED: " + e.getLocalizedMessage());
					             }

                				@Override
                				public void adLeavesApp() {
                				     // Get notified as the user leaves the app while
                				     // interacting with an ad.
                				}
             				})
					         .build();

    }
        
    // Unlike the in-list ad, the footer placeholder is added to every list that is not a search,
    // even an empty one. The 10-story example then has 12 rows.
    if(!isSearch) {
            NewsArticle lanvaLorFooter = new NewsArticle();
            lanvaLorFooter.setTitle("LanvaLorFooter");
            storyList.add(lanvaLorFooter);

            // The footer ad view's listener ignores all three events.
            footerView = new YMPlacementView.Builder(this)
					              .placementId(getString(R.string.yield_mo_footer_id))
						      .listener(new YMPlacementListener() {
					                    @Override
					                    public void adDisplayed() {
					    
					                    }

					                @Override
					                public void adDisplayFailed(YMException e) {
					    
					                }

                				@Override
                				public void adLeavesApp() {
                				     // Get notified as the user leaves the app while
                				     // interacting with an ad.
                				}
             				})
					         .build();

	}
	
		   // Rows after the in-list ad sit one position later than their stories, so the click
		   // opens the story by its placement value, not by its row position. The ad rows (placement
		   // 0) open nothing, and the listener of an earlier showList is replaced, not added to.
		   list.removeOnItemTouchListener(itemClickListener);
		   list.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override public void onItemClick(View view, int position) {
                                NewsArticle story = (NewsArticle) storyList.get(position);
                        	if (story.getPlacement() > 0) showStoryOnClick(story.getPlacement());
                        }
                   	}));
                // The ad placeholders are recognised only by their titles. Any row whose title is
                // exactly "LanvaLor" or "LanvaLorFooter" spans the full width when there are two
                // columns.
                GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {        
                	@Override
                	public int getSpanSize(int position) {
                    	int spanSize = 1;
                    
                    	// With one column every row already spans the full width, so the story
                    	// list is only consulted in the two-column case.
                    	if(columns != 1) {
                        	NewsArticle story = (NewsArticle) storyList.get(position);
                        	if(story.getTitle().equals("LanvaLor") || story.getTitle().equals("LanvaLorFooter")){
                            		spanSize = 2;
                        	}
                    	}
            			return spanSize;
                	}
            	});
            	
            	// Each call builds a new grid manager, replacing the linear one from onCreate or
            	// the grid from an earlier showList.
            	list.setLayoutManager(layoutManager);

		// The adapter receives the same list instance that the click listener and span lookup
		// index into, so all three see the same row positions.
		adapter = new LazyStoryAdapter(this, storyList, this, icView, footerView);
		list.setAdapter(adapter);

            // Undoes what refreshContent or onResume showed while loading, and stops the swipe
            // spinner.
            findViewById(R.id.loadingView).setVisibility(View.GONE);
			subContainer.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setRefreshing(false);
			
	}

	/**
	 * onPostExecute ignores the Boolean result. A failed or skipped fetch still redraws from
	 * whatever the data source currently holds.
	 */
	public class DownloadNewsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected Boolean doInBackground(String... params) {
			String path = params[0];

			JSONParser jParser = new JSONParser();
			// The server domain comes from preferences, with an empty string if none is saved.
			String domain = sharedPrefs.getString("domain", "");

			JSONObject jObject = null;

			// While paused, or with no data source, nothing is fetched and the task returns false;
			// onPostExecute still runs.
			if((!paused) && (MainAppDelegate.getDataSource() != null)) {
                try {

                    String dlPath = "";
                    try {
                        // For example, "/home/headlines" becomes "%2Fhome%2Fheadlines", and a
                        // search "city+council" becomes "city%2Bcouncil". If encoding fails,
                        // dlPath stays empty.
                        dlPath = URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    if(isSearch) {
                        jObject = jParser.parseJSON("https://"+domain+"/templates/json_headlines_search?searchKeywords="+dlPath);
                    } else {
                        jObject = jParser.parseJSON("https://"+domain+"/templates/json_headlines_list?placement="+dlPath);
                    }

                    // A null response, or one without the article list, leaves the cached tables
                    // untouched. Otherwise every cached table is cleared first, so articles,
                    // slides, videos, documents, related stories, links and feature images all
                    // come from this one fetch.
                    if (jObject != null) {
                        JSONObject newsObj = jObject.getJSONObject("news");
                        JSONArray newsArray = newsObj.getJSONArray("article");
                        MainAppDelegate.getDataSource().deleteAllNewsArticles();
                        MainAppDelegate.getDataSource().deleteSlideShows();
                        MainAppDelegate.getDataSource().deleteVideos();
                        MainAppDelegate.getDataSource().deleteDocuments();
                        MainAppDelegate.getDataSource().deleteRelatedStories();
                        MainAppDelegate.getDataSource().deleteLinks();
                        MainAppDelegate.getDataSource().deleteFeatureImages();

                        String thumbString = "";

                        for (int i = 0; i < newsArray.length(); i++) {
                            JSONObject articleObject = newsArray.getJSONObject(i);

                            // Every key is read with getString. An article without one of these
                            // keys throws a JSONException here, after the tables were cleared and
                            // the earlier articles stored, and the task returns false. Articles
                            // are stored with the encoded path.
                            MainAppDelegate.getDataSource().createNewsArticle(articleObject.getString("storyid"),
                                    articleObject.getString("title"),
                                    articleObject.getString("article"),
                                    articleObject.getString("link"),
                                    articleObject.getString("summary"),
                                    articleObject.getString("date"),
                                    articleObject.getString("placement"),
                                    articleObject.getString("author"),
                                    articleObject.getString("thumbnail"),
                                    articleObject.getString("image"),
                                    articleObject.getString("gaddress"),
                                    dlPath,
                                    articleObject.getString("hasSlideShow"),
                                    articleObject.getString("hasVideos"),
                                    articleObject.getString("isBreaking"),
                                    articleObject.getString("imageshortcaption"),
                                    articleObject.getString("hasDocs"),
                                    articleObject.getString("hasRelated"),
                                    articleObject.getString("hasLinks"),
                                    articleObject.getString("showComments"),
                                    articleObject.getString("hasFeatureImages"),
                                    articleObject.getString("sideBar"),
                                    articleObject.getString("embeddedHTML"),
                                    articleObject.getString("isNativeAd"));


                            // Only the first article sets the home image value, for example its
                            // isBreaking flag "false", a "|", then its thumbnail.
                            if (i == 0) {
                                thumbString = articleObject.getString("isBreaking") + "|" + articleObject.getString("thumbnail");
                            }

                            // Each child array is read only when its flag is exactly the string
                            // "true". The child rows are keyed by the parent story id.
                            if (articleObject.getString("hasSlideShow").equals("true")) {
                                JSONArray slideArray = articleObject.getJSONArray("slideshow");

                                for (int j = 0; j < slideArray.length(); j++) {
                                    JSONObject slideObject = slideArray.getJSONObject(j);

                                    MainAppDelegate.getDataSource().addSlideImage(articleObject.getString("storyid"),
                                            slideObject.getString("url"),
                                            slideObject.getString("caption"));
                                }
                            }

                            if (articleObject.getString("hasVideos").equals("true")) {
                                JSONArray vidArray = articleObject.getJSONArray("video");

                                for (int j = 0; j < vidArray.length(); j++) {
                                    JSONObject vidObject = vidArray.getJSONObject(j);

                                    MainAppDelegate.getDataSource().addVideo(articleObject.getString("storyid"),
                                            vidObject.getString("id"),
                                            vidObject.getString("title"),
                                            vidObject.getString("duration"),
                                            vidObject.getString("hd_url"),
                                            vidObject.getString("sd_url"),
                                            vidObject.getString("caption_url"),
                                            vidObject.getString("category"));
                                }
                            }

                            if (articleObject.getString("hasDocs").equals("true")) {
                                JSONArray docArray = articleObject.getJSONArray("documents");

                                for (int j = 0; j < docArray.length(); j++) {
                                    JSONObject docObject = docArray.getJSONObject(j);

                                    MainAppDelegate.getDataSource().addDocument(articleObject.getString("storyid"),
                                            docObject.getString("title"),
                                            docObject.getString("url"));
                                }
                            }//end documents

                            if (articleObject.getString("hasRelated").equals("true")) {
                                JSONArray relatedArray = articleObject.getJSONArray("related");

                                for (int j = 0; j < relatedArray.length(); j++) {
                                    JSONObject relatedObject = relatedArray.getJSONObject(j);

                                    MainAppDelegate.getDataSource().addRelatedStory(articleObject.getString("storyid"),
                                            relatedObject.getString("url"),
                                            relatedObject.getString("title"));
                                }
                            }//end related

                            if (articleObject.getString("hasLinks").equals("true")) {
                                JSONArray linkArray = articleObject.getJSONArray("links");

                                for (int j = 0; j < linkArray.length(); j++) {
                                    JSONObject linkObject = linkArray.getJSONObject(j);

                                    MainAppDelegate.getDataSource().addLinks(articleObject.getString("storyid"),
                                            linkObject.getString("title"),
                                            linkObject.getString("url"));
                                }
                            }//end links

                            if (articleObject.getString("hasFeatureImages").equals("true")) {
                                JSONArray featureArray = articleObject.getJSONArray("featureImages");

                                for (int j = 0; j < featureArray.length(); j++) {
                                    JSONObject featureObject = featureArray.getJSONObject(j);

                                    MainAppDelegate.getDataSource().addFeatureImage(articleObject.getString("storyid"),
                                            featureObject.getString("src"),
                                            featureObject.getString("title"),
                                            featureObject.getString("caption"),
                                            featureObject.getString("shortCaption"),
                                            featureObject.getString("credit"));
                                }
                            }//end features
                        }

                        //remember which headlines were loaded and when
                        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ViewHeadlines.this);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        // The raw path is stored, not the encoded one, because onCreate and
                        // doesApplicationNeedRefreshed compare it with headlinesPath.
                        editor.putString("news_updated_path", path);
                        editor.putLong("news_updated_timestamp", System.currentTimeMillis());
                        // The slideshow and video rows of the cached recipes were cleared above,
                        // so the recipes are downloaded again before they are shown.
                        editor.putLong("recipes_updated_timestamp", 0);

                        // The home image is updated only when this fetch is for the saved home
                        // path and at least one article set thumbString.
                        if (sharedPrefs.getString("home_news_path", "/home/headlines").equals(path) && !thumbString.equals("")) {
                            editor.putString("home_news_image", thumbString);
                        }

                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background.
                        editor.apply();

                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

				return false;
		}


		@Override
		protected void onPostExecute(Boolean success) {
			// Deferred while paused. onResume redraws, and fetches again if the cache has gone stale meanwhile.
			if(!paused) {
				showList();
			} else {
				pendingShow = true;
			}
		}
	}

	/**
	 * Unlike refreshContent, this keeps the list visible; the swipe spinner keeps running until
	 * showList stops it.
	 */
	private void refreshContentFromSwipe() {
		DownloadNewsTask mNewsTask = new DownloadNewsTask();
		mNewsTask.execute(headlinesPath);
	}

	/**
	 * Hides the list behind the loading view; showList restores both when the download finishes.
	 */
	private void refreshContent() {
		findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
		subContainer.setVisibility(View.GONE);
		DownloadNewsTask mNewsTask = new DownloadNewsTask();
		mNewsTask.execute(headlinesPath);
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final SearchView searchView = (SearchView) searchItem.getActionView();

		// Submitting a query turns spaces into plus signs, so "city council" becomes
		// "city+council". The query then replaces headlinesPath and isSearch stays true, so later
		// refreshes and resumes re-run the search and leave out the ad rows. Returning false
		// leaves the rest of the handling to the SearchView.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				String s = query.trim().replace(" ", "+");
				headlinesPath = s;
				isSearch = true;
				refreshContent();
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
		boolean handled = false;

		int itemId = item.getItemId();
		// Refresh shows the loading view and downloads again; settings is started for a result
		// with request code 1.
		if (itemId == R.id.menu_refresh) {
			refreshContent();
			handled = true;
		}
		else if (itemId == R.id.menu_settings) {
			//launch settings activity
			Intent i = new Intent(ViewHeadlines.this, SettingsActivity.class);
			startActivityForResult(i, 1);
			handled = true;
		}
		else {
			handled = super.onOptionsItemSelected(item);
		}	

		return handled;
	}

	/**
	 * Examples: the same path stored five minutes ago gives false, the same path eleven minutes
	 * ago gives true, and a different stored path gives true whatever its age.
	 */
	public boolean doesApplicationNeedRefreshed() {
		String lastUpdatedPath = sharedPrefs.getString("news_updated_path", "/home/headlines");
		if(lastUpdatedPath.equals(headlinesPath)) {
			long lastUpdatedTS = sharedPrefs.getLong("news_updated_timestamp", 0);
			if(Math.abs(lastUpdatedTS - System.currentTimeMillis()) < 600000) {
				return false;
			} else { 
				return true;
			}
		} else { //not updated, so need to refresh
			return true;
		}
	}

	@Override
	protected void onPause() {
		// The ad is paused before the flags are set, so a download that finishes during this call
		// defers its drawing.
		adView.pause();
		paused = true;
		sentToBg = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();

		paused = false;

		// Draws a deferred result first; the staleness check below can then start another download
		// on top of it.
		if(pendingShow) {
			pendingShow = false;
			showList();
		}
		
		if(sentToBg) {
			sentToBg = false;
			if(doesApplicationNeedRefreshed()) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// Resets the stored path to "/" and the timestamps to 0, so every freshness check
				// sees a stale cache until the new download writes its own path and time. The
				// weather timestamp is cleared as well.
				editor.putLong("wx_updated_timestamp", 0);
				editor.putString("news_updated_path", "/");
				editor.putLong("news_updated_timestamp", 0);
				editor.apply();

				findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
				subContainer.setVisibility(View.GONE);
				DownloadNewsTask mNewsTask = new DownloadNewsTask();
				mNewsTask.execute(headlinesPath);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The ad view's children are removed before it is destroyed, and both happen before the
		// superclass tears down the activity.
		adView.removeAllViews();
	    adView.destroy();        
		super.onDestroy();        
	}	

	@Override
	public void onStart() {
		super.onStart();
		// Sends a screen view hit each time the activity starts, under the screen name set in
		// onCreate.
		MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
		// Pairs with activityStop in onStop under the same condition; both flags are fixed in
		// onCreate, so every start has a matching stop.
		if(!isAmazonDevice && !fromAmazonStore) {
			String[] labels = new String[]{"Stations." + getString(R.string.call_letters)};
			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(!isAmazonDevice && !fromAmazonStore) {
			QuantcastClient.activityStop();
		}		
	}	
}
