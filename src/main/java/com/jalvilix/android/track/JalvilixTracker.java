/*
 * Queues playback events as action/data packets and sends them to an analytics endpoint, together
 * with a summary of the stretches of video actually watched. The main driver is
 * newContentPosition: it records the position, extends or closes the current segment, and sends
 * when 20 s have passed since the last send or playback passes 98%. Each send clears the packet
 * queue, but segments accumulate for the life of the tracker, so every send reports all segments
 * so far. Fields inside a packet are joined with ":", packets are framed with "#$#" and "!$!", and
 * the whole query is base64-encoded into one parameter.
 */
package com.jalvilix.android.track;

import android.util.Base64;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.VideoInfo;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class JalvilixTracker extends TrackerBase  {
	private static final long serialVersionUID = -7304988494988993638L;
	private static final String TAG = "JalvilixTracker";
	/**
	 * One queued event, holding the action code and its data string with colons already escaped.
	 */
	class Pak implements Serializable{
		private static final long serialVersionUID = 6167233037042974873L;
		public String action="";
		public String data="";
		public Pak(String a,String d){
			action=a;
			data=d;
		}
	}
	/**
	 * One stretch of continuous playback in milliseconds; -1 in both fields means no segment has
	 * been started.
	 */
	class Seg implements Serializable{
		private static final long serialVersionUID = 5311225808449111347L;
		public long begin=-1;
		public long end=-1;
		public Seg(long b,long e){
			begin=b;
			end=e;
		}
	}
	/**
	 * g_act_eq separates an action from its data and g_act_sep ends each packet. replacePakString
	 * rewrites these sequences inside values so that a value cannot break the framing.
	 */
	private String g_act_eq="#$#";
	private String g_act_sep="!$!";
	/**
	 * Minimum gap in milliseconds between the periodic sends triggered by newContentPosition.
	 */
	private int g_update_per=20000;
	private String g_site_url="";	
	private String g_player_nm="Example Video Player";
	private String g_referrer="";
	private String g_plugin_url="";
	private String g_plugin_ver="";
	private String g_tracker_id="";
	private Vector<Pak> g_paks=new Vector<JalvilixTracker.Pak>();
	private Seg g_cur_seg=new Seg(-1,-1);
	private Vector<Seg> g_segs=new Vector<JalvilixTracker.Seg>();
	private long g_last_pos=-1;
	private int g_play_count=0;
	private int g_meta_count=0;
	private boolean g_seek_flag=false;
	/**
	 * Time of the last send attempt. Starting at 0 makes the first position update with a known
	 * duration send at once, because 0 < now - 20000.
	 */
	private long g_last_send_packets=0;
	private String g_syn_id="0";
	private String g_video_tags="";
	private boolean g_sent_near_ending=false;
	
	public JalvilixTracker(VideoInfo vinfo) {
		super(vinfo);
		m_track_url="https://analytics-v2.tracking.example/VideoAnalytics/src/video_log.php";
	}
	public void init(){
		super.init();
		g_tracker_id=Global.playerSetting.getTrackAnalyticsTrackId();
	}
	public void startContentVideo(String url,String kbps,String title) {
        super.startContentVideo(url, kbps, title);
		// Raising g_play_count here stops newContentPosition from queuing a second "vst".
		String[] vpd={mContentVideoTitle, g_player_nm, g_referrer, m_content_video_id, g_video_tags, g_plugin_ver};
		anv_add_action("vpd",vpd);
		anv_add_action("vst","0");
		g_play_count++;
	}
	/**
	 * ":" separates fields in packet data and in the segment string, so a literal colon in a value
	 * becomes "^$^".
	 */
	private String replaceColon(String input){
		return input.replace(":", "^$^");
	}

	/**
	 * Joins the escaped arguments with ":". For example, {"a:b", "c"} becomes "a^$^b:c".
	 */
	private void anv_add_action(String action,String[] args){
		StringBuffer sbargs=new StringBuffer();
		for(int i=0;i<args.length;i++){
			if(i!=0){
				sbargs.append(":");
			}
			sbargs.append(replaceColon(args[i]));
		}
		JalvilixDebuger.d(TAG, anv_map_action(action)+":"+sbargs.toString());
		g_paks.add(new Pak(action, sbargs.toString()));
	}

	private void anv_add_action(String action,String args){
		args=replaceColon(args);
		JalvilixDebuger.d(TAG, anv_map_action(action)+":"+args);
		g_paks.add(new Pak(action, args));
	}
	
	/**
	 * Gives readable labels for the debug log only; codes not listed fall back to "User action",
	 * and nothing sent uses these labels.
	 */
	private String anv_map_action(String a){
		if(a.equals("vpd")){
			return "Player Loaded";			
		}else if(a.equals("vld")){
			return "Video load";			
		}else if(a.equals("vmd")){
			return "Metadata received";			
		}else if(a.equals("uer")){
			return "Rewind";			
		}else if(a.equals("ust")){
			return "User stop";			
		}else if(a.equals("usk")){
			return "User seek";			
		}else if(a.equals("vst")){
			return "Video starting...";			
		}else if(a.equals("vsp")){
			return "Video stop";			
		}else if(a.equals("vpl")){
			return "Video play";			
		}else if(a.equals("upa")){
			return "User pause";			
		}else if(a.equals("upl")){
			return "User Resume";			
		}else if(a.equals("vdc")){
			return "Disconnect";			
		}else if(a.equals("vvp")){
			return "Video View Plus";			
		}else if(a.equals("vcp")){
			return "Video Complete";			
		}else if(a.equals("vvs")){
			return "Video Viewed Segments";			
		}else if(a.equals("vpc")){
			return "Video Percent Complete";			
		}else if(a.equals("vse")){
			return "Video Error";			
		}else if(a.equals("vpr")){
			return "Video Perfromance";			
		}else if(a.equals("vds")){
			return "VideoSteram Switch";			
		}else if(a.equals("ufo")){
			return "User Fullscreen on";			
		}else if(a.equals("ufc")){
			return "User Fullscreen off";			
		}else if(a.equals("use")){
			return "User Share";			
		}else if(a.equals("ubd")){
			return "User Embed";			
		}else if(a.equals("uem")){
			return "User Mail";			
		}else if(a.equals("umt")){
			return "User Mute";			
		}else if(a.equals("uum")){
			return "User Unute";			
		}
		return "User action";
	}
	/**
	 * replaceAll takes a regex, so "$" has to be escaped: "!$!" becomes "!!!" and "#$#" becomes
	 * "###".
	 */
	private String replacePakString(String r){
		r=r.replaceAll("!\\$!", "!!!");
		r=r.replaceAll("#\\$#", "###");
		return r;
	}
	/**
	 * Each packet comes out as action#$#data!$!, for example Pak("usk","30") becomes
	 * "usk#$#30!$!".
	 */
	private String anvCompilePackets(){
		StringBuffer sb=new StringBuffer();
		Iterator<Pak> iter=g_paks.iterator();
		while(iter.hasNext()){
			Pak v=iter.next();
			sb.append(replacePakString(v.action)).append(g_act_eq).append(replacePakString(v.data)).append(g_act_sep);
		}
		return sb.toString();
	}
	// The queued packets and segments are sent base64-encoded in a single "t" parameter.
	private void anv_send_packets(){
		// Without a tracker ID this returns early and keeps the queue. With an ID but no content
		// URL it throws the queue away. The send time is recorded before the URL check, so the
		// periodic trigger still waits another 20 s.
		Date now=new Date();
		long ts=now.getTime();
		if(g_tracker_id==null || g_tracker_id.length()==0){
			return;
		}
		g_last_send_packets=ts;
		if(mContentVideoUrl==null || mContentVideoUrl.length()==0){
			g_paks=new Vector<JalvilixTracker.Pak>();
			return;
		}
		Properties params=new Properties();
		String key_cln="pbd="+g_tracker_id+"&syd="+g_syn_id+"&vid=0&exid="+m_content_video_id;
		params.put("key", new String(Base64.encode(key_cln.getBytes(),Base64.NO_WRAP)));
		params.put("viu", mContentVideoUrl);
		params.put("stu", g_site_url);
		params.put("usd", m_user_id);
		params.put("ssd", this.m_session_id);
		params.put("plu", g_plugin_url);
		// The segment summary is appended as one final "vvs" packet after the queued ones.
		params.put("l", anvCompilePackets()+anv_compile_segments());
		params.put("ts", ts+"");
		String qStr=encodeParameters(params);
		JalvilixDebuger.d(TAG, "qStr="+qStr);
		Properties t=new Properties();
		// The whole query string is base64-encoded again without line breaks; encodeParameters
		// then URL-encodes it as "t".
		String tv=new String(Base64.encode(qStr.getBytes(),Base64.NO_WRAP));
		t.put("t", tv);
		// The queue is cleared before the request goes out, and the response is only logged, so
		// the packets of a failed request are not queued again.
		g_paks=new Vector<JalvilixTracker.Pak>();
		httpGet(m_track_url, t,"");
	}
	/**
	 * Builds "length:playedSec:buffered:count:" followed by begin:length pairs, with the open
	 * segment counted and listed last. Milliseconds become seconds by integer division before
	 * rounding. Example: closed segment [0, 12500], current segment [20000, 25000], duration 60
	 * gives "60:17:0:2:0:12:20:5".
	 */
	private String anv_compile_segments(){
		StringBuffer res=new StringBuffer();
		double r=0;
		int m_len=this.content_video_duration;
		long played_sec=0;
		Iterator<Seg> iter=g_segs.iterator();
		while(iter.hasNext()){
			Seg s=iter.next();
			played_sec+= Math.round((s.end-s.begin)/1000);			
		}
		played_sec+=Math.round((g_cur_seg.end-g_cur_seg.begin)/1000);
		int buffered=0;
		StringBuffer sVal=new StringBuffer();
		sVal.append(m_len).append(":").append(played_sec).append(":").append(buffered).append(":").append(g_segs.size()+1).append(":");
		iter=g_segs.iterator();
		while(iter.hasNext()){
			Seg segv=iter.next();
			sVal.append(anv_make_segstr(segv)).append(":");
		}
		sVal.append(anv_make_segstr(g_cur_seg));
		res.append("vvs").append(g_act_eq).append(sVal).append(g_act_sep);
		
		// r only feeds the debug log line below; it is not part of the returned string.
		r=0;
		if(this.content_video_duration>0){
			r=100*g_last_pos/this.content_video_duration;
		}
		if(r<0){
			r=0;
		}
		if(r>98){
			r=100;
		}
		
		JalvilixDebuger.d(TAG, "Playthrough update: "+Math.round(r));
		return res.toString();
	}
	/**
	 * Begin and length in whole seconds, truncated by long division, so an unstarted segment
	 * yields "0:0".
	 */
	private String anv_make_segstr(Seg seg){
		int b=Math.round(seg.begin/1000);
		int l=Math.round((seg.end-seg.begin)/1000);
		return new StringBuffer().append(b).append(":").append(l).toString();
	}
	public void seekTo(int msec){
		JalvilixDebuger.d(TAG, "seekTo:"+msec);
		g_seek_flag=true;
		// A seek to 0 with a known duration also queues "uer" before "usk". Seconds are truncated,
		// so 45500 ms is sent as "45".
		if(msec==0 && this.content_video_duration>0){
			anv_add_action("uer", "");
		}
		anv_add_action("usk", msec/1000+"");
	}
	public void clickPause(){
		JalvilixDebuger.d(TAG, "clickPause:");
		// The position is rounded to seconds, so 12600 ms is sent as "13".
		anv_add_action("upa", Math.round((double)g_last_pos/1000)+"");
	}
	public void clickResume() {
		JalvilixDebuger.d(TAG, "clickResume:");
		// Skips "upl" only while the position is still 0 or below and an unsent "vst" is in the
		// queue, which is the resume that follows start.
		if(g_last_pos>0 || !anv_action_exists("vst")){
			anv_add_action("upl", Math.round((double)g_last_pos/1000)+"");
		}
		g_play_count++;
	}
	/**
	 * Looks only at the unsent queue, so it returns false for actions already sent.
	 */
	private boolean anv_action_exists(String action){
		Iterator<Pak> iter=g_paks.iterator();
		while(iter.hasNext()){
			Pak p=iter.next();
			if(p.action.equals(action)){
				return true;
			}
		}
		return false;
	}
	public void finishContentVideo(){
		JalvilixDebuger.d(TAG, "finishContentVideo:");
		// The duration is in seconds, so it is multiplied to milliseconds to mark the position at
		// the end before the final send.
		g_last_pos=this.content_video_duration*1000;
		anv_add_action("vdc", this.content_video_duration+"");
		anv_send_packets();
	}
	public void onError(Exception e, String message){
		JalvilixDebuger.d(TAG, "onError:");
		if (message == null) {
			if (e == null) {
				message = "";
			} else {
				message = e.toString();
			}
		}
		anv_add_action("vse", message);
	}
	/**
	 * newp is in milliseconds and content_video_duration in seconds. Nothing is recorded until the
	 * duration is known (greater than 0).
	 */
	public void newContentPosition(int newp){
		long cur_msec=newp;
		long dur_msec=this.content_video_duration*1000;
		if(	this.content_video_duration>0){
			g_last_pos=cur_msec;
			// With a 100 s duration, the first update past 98000 ms sends once; the flag is never
			// cleared.
			if(!g_sent_near_ending && (float)cur_msec/(float)dur_msec > 0.98){
				anv_send_packets();
				g_sent_near_ending=true;
			}
			// "vmd" is queued only on the first update that has a known duration.
			if(g_meta_count==0){
				anv_add_action("vmd",Math.round(dur_msec/1000)+"");
			}
			g_meta_count++;

			if(g_cur_seg.begin==-1){
				g_cur_seg.begin=cur_msec;
				g_cur_seg.end=cur_msec;
			}else {
				// Queues "vst" only when neither startContentVideo nor clickResume has run.
				if(g_play_count==0){
					anv_add_action("vst",0+"");
					g_play_count++;
				}				
				// A jump of more than 4000 ms from the segment's end closes it. Example: end
				// 10000, update at 30000 stores the segment, and the next update opens a new one.
				if(Math.abs(cur_msec-g_cur_seg.end)>4000){
					g_segs.add(new Seg(g_cur_seg.begin,g_cur_seg.end));
					g_cur_seg.begin=-1;
					g_cur_seg.end=-1;					
				}else{
					g_cur_seg.end=cur_msec;
				}
			}
			Date now=new Date();
			long ts=now.getTime();
			// Periodic send once more than g_update_per ms have passed since the last attempt.
			if(g_last_send_packets<(ts-g_update_per)){
				anv_send_packets();
			}
			g_seek_flag=false;
		}
	}
	public void normalScreen(){
		anv_add_action("ufc", Math.round((double)g_last_pos/1000)+"");
	}
	public void fullScreen(){
		anv_add_action("ufo", Math.round((double)g_last_pos/1000)+"");
	}
}
