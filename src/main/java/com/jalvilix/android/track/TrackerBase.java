/*
 * Holds the identity state and HTTP helpers shared by trackers, with empty event hooks that
 * subclasses override. init fills in the session ID and device fields. startContentVideo reads the
 * duration and video type from the manager's JSON, so setupManager must come first. httpGet and
 * httpPost encode a Properties map and hand it to SimpleHttp with this object as the result
 * callback.
 */
package com.jalvilix.android.track;

import android.os.Build;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.VideoInfo;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.SimpleHttp;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;

public class TrackerBase implements SimpleHttp.HttpOnelineResult, Serializable{
	private static final long serialVersionUID = -6102422472821100211L;
	private static final String TAG = "TrackerBase";
	/**
	 * While this is null, httpPost and httpGet return without sending.
	 */
	protected String m_track_url=null;
	protected String m_user_id;
	protected String m_play_id;
	protected String m_session_id;
	protected String m_device_model;
	protected String m_device_name;
	protected String m_content_video_id;
	
	protected String mContentVideoUrl = "";
    protected String mContentVideoKbps = "0";
    protected String mContentVideoTitle;
    protected int content_video_duration;
    protected int content_video_type;
    protected VideoInfo mVideoInfo;
    protected JalvilixTrackManager m_manager;
	public TrackerBase(VideoInfo vinfo) {
		mVideoInfo=vinfo;
		// A new random ID for each instance; init does not replace it.
		m_play_id = UUID.randomUUID().toString();
        JalvilixDebuger.d(TAG,"create player id:" + m_play_id);
	}
	public void init(){
		// Uses the session ID from the settings, or a fresh random UUID each time init runs when
		// that is null or empty.
		m_session_id=Global.playerSetting.getTrackSessionId();
		if(m_session_id==null || m_session_id.length()==0){
			m_session_id=UUID.randomUUID().toString();
		}
		// The model falls back from PRODUCT to MANUFACTURER to "unknow".
		if(Build.PRODUCT!=null){
			m_device_model=Build.PRODUCT;
		}else if(Build.MANUFACTURER!=null){
			m_device_model=Build.MANUFACTURER;
		}else{
			m_device_model="unknow";
		}
		m_device_name=Build.MODEL;
		if(m_device_name==null){
			m_device_name="unknow";
		}

	}
	public void setUserID(String s){
		m_user_id=s;
	}
	public void setupManager(JalvilixTrackManager m){
		m_manager=m;
	}
	/**
	 * Builds key=value pairs joined by "&", with both parts URL-encoded. Pair order follows
	 * Properties' hash table, not insertion order. A null value becomes empty, and null parameters
	 * give "".
	 */
	protected  String encodeParameters(Properties parameters) {
		StringBuffer re=new StringBuffer();
		if(parameters!=null){
			Iterator<Object> keyiter=parameters.keySet().iterator();
			while(keyiter.hasNext()){
				if(re.length()!=0){
					re.append("&");
				}
				String key=keyiter.next().toString();
				String value=(String) parameters.getProperty(key);			
				if(value==null){
					value="";
				}
				re.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value));
			}
			JalvilixDebuger.d(TAG, "urlstring:"+re.toString());
		}
		return re.toString();
	}
	protected void httpPost(String url,Properties parameters,String CallID){
		if(url==null){
			return;
		}
		JalvilixDebuger.d(TAG, "track url:"+url);
		// The boolean passed to SimpleHttp is the only difference between httpPost (true) and
		// httpGet (false).
		SimpleHttp sh=new SimpleHttp(true,CallID,this);
		sh.execute(url,encodeParameters(parameters));
	}
	protected void httpGet(String url,Properties parameters,String CallID){
		if(url==null){
			return;
		}
		SimpleHttp sh=new SimpleHttp(false,CallID,this);
		sh.execute(url,encodeParameters(parameters));
	}
	/**
	 * The result callback from SimpleHttp; it only logs the status and the body.
	 */
	public void httpCallingResult(String id, int hscode, String result) {
		JalvilixDebuger.d(TAG, "Http Request id:"+id+" status code:"+hscode);
		JalvilixDebuger.d(TAG, "Http Request id:"+id+"return content:"+result);		
	}
	public void setContentVideoLenth(int duration){
	}
	public void newContentPosition(int newp){
    }
	public void adVideoStart(int adsLenth,int currentAdIndex){
	}
	public void newADPosition(int newpos){
		
	}
	public void seekTo(int msec){
		
	}
	public void clickPause(){
		
	}
	public void normalScreen(){
		
	}
	public void fullScreen(){
		
	}
	public void clickResume() {
		
	}
	public void startContentVideo(String url,String kbps,String title) {
		mContentVideoUrl = url;
	    mContentVideoKbps = kbps;
	    mContentVideoTitle = title;
	    // Both values are reset to 0 first. A missing manager, JSON or key, or a non-numeric
	    // value, then leaves 0, which JalvilixTracker treats as an unknown duration in seconds.
	    content_video_duration=0;
	    content_video_type=0;
	    try{
	    	// getString throws on a missing key and parseInt throws on a non-number; the catch
	    	// below handles both.
	    	content_video_duration=Integer.parseInt(m_manager.video_info.getString("duration"));
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    try{
	    	content_video_type=Integer.parseInt(m_manager.video_info.getString("video_type"));
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    JalvilixDebuger.d(TAG, "times== content_video_duration"+content_video_duration);
	}
	public void finishContentVideo(){
	}
	public void stopContentVideo(){ 
	}
	public void setContentVideoID(String vid){
		m_content_video_id=vid;
	}
	public void adVideoFinish(){
		
	}
	public void adVideoPlaying(int playheadTime) {
		
	}
	public void onError(Exception paramException, String paramString) {
		
	}
	
}
