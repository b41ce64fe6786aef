/*
 * Fetches an MMP XML document over HTTP, parses it, and plays one of its videos as an ad in front
 * of the content video. start builds the request URL from player settings. loadingMMP parses the
 * response, keeps the video list and the first companion in shared fields, then calls
 * loadCompanion and playMMP. playMMP picks one video and plays it on the main thread. Each failure
 * path, and the MediaPlayer error and completion callbacks, remove the ad view where it was added
 * and call afterPlayAD so content resumes.
 */
package com.jalvilix.android.player.mmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.jalvilix.android.player.JalvilixAdPlayer;
import com.jalvilix.android.player.JalvilixBasicAdManager;
import com.jalvilix.android.player.JalvilixPlayer;
import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.companion.Companion;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.SimpleHttp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MMPManager extends JalvilixBasicAdManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "VastManager";
	private Companion companion = null;
	private JalvilixAdPlayer mPlayer;
	private ViewGroup mContentVideoViewHolder;
	private JalvilixPlayer mContentPlayer;
	
	private List<MMPVideoInfo> allMMpVideo;
	
	public MMPManager(Context context, JalvilixPlayer jalvilixPlayer,
			ViewGroup mVideoViewFrame) {
		super();
		
		mContentPlayer = jalvilixPlayer;
		mPlayer = new JalvilixAdPlayer(context);
		mPlayer.setManager(this);
		mContentVideoViewHolder = mVideoViewFrame;
	}

	/**
	 * True whenever an MMP id is set, even when the server is null; start then treats a null
	 * server as nothing to play.
	 */
	public boolean isEnable() {
		return (Global.playerSetting.getMmpId()!=null);
	}

	public void start() {
		JalvilixDebuger.printCallingTrace();
		
		String mmpId = Global.playerSetting.getMmpId();
		String mmpServer = Global.playerSetting.getMmpServer();
		String mmpLocation = Global.playerSetting.getMmpLocation();
		
		// Without both an id and a server there is no request to make, so content resumes at once.
		if(mmpId == null || mmpServer == null ){
			mContentPlayer.afterPlayAD();
			return;
		}
		
		// With server s, id 7 and location x the URL becomes s?c=7&l=x; the values are appended as
		// given, with no encoding.
		String url = mmpServer + "?c="+ mmpId;
		if(mmpLocation != null){
			url += "&l="+mmpLocation;
		}
		loadingMMP(url);
	}
	

	private void loadingMMP(String url) {
		JalvilixDebuger.d(TAG, "mmp url:" + url);
		// Cleared so that a companion from an earlier response is not reused for this one.
		companion = null;
		SimpleHttp sh = new SimpleHttp(false, "", new SimpleHttp.HttpInputStreamReader() {
			@Override
			public String httpInputReady(String cId, InputStream input) {
				try {
					MMPInfo mmpInfo = new MMpXmlParse().parseMMPXml(input);
					allMMpVideo = mmpInfo.getM_video_list();
					
					List<Companion> t1 = mmpInfo.getM_companion_list();
					
					// Only the first companion in the document is used; any others are ignored.
					if(t1!= null && t1.size()!=0){
						companion = t1.get(0);
					}
							
					
				} catch (Exception e) {
					// A parse failure skips the ad and resumes content; returning here means no
					// companion or video is attempted.
					mContentPlayer.afterPlayAD();
					return null;
				}
				
				
				if(companion != null){
					JalvilixDebuger.d(TAG, "companion found in xml, try to load it");
					loadCompanion();
				}

				if(allMMpVideo != null){
					playMMP(allMMpVideo);
				} else {
					mContentPlayer.afterPlayAD();
				}
				return null;
			}
			@Override
			public String httpInputException(String cId, Exception e) {
				// A failed download of the MMP document resumes content, so the player does not
				// wait on the ad.
				mContentPlayer.afterPlayAD();
				return null;
			}
		});
		
		sh.execute(url);
	}

	protected void loadCompanion() {
		ViewGroup holder = mContentPlayer.getCompanionHolder();
		if(holder==null) return;
		
		String type = companion.getM_static_type();
		// indexOf equal to 0 means the type starts with "image": image/png passes, while text/html
		// or a missing type ends the companion load.
		if(type == null || type.indexOf("image") != 0){
			return;
		}
		
		final String url = companion.getM_static_resource();
		JalvilixDebuger.d(TAG, "mmp companion url:" + url );
		SimpleHttp sh = new SimpleHttp(false, "", new SimpleHttp.HttpInputStreamReader() {
			@Override
			public String httpInputReady(String cId, InputStream input) {
				try {
					JalvilixDebuger.d(TAG, "companion bitmap loaded");
					Bitmap pic = BitmapFactory.decodeStream(input);
					// The decoded picture is shown at 350 by 350 with the companion's click URL; a
					// failure here is only printed.
					mContentPlayer.setCompanionPicture(pic, 350, 350, companion.getM_click_url());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			@Override
			public String httpInputException(String cId, Exception e) {
				// A failed companion download is ignored and has no effect on the ad video.
				return null;
			}
		});
		
		sh.execute(url);
	}

	protected void playMMP(List<MMPVideoInfo> allMMpVideo2) {
		// Sorts ascending by bitrate in place, which also reorders the shared allMMpVideo list;
		// index 0 is the lowest bitrate.
		Collections.sort(allMMpVideo2, new Comparator<MMPVideoInfo>() {
			@Override
			public int compare(MMPVideoInfo lhs, MMPVideoInfo rhs) {
				return lhs.bitrate > rhs.bitrate ? 1 : (lhs.bitrate == rhs.bitrate ? 0 : -1);
			}
		});
		
		List<MMPVideoInfo> mp4 = new ArrayList<MMPVideoInfo>();
		List<MMPVideoInfo> m3u8 = new ArrayList<MMPVideoInfo>();
		List<MMPVideoInfo> others = new ArrayList<MMPVideoInfo>();
		for (MMPVideoInfo v : allMMpVideo2) {
			if(v.type.equals("video/mp4")){
				mp4.add(v);
			} else if(v.type.equals("application/x-mpegURL") ) {
				m3u8.add(v);
			} else {
				others.add(v);
			}
		}
		
		MMPVideoInfo videoUrl = null;
		
		// Preference is mp4, then HLS, then any other type. Within the chosen group, the
		// second-lowest bitrate is taken when there are two or more entries. Example: mp4 at 300,
		// 800 and 1500 picks 800; a single mp4 at 500 picks 500.
		if(mp4.size() > 0){
			if(mp4.size()>1){
				videoUrl = mp4.get(1);
			} else {
				videoUrl = mp4.get(0);
			}
		} else if(m3u8.size()>0){
			if(m3u8.size() >1){
				videoUrl = m3u8.get(1);
			} else {
				videoUrl = m3u8.get(0);
			}
		}else if(others.size()>0){
			if(others.size() >1){
				videoUrl = others.get(1);
			} else {
				videoUrl = others.get(0);
			}
		}
		
		// Reached only when the list was empty, so there is nothing to play.
		if(videoUrl == null) {
			mContentPlayer.afterPlayAD();
			return;
		}
		
		videoUrl.debugPrint();
		
		String _url = videoUrl.url;
		
		// When a server-side URL is set, the chosen URL is URL-encoded into u with the bitrate as
		// b, e.g. base?u=<encoded>&b=800.
		if(Global.playerSetting.getMmpServerSideUrl()!=null){
			_url  = Global.playerSetting.getMmpServerSideUrl()  + "?u=" + URLEncoder.encode(_url) + "&b=" + videoUrl.bitrate;
			JalvilixDebuger.d(TAG, "mmp real url:" + Global.playerSetting.getMmpServerSideUrl() + " ++ " + _url);
		}
		
		final String url =  _url;
		
		// View changes and playback start are posted to the main thread.
		mContentPlayer.runInMainThread(new Runnable() {

			@Override
			public void run() {

				// Content is told the ad is starting before the ad view is added and playback
				// begins.
				mContentPlayer.beforePlayAD();
				
				mContentVideoViewHolder.addView(mPlayer);
				
				try {
					mPlayer.playVideoUrl(url, 0 );
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					mContentVideoViewHolder.removeView(mPlayer);
					mContentPlayer.afterPlayAD();
				} catch (SecurityException e) {
					e.printStackTrace();
					mContentVideoViewHolder.removeView(mPlayer);
					mContentPlayer.afterPlayAD();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mContentVideoViewHolder.removeView(mPlayer);
					mContentPlayer.afterPlayAD();
				} catch (IOException e) {
					e.printStackTrace();
					mContentVideoViewHolder.removeView(mPlayer);
					mContentPlayer.afterPlayAD();
				}
				
			}
		});
	}

	/**
	 * Returning true reports the error as handled, so MediaPlayer does not also invoke the
	 * completion listener (which would resume content a second time).
	 */
	@Override
	public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
		JalvilixDebuger.e(TAG, "MMP player error!");
		mContentVideoViewHolder.removeView(mPlayer);
		mContentPlayer.afterPlayAD();
		return true;
	}
	/**
	 * Normal end of the ad: removes its view and hands control back to the content player.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		JalvilixDebuger.d(TAG, "MMP player finished!");
		mContentVideoViewHolder.removeView(mPlayer);
		mContentPlayer.afterPlayAD();
	}

}
