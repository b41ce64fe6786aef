package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.quantcast.measurement.service.QuantcastClient;
import com.lanvalor.sdk.YMException;
import com.lanvalor.sdk.YMPlacementListener;
import com.lanvalor.sdk.YMPlacementView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewVideoPlaylistJW extends BaseActivity {
	private PublisherAdView adView;
	
	RelativeLayout adview;
	RecyclerView list;
	RelativeLayout mainContainer;
	LinearLayout subContainer;
	private SwipeRefreshLayout swipeRefreshLayout;
	String wnszNum;
	String playlistURL = "";
	String title = "";
	String action = "";
	String headlinesPath = "";
	String container = "";
	boolean isAmazonDevice = false; 
	boolean fromAmazonStore = false;

	LazyVideoAdapter adapter = null;
	RecyclerItemClickListener itemClickListener;
	List<VideoItem> videoItemArray = new ArrayList<VideoItem>();
	int columns = 1;
	
	private String trackerString = "";
	/** LANVALOR PLACEMENT SHOWN INSIDE THE LIST **/
	YMPlacementView icView = null;
	/** LANVALOR PLACEMENT SHOWN AS THE LIST FOOTER **/
	YMPlacementView footerView = null; 

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getLayoutInflater().inflate(R.layout.listview_news, frameLayout);

		
		
		mainContainer = (RelativeLayout) findViewById(R.id.main_container);
		subContainer = (LinearLayout) findViewById(R.id.sub_container);
		
		
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon"); //Determines if we're on a Kindle/Amazon Fire Device
		
		String installerName = getApplicationContext().getPackageManager()
				.getInstallerPackageName(getApplicationContext().getPackageName()); 
		// getInstallerPackageName returns null for apps not installed through a store, hence the
		// null check.
		fromAmazonStore = installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia"); //Determines if we got the app from the Amazon App Store

		
		
		Bundle extras = getIntent().getExtras();
		title = extras.getString("title");
		action = extras.getString("action");
		wnszNum = extras.getString("adzone");
		headlinesPath = extras.getString("path");
		container = extras.getString("container");
		setContainer(container);
		
		
		//GET THE TRACKING STRING FROM THE INTENT EXTRA
		trackerString = extras.getString("trackerString", "");
		playlistURL = extras.getString("playlist");
		
		//IF TRACKING STRING IS SENT THEN USE THAT AS HEADER AND APPEND TITLE
		//otherwise build our own string with the format of container/title
		if(!trackerString.equals(""))
			{trackerString = trackerString+"/"+title;
				//SET THISREQUEST SCREEN NAME FOR GOOGLE ANALYTICS
			 	MainAppDelegate.getGaTracker().setScreenName(trackerString);
			}
			else
			{	
				trackerString = container+"/"+title;
				//SET THISREQUEST SCREEN NAME FOR GOOGLE ANALYTICS
			 	MainAppDelegate.getGaTracker().setScreenName(trackerString);
				
			}
		
		Log.e("HERE", trackerString);
		
		adview = (RelativeLayout) findViewById(R.id.adview);
		
		AdViewHelper adhelper = new AdViewHelper();	
		
		adView = adhelper.setupAdView(adview, wnszNum, this, this, false);		

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		list = (RecyclerView) this.findViewById(R.id.recycler_view);
		
		// This is only used until showList swaps in the GridLayoutManager.
		list.setLayoutManager(new LinearLayoutManager(this));
        list.setHasFixedSize(true);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshContentFromSwipe();
			}
		});
		int orientation = getResources().getConfiguration().orientation;
		columns = 1;
		int padding = 10;
		if (getString(R.string.device_type).equals("tablet")) {
			columns = 2;
			// Tablets and landscape both get two columns. Side padding is an eighth of the screen
			// width, using integer division. Example: width 1200 gives 300, then 150 on each side.
			float cardsWidth = outMetrics.widthPixels / 4;
			padding = (int) cardsWidth / 2;
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columns = 2;
			float cardsWidth = outMetrics.widthPixels / 4;
			padding = (int) cardsWidth / 2;
		}
		list.setPadding(padding, 10, padding, 10);
		DownloadVideosTask mVideoTask = new DownloadVideosTask();
		mVideoTask.execute(playlistURL);
	}

	public void showVideoOnClick(int currentPosition) {
		
		// currentPosition counts the placeholder rows, because they live in videoItemArray too.
		VideoItem video = videoItemArray.get(currentPosition);

		Intent intent = new Intent(ViewVideoPlaylistJW.this, ViewVideoPlayer.class);
		intent.putExtra("container", container);
		// The title carries the upload id, for example "Storm(video_42)".
		intent.putExtra("title", video.title + "(video_" + video.upload_id + ")");
		intent.putExtra("adzone", wnszNum);
		intent.putExtra("video_url_hd", video.video_url_hd);
		intent.putExtra("video_url_sd", video.video_url_sd);
		intent.putExtra("caption_url", video.caption_url);
		intent.putExtra("upload_id", video.upload_id);
		intent.putExtra("trackerString", trackerString);
		intent.putExtra("category", video.category);

		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putInt("refresh", 0);
		super.onSaveInstanceState(savedInstanceState);
	}

	public class VideoItem {
		public String title;
		public String duration;
		public String thumbnail;
		public String video_url_hd;
		public String video_url_sd;
		public String category;
		public String caption_url;
		public String upload_id;
	}

	/**
	 * Adds the ad placeholders, attaches the adapter and grid, and hides the loading view.
	 */
	private void showList() {

		//YIELD MO
		if (videoItemArray.size() > 4)
		{
			VideoItem ymItem = new VideoItem();
			ymItem.title = "LanvaLor";
			// This placeholder is inserted at index 4, so it becomes the fifth row. It is only
			// added when more than four videos are listed. The adapter gets icView for it, and the
			// span lookup finds it by this title.
			videoItemArray.add(4,  ymItem);
			
			icView =  new YMPlacementView.Builder(this)
            .placementId(getString(R.string.yield_mo_id))
            .listener(new YMPlacementListener() {
				
				@Override
				public void adLeavesApp() {
				}
				
				@Override
				public void adDisplayed() {
					// Rebinds the rows once the in-list ad is ready, so its row can show it.
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void adDisplayFailed(YMException e) {
					Log.e("HERE", "AD DISPLAY FAILED: " + e.getLocalizedMessage());

				}
			})
           .build();
		}
		
		//YIELD MO FOOTER
		VideoItem ymFooterItem = new VideoItem();
		ymFooterItem.title = "LanvaLorFooter";
		// The footer placeholder is always appended last, even when no videos were loaded.
		videoItemArray.add(ymFooterItem);
		
		footerView =  new YMPlacementView.Builder(this)
        .placementId(getString(R.string.yield_mo_footer_id))
        .listener(new YMPlacementListener() {
			
			@Override
			public void adLeavesApp() {
				
			}
			
			@Override
			public void adDisplayed() {
				
			}
			
			@Override
			public void adDisplayFailed(YMException e) {
				
			}
		}).build();

		adapter = new LazyVideoAdapter(this, videoItemArray, this, icView, footerView);
		list.setAdapter(adapter);
		
		// The listener of an earlier showList is replaced, not added to; the ad rows open nothing.
		list.removeOnItemTouchListener(itemClickListener);
		list.addOnItemTouchListener(itemClickListener = new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				if (!videoItemArray.get(position).title.startsWith("LanvaLor")) showVideoOnClick(position);
			}
		}));
		
		//NEED TO SET THIS IN ORDER TO CONTROL SPAN SIZE
		GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
		
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
			@Override
			public int getSpanSize(int position) {
				//IGNORE THE COLUMN COUNT IF ONE COLUMN
				
				int spanSize=1;
				
				// With one column every row spans 1, so the list is never read here.
				if(columns==1) spanSize=1;
				else
				{
					
					// Span is decided by title alone, and position indexes videoItemArray
					// including both placeholders. The placeholders fill both columns.
					VideoItem videoItem = videoItemArray.get(position);
					
					//SETS column span size TO 2 if we have LanvaLor item
					if(videoItem.title.equals("LanvaLor")) spanSize=2;
					else if(videoItem.title.equals("LanvaLorFooter")) spanSize=2;
				}
					
				 return spanSize;
			}
	    });
		
		list.setLayoutManager(layoutManager);
		
		findViewById(R.id.loadingView).setVisibility(View.GONE);
		subContainer.setVisibility(View.VISIBLE);
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Fills a list from the playlist JSON on a background thread, then makes it videoItemArray and
	 * builds the list on the UI thread.
	 */
	public class DownloadVideosTask extends AsyncTask<String, Void, Boolean> {

		// Each download fills its own list, which replaces the shown one in onPostExecute, so a
		// refresh does not append to the list on screen.
		List<VideoItem> items = new ArrayList<VideoItem>();

		@Override
		protected Boolean doInBackground(String... params) {

			String request = params[0];
			final JSONParser jParser = new JSONParser();
			try {
				final JSONObject jObject = jParser.parseJSONGet(request);
				// A null response returns false. onPostExecute calls showList whatever the result,
				// so the loading view is hidden either way.
				if (jObject != null) {

					final JSONArray videoArray = jObject.getJSONArray("videos");

					for (int i = 0; i < videoArray.length(); i++) {
						VideoItem video = new VideoItem();
						final JSONObject videoObject = videoArray.getJSONObject(i);

						// Only videos in state "Ingested" or "Done" are kept. Others are skipped
						// without adding an item.
						if (videoObject.getString("video_state").equals("Ingested") || videoObject.getString("video_state").equals("Done")) {

							// get caption urls
							JSONArray captionArray = videoObject.getJSONArray("captions");
							for (int captionPos = 0; captionPos < captionArray.length(); captionPos++) {
								JSONObject captionObject = captionArray.getJSONObject(captionPos);
								// If several VTT captions exist, the last one wins. caption_url
								// stays null when there is none.
								if (captionObject.getString("format").equals("VTT"))
									video.caption_url = captionObject.getString("url");
							}

							video.title = videoObject.getString("title");
							video.duration = videoObject.getString("duration");

							JSONArray sourceArray = videoObject.getJSONArray("transcode_jobs");

							// highest mp4 bitrate so far, used to pick the hd url
							int hd_bitrate = 0;
							// bitrate of the first mp4 source; only sources at or below it replace the sd url
							int first_bitrate = 0;

							// The first mp4 source fills both urls and sets both bitrates. A later
							// mp4 above hd_bitrate replaces the hd url and raises hd_bitrate; one at
							// or below the first bitrate replaces the sd url. Example: kbps 800,
							// 1500, 400 gives hd = 1500 and sd = 400. With 800, 1500, 1200, hd
							// ends as 1500 and sd stays 800.
							for (int j = 0; j < sourceArray.length(); j++) {
								JSONObject sourceObject = sourceArray.getJSONObject(j);
								if (sourceObject.getString("format").contains("mp4")) {
									// A first source with kbps "0" leaves hd_bitrate at 0, so the
									// next mp4 source resets both urls.
									if (hd_bitrate == 0) {
										hd_bitrate = Integer.parseInt(sourceObject.getString("kbps"));
										first_bitrate = hd_bitrate;
										video.video_url_hd = sourceObject.getString("embed_url");
										video.video_url_sd = sourceObject.getString("embed_url");
									} else if (Integer.parseInt(sourceObject.getString("kbps")) > hd_bitrate) {
										hd_bitrate = Integer.parseInt(sourceObject.getString("kbps"));
										video.video_url_hd = sourceObject.getString("embed_url");
									} else if (Integer.parseInt(sourceObject.getString("kbps")) <= first_bitrate) {
										video.video_url_sd = sourceObject.getString("embed_url");
									}
								}
							}

							video.thumbnail = videoObject.getString("thumbnail_url");
							video.upload_id = videoObject.getString("upload_id");

							video.category = videoObject.getString("program");

							items.add(video);
						}
					}
					// Returns true even when no video passed the state filter.
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			videoItemArray = items;
			showList();
		}
	}

	private void refreshContentFromSwipe() {
		DownloadVideosTask mVideoTask = new DownloadVideosTask();
		mVideoTask.execute(playlistURL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.basic, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_settings:
				Intent settingsIntent = new Intent(ViewVideoPlaylistJW.this, SettingsActivity.class);
				startActivityForResult(settingsIntent, 1);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The ad is paused before super.onPause and resumed after super.onResume.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		adView.removeAllViews();
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	    
	    MainAppDelegate.getGaTracker().send(new HitBuilders.ScreenViewBuilder().build());
	    
	    // Quantcast is skipped on Amazon devices and Amazon Store installs. onStop checks the same
	    // flags, so start and stop stay paired.
	    if (!isAmazonDevice && !fromAmazonStore)
	    {
		String[] labels = {"Stations."+getString(R.string.call_letters)};
		QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
	    }
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
		if(!isAmazonDevice && !fromAmazonStore)
			QuantcastClient.activityStop();
	}
	
	
}
