/*
 * Picks the active trackers from the player settings and passes each playback event on to them.
 * The owner builds the manager with a VideoInfo and stores the video JSON through
 * setContentVideoInfo, then calls init. Once init has run, each public event method calls the same
 * method on every tracker. Trackers read video_info back through their manager reference when
 * startContentVideo arrives. So the JSON has to be set before that call, or the duration and type
 * stay at 0.
 */
package com.jalvilix.android.track;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.VideoInfo;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.Serializable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Forwards each player event to every active tracker in array order. Until init() runs the
 * tracker array is empty, so events that arrive before the video JSON do nothing.
 */
public class JalvilixTrackManager implements Serializable {
	private static final long serialVersionUID = 5149269099208167146L;
	private static final String TAG = "JalvilixTrackManager";
	private TrackerBase[] trackers = new TrackerBase[0];
	/**
	 * Transient, so after deserialization this is null. TrackerBase.startContentVideo then fails
	 * to read it, catches the exception and keeps a duration of 0.
	 */
	public transient JSONObject video_info=null;
	private VideoInfo mVideoInfo;
	public JalvilixTrackManager(VideoInfo vinfo) {
		mVideoInfo=vinfo;
	}
	/**
	 * Must come before startContentVideo, because that is when each tracker parses "duration" and
	 * "video_type" out of this object.
	 */
	public void setContentVideoInfo(JSONObject vinfo){
		video_info=vinfo;
	}
	/**
	 * A non-null UIM server URL adds UIMTracker and a non-null analytics track ID adds
	 * JalvilixTracker. With both set, the UIM tracker sits first and sees each event first.
	 * Calling init again builds new tracker instances and drops whatever the old ones had queued.
	 */
	public void init(){
		Vector<TrackerBase> active_trackers = new Vector<TrackerBase>();
		if (Global.playerSetting.getTrackUimServerUrl() != null) {
			JalvilixDebuger.d(TAG, "Add UIM track");
			active_trackers.add(new UIMTracker(mVideoInfo));
		}
		if (Global.playerSetting.getTrackAnalyticsTrackId() != null) {
			JalvilixDebuger.d(TAG, "Add analytics track");
			active_trackers.add(new JalvilixTracker(mVideoInfo));
		}
		trackers = new TrackerBase[active_trackers.size()];
        for(int i = 0; i < active_trackers.size(); i++) {
        	trackers[i] = active_trackers.get(i);
        	
        	// The manager reference has to be in place before startContentVideo. Without it,
        	// reading m_manager.video_info throws, the exception is caught, and the duration stays
        	// 0.
        	trackers[i].setupManager(this);
        	trackers[i].init();
        }
        JalvilixDebuger.d(TAG, "The Track number is:" + active_trackers.size());
	}
	/**
	 * TrackerBase ignores this value; JalvilixTracker takes the duration from the video JSON
	 * instead.
	 */
	public void setContentVideoLenth(int duration){
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].setContentVideoLenth(duration);
		}
	}
	/**
	 * Called repeatedly with the content position in milliseconds. In JalvilixTracker this drives
	 * segment tracking and the periodic sends.
	 */
	public void newContentPosition(int newp){
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].newContentPosition(newp);		
		}
	}	
	public void adVideoStart(int adsLenth,int currentAdIndex){
		JalvilixDebuger.d(TAG, "manager get ad duration");
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].adVideoStart(adsLenth,currentAdIndex);		
		}
	}	
	public void newADPosition(int newpos){		
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].newADPosition(newpos);
		}
	}
	public void seekTo(int msec){		
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].seekTo(msec);
		}
	}
	public void clickPause(){		
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].clickPause();
		}
	}
	public void clickResume(){		
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].clickResume();
		}
	}
	public void fullScreen(){		
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].fullScreen();
		}
	}
	public void normalScreen(){		
		for(int i = 0; i < trackers.length; i++) {
			trackers[i].normalScreen();
		}
	}
   public void startContentVideo(String url,String kbps,String title) {
	   for(int i = 0; i < trackers.length; i++) {
			trackers[i].startContentVideo(url, kbps, title);
	   }
   }
   /**
    * JalvilixTracker responds by queuing a disconnect packet and sending its queue right away.
    */
   public void finishContentVideo(){
	   for(int i = 0; i < trackers.length; i++) {
			trackers[i].finishContentVideo();
	   }
   }
   public void stopContentVideo(){
	   for(int i = 0; i < trackers.length; i++) {
			trackers[i].stopContentVideo();
	   }
   }
   public void setUserID(String uid){
	   for(int i = 0; i < trackers.length; i++) {
		   trackers[i].setUserID(uid);
	   }
   }
   public void setContentVideoID(String id){
	   for(int i = 0; i < trackers.length; i++) {
		   trackers[i].setContentVideoID(id);
	   }
   }
   
   public void adVideoFinish(){
	   for(int i = 0; i < trackers.length; i++) {
		   trackers[i].adVideoFinish();
	   }
   }
   
   public void adVideoPlaying(int adPos){
	   for(int i = 0; i < trackers.length; i++) {
		   trackers[i].adVideoPlaying(adPos);
	   }
   }
   /**
    * JalvilixTracker queues the message, or the exception's text when the message is null.
    */
   public void onError(Exception paramException, String paramString) {
	   for(int i = 0; i < trackers.length; i++) {
		   trackers[i].onError(paramException, paramString);
	   }
   }
}
