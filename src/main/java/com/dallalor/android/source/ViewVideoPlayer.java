/*
 * Plays one video in an embedded JW Player view with a preroll ad and reports viewing progress to
 * analytics. onCreate reads the video URLs, captions, category, upload id and live flag from the
 * launching intent, builds a VAST ad tag and one playlist item, and loads it. The listeners it
 * registers drive onFullscreen, which hides or shows the toolbar, and onTime, which sends each
 * progress event at most once. When the manufacturer or installer matches the fixed values checked
 * in onCreate, nothing is loaded: the video is handed to a web player page through ActionHandler
 * and the activity finishes.
 */
package com.dallalor.android.source;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.Ad;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ViewVideoPlayer extends BaseActivity implements VideoPlayerEvents.OnFullscreenListener, VideoPlayerEvents.OnTimeListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnCompleteListener {

	JWPlayerView mPlayerView;
	/**
	 * Each flag lets its progress event fire at most once per activity instance; none is reset.
	 */
	private boolean trackedStart = false;
	private boolean trackedQuarter = false;
	private boolean trackedHalf = false;
	private boolean trackedThird = false;
	private boolean trackedComplete = false;

	/**
	 * Label of every progress event and part of the ad tag; the on-demand branch starts it as an
	 * empty string, while in the live and web-player branches it stays null when the "upload_id"
	 * extra is absent.
	 */
	private String uploadID;
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated into the drawer layout of BaseActivity, so its toolbar stays the one on screen.
		getLayoutInflater().inflate(R.layout.view_video_player, frameLayout);

		mPlayerView = (JWPlayerView) findViewById(R.id.playerView);
		mPlayerView.setKeepScreenOn(true);
		
		isAmazonDevice = Build.MANUFACTURER.equalsIgnoreCase("amazon");
		
		String installerName = getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		fromAmazonStore = installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia");
		
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");

		this.container = extras.getString("container");
		String trackerString = extras.getString("trackerString", "");
		boolean isLivestream = false;
		// Only the exact string "true" marks a live stream; a missing extra or any other value,
		// such as "TRUE", means on demand.
		if (extras.containsKey("is_livestream")) {
			if (extras.getString("is_livestream").equals("true")) {
				isLivestream = true;
			}
		}

		//Unless on an Amazon device or installed from the Amazon store, play the video inline
		if (!isAmazonDevice && !fromAmazonStore) {

			// Listeners are registered only in this branch, so progress tracking and toolbar
			// hiding happen only for inline playback.
			mPlayerView.addOnFullscreenListener(this);
			mPlayerView.addOnTimeListener(this);
			mPlayerView.addOnPlayListener(this);
			mPlayerView.addOnCompleteListener(this);

			if (!isLivestream) {
				String vidUrlHD = "";
				String vidUrlSD = "";
				String captionURL = "";
				String vidCategory = "";
				this.uploadID = "";

				if (extras.containsKey("video_url_hd")) {
					vidUrlHD = extras.getString("video_url_hd");
				}
				if (extras.containsKey("video_url_sd")) {
					vidUrlSD = extras.getString("video_url_sd");
				}
				if (extras.containsKey("caption_url")) {
					if (extras.getString("caption_url") != null)
						captionURL = extras.getString("caption_url");
				}
				if (extras.containsKey("upload_id")) {
					this.uploadID = extras.getString("upload_id");
				}
				if (extras.containsKey("category")) {
					vidCategory = extras.getString("category");
				}
				String adCallLetters = getString(R.string.call_letters);

				// Screen name is the passed tracker path, or the container when none was passed,
				// then a slash and the title; e.g. "news/video" and "Clip" give "news/video/Clip".
				if (!trackerString.equals(""))
				{
					trackerString = trackerString+"/"+title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				}
				else {
					trackerString = container+"/"+title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				}
				
				Log.e("HERE", trackerString);

				// build the preroll ad tag
				String vastTag = "";

				Random r = new Random();
				// nextInt(888888) yields 0 to 888887, so the correlator always has six digits: 0
				// gives 111111 and 888887 gives 999998. A new value is drawn on every onCreate.
				int correlator = r.nextInt(888888) + 111111;

				// Three tag forms share one base: a HD URL containing the fixed host substring
				// adds the vast_id resource and the upload id as video id; otherwise a non-empty
				// category is sent as a custom parameter; otherwise the base tag is used alone.
				if (vidUrlHD.contains("gray.vod.anv.bz")) {
					vastTag = "http://pubads.g.doubleclick.net/gampad/ads?" + "sz=640x480&iu=/301721715/"+adCallLetters+"&"	+ "ciu_szs&impl=s" + "&gdfp_req=1&ad_rule=0&" + "vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1"+ "&correlator=" + correlator+ "&cmsid=" + getString(R.string.vast_id)+"&vid=ANV_GRTV_" + uploadID;
				} else {
					if (!vidCategory.equals("")) {
						// The category is URL-encoded, so "Local News" becomes "Local%20News".
						String categoryString = VideoPlayerFragment.escapeCategory(vidCategory);
						vastTag = "http://pubads.g.doubleclick.net/gampad/ads?"	+ "sz=640x480&iu=/301721715/"+adCallLetters+"&" + "ciu_szs&impl=s" + "&gdfp_req=1&ad_rule=0&"+ "vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1"+ "&correlator=" + correlator	+ "&cust_params=Category%3D" + categoryString;
					} else {
						vastTag = "http://pubads.g.doubleclick.net/gampad/ads?"	+ "sz=640x480&iu=/301721715/" + adCallLetters + "&"+ "ciu_szs&impl=s" + "&gdfp_req=1&ad_rule=0&"+ "vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1"+ "&correlator=" + correlator;
					}
				}

				// One VAST ad in a break at offset "pre" gives a single preroll before the
				// content.
				Ad ad = new Ad(AdSource.VAST, vastTag);
				AdBreak adBreak = new AdBreak("pre", ad);

				LinkedList<AdBreak> schedule = new LinkedList<AdBreak>();
				schedule.add(adBreak);

				//List of mediasources
				List<MediaSource> mediaSources = new ArrayList<MediaSource>();
				
				// The HD URL is always the first source, even when empty; the SD URL is added only
				// when non-empty and different, so one URL is never listed twice.
				MediaSource ms = new MediaSource(vidUrlHD); 
				mediaSources.add(ms);
				if (!vidUrlSD.equals("")) {
					if (!vidUrlHD.equals(vidUrlSD)) {
						ms = new MediaSource(vidUrlSD);
						mediaSources.add(ms);
					}
				}

				// No caption track unless a URL was given; a null caption extra was skipped above,
				// so captionURL stays empty.
				List<Caption> captionTracks = new ArrayList<Caption>();
				if (!captionURL.equals("")) {
					Caption caption = new Caption(captionURL);
					captionTracks.add(caption);				
				}		

				PlaylistItem pi = new PlaylistItem();
				pi.setSources(mediaSources);
				pi.setAdSchedule(schedule);
				pi.setCaptions(captionTracks);

				mPlayerView.load(pi);
			}
			else {
				// Live branch: same tracking-name rule and ad-tag forms, but a single source, no
				// caption track and an ad unit name with "_Live" appended.
				String vidUrlHD = "";
				String vidCategory = "";

				if (extras.containsKey("video_url_hd")) {
					vidUrlHD = extras.getString("video_url_hd");
				}
				if (extras.containsKey("upload_id")) {
					this.uploadID = extras.getString("upload_id");
				}
				if (extras.containsKey("category")) {
					vidCategory = extras.getString("category");
				}

				if (!trackerString.equals(""))
				{
					trackerString = trackerString+"/"+title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				}
				else {
					trackerString = container+"/"+title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				}
				
				//List of mediasources
				List<MediaSource> mediaSources = new ArrayList<MediaSource>();
				
				MediaSource ms = new MediaSource(vidUrlHD); 
				mediaSources.add(ms);

				String adCallLetters = getString(R.string.call_letters);
				adCallLetters = adCallLetters + "_Live";

				Random r = new Random();
				int correlator = r.nextInt(888888) + 111111;

				// build the preroll ad tag
				String vastTag = "";
				if (vidUrlHD.contains("gray.vod.anv.bz")) {
					vastTag = "http://pubads.g.doubleclick.net/gampad/ads?" + "sz=640x480&iu=/301721715/"+adCallLetters+"&"	+ "ciu_szs&impl=s" + "&gdfp_req=1&ad_rule=0&" + "vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1"+ "&correlator=" + correlator+ "&cmsid=" + getString(R.string.vast_id)+"&vid=ANV_GRTV_" + uploadID;
				} else {
					if (!vidCategory.equals("")) {
						String categoryString = VideoPlayerFragment.escapeCategory(vidCategory);
						vastTag = "http://pubads.g.doubleclick.net/gampad/ads?"	+ "sz=640x480&iu=/301721715/"+adCallLetters+"&" + "ciu_szs&impl=s" + "&gdfp_req=1&ad_rule=0&"+ "vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1"+ "&correlator=" + correlator	+ "&cust_params=Category%3D" + categoryString;
					} else {
						vastTag = "http://pubads.g.doubleclick.net/gampad/ads?"	+ "sz=640x480&iu=/301721715/" + adCallLetters + "&"+ "ciu_szs&impl=s" + "&gdfp_req=1&ad_rule=0&"+ "vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1"+ "&correlator=" + correlator;
					}
				}

				Ad ad = new Ad(AdSource.VAST, vastTag);
				AdBreak adBreak = new AdBreak("pre", ad);

				LinkedList<AdBreak> schedule = new LinkedList<AdBreak>();
				schedule.add(adBreak);

				PlaylistItem pi = new PlaylistItem();
				pi.setSources(mediaSources);
				pi.setAdSchedule(schedule);

				mPlayerView.load(pi);
			}
		}
		//On an Amazon device or Amazon store install, launch the web player
		else {
			if (extras.containsKey("upload_id")) {
				uploadID = extras.getString("upload_id");
			}
			ActionHandler aHandler = new ActionHandler(this);
			Intent intent = aHandler.getSingleIntent("action_get_url", extras.getString("title", "Unknown Video"), uploadID, "true", container, extras.getString("adzone", "homepage"), extras.getString("trackerString", ""));
			// E.g. upload id "42" gives "/templates/App_Video_Player?video=42&auto=y"; being put
			// after getSingleIntent builds the intent, it replaces any "url" extra that method
			// set.
			String path = "/templates/App_Video_Player?video="+this.uploadID+"&auto=y";

			intent.putExtra("url", path);
			intent.putExtra("isExternalVideo", "true");
			startActivity(intent);
			// finish() keeps the empty player screen from showing again when the web player is
			// left.
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		// Landscape enters fullscreen and any other orientation leaves it; on inline playback the
		// player's fullscreen event then toggles the toolbar through onFullscreen.
		mPlayerView.setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, true);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// The player view exists in every branch because the layout is inflated before the device
		// check, so forwarding resume, pause and destroy to it needs no branch test.
		mPlayerView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mPlayerView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPlayerView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Back in fullscreen only leaves fullscreen and does not close the activity; isHandled
		// stays false here, so the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && mPlayerView.getFullscreen()) {
			mPlayerView.setFullscreen(false, true);
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so this screen adds no options items.
		return true;
	}

	/** The menu item has been pressed. **/
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/** Fired when the user goes into fullscreen **/
	public void onFullscreen(boolean fullscreen) {
		if (fullscreen) {
			toolbar.setVisibility(View.GONE);
		} else {
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPlay(PlayerState oldState) {
	}

	@Override
	public void onTime(long position, long duration) {
		// A duration above -1 is taken as known; a position of zero or less counts as the start.
		if (duration > -1)
		{
			if (position > 0)
			{
				// Fraction played picks the milestone: under 0.05 start, 0.25 to 0.5 quarter, 0.5
				// to 0.75 half, 0.75 to 0.99 three quarters, 0.99 and up complete. E.g. 45000 of
				// 60000 gives 0.75 and sends the 75 event. Nothing is sent from 0.05 to 0.25, and
				// a band never sampled, as when seeking past it, is never reported.
				float percent = (float) position / duration;
				if (percent < 0.05 && !this.trackedStart)
				{
					this.trackedStart = true;
					Tracker t = MainAppDelegate.getGaTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("video_progress").setAction("video_start").setLabel(this.uploadID).setValue(0).build());
				}
				else if (percent >= 0.25 && percent < 0.5 && !this.trackedQuarter)
				{
					this.trackedQuarter = true;
					Tracker t = MainAppDelegate.getGaTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("video_progress").setAction("video_progress_25").setLabel(this.uploadID).setValue(25).build());
				}
				else if (percent >= 0.5 && percent < 0.75 && !this.trackedHalf)
				{
					this.trackedHalf = true;
					Tracker t = MainAppDelegate.getGaTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("video_progress").setAction("video_progress_50").setLabel(this.uploadID).setValue(50).build());
				}
				else if (percent >= 0.75&& percent < 0.99 && !this.trackedThird)
				{
					this.trackedThird = true;
					Tracker t = MainAppDelegate.getGaTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("video_progress").setAction("video_progress_75").setLabel(this.uploadID).setValue(75).build());
				}
				else if (percent >= 0.99 && !this.trackedComplete)
				{
					this.trackedComplete = true;
					Tracker t = MainAppDelegate.getGaTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("video_progress").setAction("video_complete").setLabel(this.uploadID).setValue(100).build());
				}
			}
			else {
				// Even with no positive position yet, a known duration sends the start event once.
				if (!this.trackedStart)
				{
					this.trackedStart = true;
					Tracker t = MainAppDelegate.getGaTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("video_progress").setAction("video_start").setLabel(this.uploadID).setValue(0).build());
				}
			}
		}
	}

	@Override
	public void onComplete() {
	}
	
	@Override
	public void onStart() {
	    super.onStart();

	    Tracker t = MainAppDelegate.getGaTracker();
	    t.send(new HitBuilders.ScreenViewBuilder().build());
	    

		// Quantcast starts only when neither device check matched, the same condition that chose
		// inline playback in onCreate.
		if (!this.isAmazonDevice && !this.fromAmazonStore) {
			String[] labels = {"Stations."+getString(R.string.call_letters)};
			QuantcastClient.activityStart(this, getString(R.string.quantcast_api_key), null, labels);
		}
	}

}
