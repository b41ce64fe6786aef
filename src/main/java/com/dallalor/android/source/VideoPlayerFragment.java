/*
 * Plays one video in a fragment, taking title, URLs, category, upload id and tracking names from a
 * Bundle. create stores the context and extras in static fields, and onCreateView reads them to
 * inflate an auto-start or no-auto-start layout, set the analytics screen name, build a VAST
 * pre-roll ad link and load a playlist item into the player view. When the manufacturer or
 * installer checks match, the player is not loaded and an intent for a web video page is started
 * instead. While the player runs, onTime sends progress events at start, 25, 50, 75 and 99
 * percent, each at most once per instance, and the lifecycle methods forward resume, pause and
 * destroy to the player view.
 */
package com.dallalor.android.source;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.Ad;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class VideoPlayerFragment extends Fragment implements VideoPlayerEvents.OnFullscreenListener,
		VideoPlayerEvents.OnTimeListener, VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnCompleteListener {
	
	JWPlayerView mPlayerView;
	public static Context context;
	public static Bundle extras;
	
	/**
	 * Once set these stay set for the fragment's life, so each progress event is sent at most once
	 * per instance.
	 */
	private boolean trackedStart = false;
	private boolean trackedQuarter = false;
	private boolean trackedHalf = false;
	private boolean trackedThird = false;
	private boolean trackedComplete = false;
	/**
	 * Either flag sends onCreateView down the external web player route instead of the built-in
	 * player.
	 */
	boolean isAmazonDevice = false;
	boolean fromAmazonStore = false;
	/**
	 * Label on every progress event; the on-demand branch resets it to an empty string before
	 * reading upload_id, while the live branch never assigns it.
	 */
	private String uploadID;
	
	/**
	 * Context and extras live in static fields, so every instance reads the values from the most
	 * recent create() call. The extras are also kept as fragment arguments for recreation.
	 */
	public static Fragment create(Context _context, Bundle _extras) {
		Fragment fragment = new VideoPlayerFragment();
		context = _context;	
		extras = _extras;
		fragment.setArguments(_extras);
		return fragment;
	}
	
	/**
	 * Form encoding turns spaces into "+", so those are swapped for %20: "A&B News" gives
	 * "A%26B%20News". The fallback only replaces spaces, giving "A&B%20News".
	 */
	static String escapeCategory(String category) {
		try {
			return URLEncoder.encode(category, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return category.replace(" ", "%20");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
		
	/**
	 * Chooses the layout and the playback route from the extras; apart from title and container,
	 * each key is read with a default or after a containsKey check.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ViewGroup rootView;
		
		boolean shouldAutoStart = true;
		
		// Falls back to the fragment arguments when the static fields were never set in this
		// process.
		if(extras == null) {
			extras = getArguments();
		}
		if(context == null) {
			context = getActivity();
		}
		
		// Only the exact string "false" turns auto-start off; a missing key or any other value
		// keeps it on.
		if(extras.containsKey("shouldAutoStart") && extras.getString("shouldAutoStart").equals("false")) {
			shouldAutoStart = false;
		}
		
		if(shouldAutoStart) {
			rootView = (ViewGroup) inflater.inflate(R.layout.view_video_player, container, false);
		} else {
			rootView = (ViewGroup) inflater.inflate(R.layout.view_video_player_noautostart, container, false);
		}
		
		mPlayerView = (JWPlayerView)rootView.findViewById(R.id.playerView);
		// Keeps the screen awake while this view is shown.
		mPlayerView.setKeepScreenOn(true);
		
		isAmazonDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");

		String installerName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// A null installer name counts as not matched.
		fromAmazonStore = (installerName != null && installerName.equalsIgnoreCase("com.amazon.venezia"));
		
		String title = extras.getString("title"); 
		String video_url_hd; 
		String video_url_sd;
		String caption_url;
		String containerString = extras.getString("container");
		String trackerString = extras.getString("trackerString","");
		
		String isLivestream = "";
		if(extras.containsKey("is_livestream")) {
			isLivestream = extras.getString("is_livestream");
		}
		
		// Listeners are added only on this route, so progress tracking in onTime never runs for
		// the external player.
		if(!(isAmazonDevice || fromAmazonStore)) { 
		
			mPlayerView.addOnFullscreenListener(this);
			mPlayerView.addOnTimeListener(this);
			mPlayerView.addOnPlayListener(this);
			mPlayerView.addOnCompleteListener(this);
		
			// Any is_livestream value other than "true" takes the on-demand branch with SD
			// fallback, captions and thumbnail.
			if(!isLivestream.equals("true")) {
			
				video_url_hd = "";
				video_url_sd = "";
				caption_url = "";
				String category = "";
				String thumbnail = "";
				
				uploadID = "";
				
				if(extras.containsKey("video_url_hd")) {
					video_url_hd = extras.getString("video_url_hd");
				}
				
				if(extras.containsKey("video_url_sd")) {
					video_url_sd = extras.getString("video_url_sd");
				}
				
				if(extras.containsKey("caption_url")) {
					// A key that is present but null is treated as no caption.
					if(extras.getString("caption_url") != null) {
						caption_url = extras.getString("caption_url");
					}
				}
				
				if(extras.containsKey("upload_id")) {
					uploadID = extras.getString("upload_id");
				}
				
				if(extras.containsKey("category")) {
					category = extras.getString("category");
				}
				
				if(extras.containsKey("video_thumb")) {
					thumbnail = extras.getString("video_thumb");
				}
				
				String adCallLetters = getString(R.string.call_letters);
				
				// The screen name is the tracker string or, without one, the container, then "/"
				// and the title, e.g. "news/Storm" from container "news" and title "Storm".
				if (!trackerString.equals("")) {
					trackerString = trackerString + "/" + title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				} else {
					trackerString = containerString + "/" + title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				}
				
				Random r = new Random();
				
				// nextInt gives 0 to 888887, so the ad correlator ranges from 111111 to 999998.
				int value = r.nextInt(888888) + 111111;
			
				String link;
					
				// Videos hosted on Jalvilix request a different type of ad
				if(!video_url_hd.contains("gray.vod.anv.bz")) {
					if(!category.equals("")) {
						// The category is URL-encoded, e.g. "Local News" becomes "Local%20News".
						String category_escaped = escapeCategory(category);
						
						link = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/" + adCallLetters + "&ciu_szs&impl=s&gdfp_req=1&ad_rule=0&vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1&correlator="  + value + "&cust_params=Category%3D" + category_escaped;
					} else {
						link = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/" + adCallLetters + "&ciu_szs&impl=s&gdfp_req=1&ad_rule=0&vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1&correlator="  + value;
					}
				} else {
					// For this host the link also carries the content source id from resources and
					// the upload id as the video id.
					link = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/" + adCallLetters + "&ciu_szs&impl=s&gdfp_req=1&ad_rule=0&vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1&correlator="  + value + "&cmsid=" + getString(R.string.vast_id) + "&vid=ANV_GRTV_" + uploadID;
				}
				
				Ad mAd = new Ad(AdSource.VAST, link);
				// A single pre-roll break is scheduled before the content.
				AdBreak mBreak = new AdBreak("pre", mAd);
			
				LinkedList<AdBreak> mSchedule = new LinkedList<AdBreak>();
				mSchedule.add(mBreak);
				
				// One media source for each video format/quality ranked by priority
				List<MediaSource> mediaSources = new ArrayList<MediaSource>();
				
				// The HD URL is always the first source, even when empty; the SD URL is added
				// second only when non-empty and different.
				mediaSources.add(new MediaSource(video_url_hd));
				
				if(!video_url_sd.equals("") && !(video_url_hd.equals(video_url_sd))) {
					mediaSources.add(new MediaSource(video_url_sd));
				}
			
				List<Caption> captionTracks = new ArrayList<Caption>();
				
				if(!caption_url.equals("")) {
					Caption caption = new Caption(caption_url);
					captionTracks.add(caption);
				}
			
				PlaylistItem pi = new PlaylistItem();
				pi.setSources(mediaSources);
				pi.setAdSchedule(mSchedule);
				pi.setCaptions(captionTracks);
				
				if(!thumbnail.equals("")) {
					pi.setImage(thumbnail);
				}
				
				mPlayerView.load(pi);
				
			} else {
			
				// Live branch: one HD source, no captions or thumbnail, and the ad unit name gets
				// a "_Live" suffix.
				video_url_hd = "";
				String category = "";
				
				if(extras.containsKey("video_url_hd")) {
					video_url_hd = extras.getString("video_url_hd");
				}
				
				if(extras.containsKey("category")) {
					category = extras.getString("category");
				}
							
				if (!trackerString.equals("")) {
					trackerString = trackerString + "/" + title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				} else {
					trackerString = containerString + "/" + title;
					MainAppDelegate.getGaTracker().setScreenName(trackerString);
				}
				
				List<MediaSource> mediaSources = new ArrayList<MediaSource>();
				mediaSources.add(new MediaSource(video_url_hd));
				
				String adCallLetters = getString(R.string.call_letters);
				// e.g. call letters "ABC" become "ABC_Live" in the ad unit path.
				adCallLetters = adCallLetters + "_Live";
				
				Random r = new Random();
				
				int value = r.nextInt(888888) + 111111;
			
				String link;
					
				// Videos hosted on Jalvilix request a different type of ad
				if(!video_url_hd.contains("gray.vod.anv.bz")) {
					if(!category.equals("")) {
						String category_escaped = escapeCategory(category);
						
						link = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/" + adCallLetters + "&ciu_szs&impl=s&gdfp_req=1&ad_rule=0&vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1&correlator="  + value + "&cust_params=Category%3D" + category_escaped;
					} else {
						link = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/" + adCallLetters + "&ciu_szs&impl=s&gdfp_req=1&ad_rule=0&vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1&correlator="  + value;
					}
				} else {
					link = "http://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/301721715/" + adCallLetters + "&ciu_szs&impl=s&gdfp_req=1&ad_rule=0&vpos=preroll&env=vp&output=xml_vast2&unviewed_position_start=1&correlator="  + value + "&cmsid=" + getString(R.string.vast_id) + "&vid=ANV_GRTV_" + uploadID;
				}
							
				Ad mAd = new Ad(AdSource.VAST, link);
				AdBreak mBreak = new AdBreak("pre", mAd);
			
				LinkedList<AdBreak> mSchedule = new LinkedList<AdBreak>();
				mSchedule.add(mBreak);
				
				PlaylistItem pi = new PlaylistItem();
				pi.setSources(mediaSources);
				pi.setAdSchedule(mSchedule);
				
				mPlayerView.load(pi);
				
			}
	
		} else { 		
			// External route: opens a web player page for the upload id through an ActionHandler
			// intent, with the title defaulting to "Unknown Video" and the ad zone to "homepage".
			if(extras.containsKey("upload_id")) {
				uploadID = extras.getString("upload_id");
			}
			
			String trackerURL = "";
			trackerURL = extras.getString("trackerString","");
			
			// Create an Action Handler and pass in the context
			ActionHandler aHandler = new ActionHandler(context);
		
			// Pass all of the headlines influencing data to the action handler
			Intent intent = aHandler.getSingleIntent("action_get_url", 
					extras.getString("title","Unknown Video"),
					uploadID, "true", containerString,
					extras.getString("adzone", "homepage"),
					trackerURL);
			
			// Prepare the URL
			String url = "/templates/App_Video_Player?video=" + uploadID + "&auto=y";
						
			// The flag is passed as the string "true", like the other flags in these extras.
			intent.putExtra("url", url);
			intent.putExtra("isExternalVideo", "true");
			startActivity(intent);
		}
				
		// The inflated layout is returned on every route, including after the external activity is
		// started.
		return rootView;
	}
	
	@Override
	public void onFullscreen(boolean fullscreen) {
	}

	@Override
	public void onPlay(PlayerState oldState) {
	}

	@Override
	public void onTime(long position, long duration) {
		// Nothing is sent when duration is negative, e.g. -1.
		if(duration > -1) {			
			// At position 0 only the start event can be sent.
			if(position > 0) {			
				// e.g. position 30000 with duration 120000 gives 0.25, which sends
				// video_progress_25 if it was not sent already.
				float percentPlayed = (float)position / (float)duration;
							
				// Each milestone is sent only while the fraction lies in its band, so a jump from
				// below 0.25 to 0.60 skips the 25 percent event, and fractions from 0.05 up to
				// 0.25 send nothing.
				if(percentPlayed < .05 && trackedStart == false) {	
					trackedStart = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_start")
							.setLabel(uploadID)
							.setValue(0)
							.build());
				} else if(percentPlayed >= .25 && percentPlayed < .50 && trackedQuarter == false) {
					trackedQuarter = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_progress_25")
							.setLabel(uploadID)
							.setValue(25)
							.build());
				} else if(percentPlayed >= .50 && percentPlayed < .75 && trackedHalf == false) {
					trackedHalf = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_progress_50")
							.setLabel(uploadID)
							.setValue(50)
							.build());
				} else if(percentPlayed >= .75 && percentPlayed < .99 && trackedThird == false) {
					trackedThird = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_progress_75")
							.setLabel(uploadID)
							.setValue(75)
							.build());
				} else if(percentPlayed >= .99 && trackedComplete == false) {
					trackedComplete = true;
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_complete")
							.setLabel(uploadID)
							.setValue(100)
							.build());
				}
			} else {
				if(trackedStart == false) {
					trackedStart = true;
					
					MainAppDelegate.getGaTracker().send(new HitBuilders.EventBuilder()
							.setCategory("video_progress")
							.setAction("video_start")
							.setLabel(uploadID)
							.setValue(0)
							.build());
				}
			}
		}
	}

	@Override
	public void onComplete() {
	}
	
	@Override
	public void onResume() {
		// The player view is resumed, paused and destroyed before the fragment's own lifecycle
		// calls.
		mPlayerView.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		mPlayerView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mPlayerView.onDestroy();
		super.onDestroy();
	}
	
}
