/*
 * Extends the base player with ads, playback tracking, Conviva LivePass monitoring, a sign-in
 * gate, share and like buttons, closed captions and VAST companion images. videoUrlReady reads the
 * title and description, prepares the tracker and buttons, then calls adobePassStart. That either
 * calls playVideo directly or only after a successful sign-in. playVideo hands control to one ad
 * manager, and beforePlayAD and afterPlayAD pass the video frame between ads and content.
 * periodicUpdate drives mid-roll checks, tracker positions, captions, the ad countdown and VAST
 * timeline pings on each tick. onPause tears down the LivePass session and onResume recreates it.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalvilix.android.player.free_weel_ad.JalvilixVideoPlayerFreeWheelAdManager;
import com.jalvilix.android.player.metadata.Vast;
import com.jalvilix.android.player.mmp.MMPManager;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.JalvilixUtil;
import com.jalvilix.android.player.util.JSONUtil;
import com.jalvilix.android.player.util.MulptiThreadImageLoader;
import com.jalvilix.android.player.util.TrackerPing;
import com.jalvilix.android.player.vastAD.VastManager;
import com.jalvilix.android.track.JalvilixTrackManager;
import com.jalvilix.android.track.DeviceUuidFactory;
import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.freewheel.ad.interfaces.IEvent;

/**
 * Main Class with UI
 *
 */

public class JalvilixPlayer extends JalvilixBasePlayer {

	/**
	 * Values held by m_like_button_status. setLikeButtonStatus ignores any other int, so once
	 * configureSocialButton has run the field holds only 1 or 2.
	 */
	public static final int LIKE_BUTTON_STATUS_LIKED = 1;
	public static final int LIKE_BUTTON_STATUS_UNLIKED = 2;
	
	/**
	 * Values held by m_watch_list_button_status, kept to 1 or 2 by setWatchListButtonStatus in the
	 * same way.
	 */
	public static final int WATCH_LIST_BUTTON_STATUS_ADDED = 1;
	public static final int WATCH_LIST_BUTTON_STATUS_UNADDED = 2;
	
	
	private static final String TAG = "JalvilixPlayer";

	private JalvilixVideoPlayerFreeWheelAdManager ad_manager;
	/**
	 * Built in init and replaced by onRestoreInstanceState from saved bytes. After a replacement
	 * it is handed again to ad_manager, so the player and the ad manager report through the same
	 * instance.
	 */
	private JalvilixTrackManager mTracker;

	/**
	 * Set by videoSurfaceDestoryed after pauseMonitor succeeds. startConviva then resumes the
	 * existing session instead of creating a new one.
	 */
	private boolean mConvivaPause;
	private Vast mCurrentVast;
	/**
	 * The countdown value last written to the remainder label. periodicUpdate redraws the label
	 * only when the ad manager's value differs from it.
	 */
	private int mLastRemainderTimer;
	private int m_like_button_status;
	private int m_watch_list_button_status;
	/**
	 * -1 means no LivePass session is open. releaseConviva restores this value and startConviva
	 * only creates a session while it holds.
	 */
	private int mConvivaSessionId = -1;
	private String mCurrentMvpdId = null;
	/**
	 * True after releaseConviva closed a session. onResume uses it to reopen monitoring only when
	 * onPause actually closed a session.
	 */
	private boolean mConvivaReleased = false;

	/**
	 * The sign-in popup, built by doAutherication and set to null by closeAuthDialog(true) or by a
	 * failed setup, so the next call builds it afresh.
	 */
	private PopupWindow m_au_dialog;
	
	public boolean waiting_ad = true;
	

	protected String mVideoTitle = "";
	protected String mVideoDesc = "";
	private MMPManager m_mmp_manager;
	private VastManager m_vast_mamanger;
	/**
	 * Turns on the per-tick VAST segment and ping handling in periodicUpdate. It is set only by
	 * commonInit.
	 */
	private boolean mVastProcessRequired;
	/**
	 * FIFO of VAST entries added by onJalvilixVastEvent and taken by onNewVastSegment. Every
	 * access synchronizes on the list itself.
	 */
	private List<Vast> mVastList;
 

	public JalvilixPlayer(Context context) {
		super(context);
	}
	public JalvilixPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public JalvilixPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public Activity getActivity(){
		return this.activity;
	}

	/**
	 * The tracker is created before the FreeWheel manager because that manager is constructed with
	 * it.
	 */
	@Override
	protected void init(Context context){
		super.init(context);
		mTracker = new JalvilixTrackManager(mVideoInfo);
		ad_manager = new JalvilixVideoPlayerFreeWheelAdManager(this, mTracker);
		m_mmp_manager = new MMPManager(context, this, mVideoViewFrame);
		m_vast_mamanger = new VastManager(context, this, mVideoViewFrame);
	}
	
	/**
	 * Only a start from position 0 is reported to the tracker as a content start. A start at any
	 * other recorded position skips that report but still tells the ad manager that content is
	 * playing.
	 */
	@Override
	protected void onVideoStartPlaying(MediaPlayer mp) {
		super.onVideoStartPlaying(mp);
		if(mCurrentVideoPosition == 0){
			mTracker.startContentVideo(mVideoUrl, mVideoKbps, mVideoTitle);
		}
		ad_manager.setContentVideoStatusPlaying();
	}



	/**
	 * The ad manager is notified before the base replay restarts playback.
	 */
	@Override
	protected void replay(){
		ad_manager.videoReplay();
		super.replay();
	}
	
	/**
	 * Call when ad manager found a ad need to play
	 * make sure put invoke this in the UI thread
	 */
	public void beforePlayAD(){
		JalvilixDebuger.d(TAG, "beforePlayAD");
		screenShowDebugMessage("start ad");
		closeControlOverlay();
		// Pausing, clearing the content flag and recording the position lets realPlayVideo in
		// afterPlayAD continue content from where the ad interrupted it.
		mVideoView.pause();
		mIsContentVideoPlaying = false;
		recordCurrentPlayPosition();
		// The video view is removed only while it is still attached to the frame, so repeated
		// calls do not try to remove it twice.
		if(mVideoViewFrame.findViewById(R.id.video_view)!= null){
			mVideoView.setVisibility(View.GONE);
			JalvilixDebuger.d(TAG, "We need remove video view from the frame layour, mCurrentVideoPosition:" + 
					 mCurrentVideoPosition);
			mVideoViewFrame.removeView(mVideoView);
		}
		
		mAdPlaying = true;
		afterVideoLoading(null);

	}
	
	/**
	 * Clears mAdPlaying and opens or resumes the LivePass session before realPlayVideo restarts
	 * content.
	 */
	public void afterPlayAD(){
		screenShowDebugMessage("Ad finish");
		startConviva();
		mAdPlaying = false;
		realPlayVideo();
	}

	
	

	/**
	 * Exactly one ad path runs, in priority order: the MMP manager if enabled, else the VAST
	 * manager, else the FreeWheel manager with the video JSON. The tracker gets the content info
	 * first in every case.
	 */
	@Override
	public void playVideo(){
		JalvilixDebuger.d(TAG, "playVideo");
		mTracker.setContentVideoInfo(mVideoJson);
		if(m_mmp_manager.isEnable()){
			m_mmp_manager.start();
		}else if(m_vast_mamanger.isEnable()){
			m_vast_mamanger.start();
		}else{
			ad_manager.start(this.mVideoJson);
		}
	}


	@Override
	public void periodicUpdate() {
		super.periodicUpdate();
		// Runs only while content is actually playing and the user is not dragging the seek bar.
		// mSeekingHappen is passed once and then cleared, so the ad manager sees a seek only on
		// the first tick after it.
		if(mFingerSeek == false && mVideoView.isPlaying()){
			int newp = mVideoView.getCurrentPosition();
			ad_manager.checkMidRoll(newp, mSeekingHappen);
			mSeekingHappen = false;
			mTracker.newContentPosition(newp);
			processClosedCaption(newp);
		}
		
		// The holder is non-null only after enableFreeWheelRemainder picked a top or bottom
		// position, so with ads disabled no countdown is drawn.
		if(ad_manager != null && mFreeWheelRemainderHolder != null){
			ad_manager.trackCurrentAD();
			Integer rest = ad_manager.getAdRestTime();
			// For example, values 15, 15, 14 on three ticks redraw the label on the first and
			// third ticks only. The text is the locale header, then the number, then the locale
			// tailer.
			if(rest != null && rest != mLastRemainderTimer){
				mLastRemainderTimer = rest;
				mFreeWheelRemainderHolder.setVisibility(View.VISIBLE);
				mFreeWheelRemainderHolder.bringToFront();
				String re = new StringBuffer(JalvilixLocateText.m_jalvilix_text.get("FREE_WHEEL_RMAINDER_HEADER")).append(mLastRemainderTimer).append(JalvilixLocateText.m_jalvilix_text.get("FREE_WHEEL_RMAINDER_TAILER")).toString();
				JalvilixDebuger.d(TAG, "Remainder:" + re);
				mFreeWheelRemainder.setText(re);
			}	
		}
		
		// The previous tick's position is kept so that a backward jump can be detected. For
		// example, 30000 ms followed by 200 ms means a new stream segment has begun, so the next
		// queued VAST is taken. Otherwise the current VAST's timeline pings for the new position
		// are sent.
		if(mVastProcessRequired && mVideoView != null && mVideoView.isPlaying()){
			mVastOldVideoPlayingPosition = mVastCurrentVideoPlayingPosition;
			mVastCurrentVideoPlayingPosition = mVideoView.getCurrentPosition();
			
			if(mVastCurrentVideoPlayingPosition < mVastOldVideoPlayingPosition){
				onNewVastSegment(mVastCurrentVideoPlayingPosition);
			}else{
				onVastVideoUpdatePosition(mVastCurrentVideoPlayingPosition);
			}
		}

	}

	
	/**
	 * Decides from the player settings whether VAST segment tracking runs, and always starts a
	 * fresh, empty VAST queue.
	 */
	@Override
	protected void commonInit(PlayerSetting playerSetting){
		super.commonInit(playerSetting);
		if (playerSetting.isFreeWheelLiveServerSideEnable() || playerSetting.isFreeWheelLiveServerSideEnable()){
			mVastProcessRequired = true;
		}else
		{
			mVastProcessRequired = false;
		}
		mVastList = new ArrayList<Vast>();
	
	}

	@Override
	public void onStop(){
		super.onStop();
	}
	
	/**
	 * The LivePass session is cleaned up before the base teardown runs.
	 */
	@Override
	public void onDestroy(){

		releaseConviva();
		super.onDestroy();
	
	}
	
	/**
	 * The caption text last written to mCcView. It lets processClosedCaption skip rewriting
	 * unchanged text and clear the view only once.
	 */
	private String m_last_cc = null;
	/**
	 * A missing caption manager counts as no caption. New text is written and brought to the front
	 * only while the control pane is hidden, so captions do not cover the controls. When the
	 * caption disappears, the view is emptied once and m_last_cc is reset.
	 */
	private void processClosedCaption(int playtime){
	
		String cc = mCcManager == null ? null : mCcManager.getCc(playtime);
		if(cc != null){
			if(!cc.equals(m_last_cc)){
				JalvilixDebuger.d(TAG, "getCc change the cc content, the old is " + m_last_cc);
				m_last_cc = cc;
				mCcView.setText(m_last_cc);
				if(!mControlPaneShowFlag){
					mCcView.bringToFront();
					JalvilixDebuger.d(TAG, "cc bring to front");
				}else{
					JalvilixDebuger.d(TAG, "cc not bring to front");
				}
			}
		}else{
			if(m_last_cc != null){
				m_last_cc = null;
				mCcView.setText("");
			}
		}
	}
	

	
	/**
	 * If mHlsRestFlag is set, the completion only clears the flag and nothing else happens.
	 * Otherwise the tracker is told the content finished, the view is detached, and the ad manager
	 * receives the MediaPlayer. The base completion handling does not run here; onCompletePostAD
	 * runs it.
	 */
	@Override
    public void onCompletion(MediaPlayer mp) {
		JalvilixDebuger.d(TAG, "onCompletion MediaPlayer:" + mp);
		this.mVideoView.stopPlayback();
		if(mHlsRestFlag){
			mHlsRestFlag = false;
		}else{
			
			mTracker.finishContentVideo();
			

			this.mVideoView.setVisibility(View.GONE);
			if(mVideoViewFrame.findViewById(R.id.video_view)!= null){
				JalvilixDebuger.d(TAG, "We need remove video view from the frame layour,onCompletion");
				mVideoViewFrame.removeView(mVideoView);
				
			}
			ad_manager.setContentVideoStatusComplete(mp);
		}

	}
	
	/**
	 * Runs the base completion handling, which the override of onCompletion never calls itself.
	 */
	public void onCompletePostAD(MediaPlayer mp) {
		super.onCompletion(mp);
	}

	
	/**
	 * The share menu is hidden together with the rest of the control overlay.
	 */
	@Override
	public void closeControlOverlay(){
		this.mShareMenu.setVisibility(View.INVISIBLE);
		super.closeControlOverlay();
	}



	@Override
	public void onResume(){
		JalvilixDebuger.d(TAG, "position:" + mCurrentVideoPosition);
		JalvilixDebuger.d(TAG, "onResume================================================");

		super.onResume();
		// Both ad managers are resumed after the base player. A LivePass session is reopened only
		// if onPause closed one.
		this.ad_manager.onActivityResume();
		
		this.m_vast_mamanger.onActivityResume();
		
		if(mConvivaReleased){
			startConviva();
		}
	}



	@Override
	public void onPause(){
		JalvilixDebuger.d(TAG, "onPause");

		super.onPause();
		this.ad_manager.onActivityPause();
		
		this.m_vast_mamanger.onActivityPause();
		
		// The session is closed only when one exists, which also sets mConvivaReleased for
		// onResume.
		if(mConvivaSessionId >= 0){
			releaseConviva();

		}

		
	}
	
    @Override
    protected Parcelable onSaveInstanceState() {
    	JalvilixDebuger.d(TAG, "onSaveInstanceState");
        // The base state must be a Bundle, or this cast throws ClassCastException. The tracker is
        // stored as serialized bytes under "TRACK_INFORMATION".
        Bundle bundle = (Bundle) super.onSaveInstanceState();
        this.ad_manager.saveADInfo(bundle);
        bundle.putByteArray("TRACK_INFORMATION",JalvilixUtil.toSerialization(this.mTracker));
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
    	JalvilixDebuger.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(state);
        this.ad_manager.recoverADInfo(state);
        Object t1 = JalvilixUtil.createFromSerializableData(((Bundle)state).getByteArray("TRACK_INFORMATION"));
        // If the bytes cannot be turned back into an object, the tracker built in init is kept.
        // Otherwise it replaces that tracker and is rewired into ad_manager.
        if (t1 != null){
        	JalvilixDebuger.d(TAG, "Load trackmanager from the saving");
        	this.mTracker = (JalvilixTrackManager)t1;
        	ad_manager.setTrack(mTracker);
        }
       
    }
	
	@Override
	protected void videoUrlReady(){
		commonPrepareJson();
		try {
			// getString throws when "def_title" is missing. The exception is caught, so the title
			// keeps its earlier value, which starts as an empty string.
			mVideoTitle = this.mVideoJson.getString("def_title");
			
			if(mVideoTitle != null){
				this.mVideoTitleView.setText(mVideoTitle);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mVideoDesc = JSONUtil.getValueFromVideoJsonObject(mVideoJson, "def_description", "");
		this.mVideoDescView.setText(mVideoDesc);
		
	
		JalvilixDebuger.d(TAG, "Tile:" + mVideoTitle + " desc:" + mVideoDesc);
		// The tracker is reset and given the device UUID and video id before the buttons are set
		// up and before adobePassStart can start playback.
		mTracker.init();
		mTracker.setUserID((new DeviceUuidFactory(this.mContext)).getDeviceUuid().toString());
		mTracker.setContentVideoID(this.mVideoId);
		
		this.configureSocialButton();
		// Must run before playback, because periodicUpdate reads the holder that this call
		// selects.
		this.enableFreeWheelRemainder();
		adobePassStart();
		
	}
	
	/**
	 * Does nothing while the id is -1, so calls from both onPause and onDestroy close a session
	 * only once.
	 */
	private void releaseConviva(){
		if(mConvivaSessionId >= 0){
			LivePass.cleanupSession(mConvivaSessionId);
			mConvivaSessionId = -1;	
			mConvivaReleased = true;
			JalvilixDebuger.d(TAG, "activity stop, conviva_d releas");
		}	
	}

	/**
	 * Clears mConvivaReleased even when tracking is disabled. A new session is created only when
	 * none exists; otherwise an existing session is resumed only if a surface loss paused it. If
	 * createSession throws, the id stays -1 and the next call tries again.
	 */
	private void startConviva(){
		mConvivaReleased = false;
		if(Global.playerSetting.isTrackConvivaEnable()){
			if(mConvivaSessionId == -1){
				
				JalvilixDebuger.d(TAG, "conviva_d is enable");
				Map<String, String> convivaTags = new HashMap<String, String>();
			   	fillConvivaTags(convivaTags);
			 	ConvivaContentInfo convivaMetaData = new ConvivaContentInfo(mVideoTitle, convivaTags);
			 	fillConvivaMetaData(convivaMetaData);
			 	mConvivaPause = false;
			 	try {
			 		mConvivaSessionId = LivePass.createSession(mVideoView, convivaMetaData);
			 		JalvilixDebuger.d(TAG, "conviva finish init");
			 	} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (mConvivaPause){
				try{
					LivePass.resumeMonitor(mConvivaSessionId, mVideoView);
					mConvivaPause = false;
					JalvilixDebuger.d(TAG, "conviva resumeMonitor");
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The position setting is compared ignoring case. A value other than top or bottom leaves both
	 * fields as they were, while disabled ads set them to null and so stop the countdown.
	 */
	private void enableFreeWheelRemainder(){
		if(Global.playerSetting.isFreeWheelEnable()){
			final String position = Global.playerSetting.getFreeWheelRemainderTimerPosition();
			if("top".equalsIgnoreCase(position)){
				mFreeWheelRemainder = mFreeWheelRemainderTop;
				mFreeWheelRemainderHolder = mFreeWheelRemainderTopHolder;
				JalvilixDebuger.d(TAG, "AD remainder set to top");
			}else if("bottom".equalsIgnoreCase(position)){
				mFreeWheelRemainder = mFreeWheelRemainderBottom;
				mFreeWheelRemainderHolder = mFreeWheelRemainderBottomHolder;
				JalvilixDebuger.d(TAG, "AD remainder set to bottom");
			}
		}else{
			mFreeWheelRemainder = null;
			mFreeWheelRemainderHolder = null;
			JalvilixDebuger.d(TAG, "AD remainder set to null");
			
		}	
	}
	
	private void adobePassStart(){
		JalvilixDebuger.d(TAG, "adobePassStart");
		// If any of the five sign-in settings is null, the video plays with no sign-in check.
		if(Global.playerSetting.getAdobePassRequesterId() == null || Global.playerSetting.getAdobePassChannel() == null
				|| Global.playerSetting.getAdobePassUrl() == null
				|| Global.playerSetting.getAdobePassP12FilePath() == null 
				|| Global.playerSetting.getAdobePassPassword() == null){
			playVideo();
			return;
		}
		JalvilixDebuger.d(TAG, "start to process adobe pass");
		JSONArray accessRules = this.mVideoJson.optJSONArray("access_rules");
		JalvilixDebuger.d(TAG, "accessRules: " + accessRules);
		// Marks the video as needing authentication only when isAuthRequired finds an mvpd-scoped
		// rule; otherwise playback starts at once.
		if(isAuthRequired(accessRules)){
			mVideoInfo.setRequireAuthenticate(true);
			doAutherication();
		}else{
			JalvilixDebuger.d(TAG, "no auth required for this video, give up adobe pass");
			playVideo();
		}
		
	}
	
	
	private void doAutherication(){
		final View rootView = getRootView();
		// The popup and its authorize flow are built once. Later calls only show it until
		// closeAuthDialog(true), or a failed setup, drops it.
		if(m_au_dialog == null){
			FrameLayout apContainer = new FrameLayout(this.mContext);
			final FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			apContainer.setBackgroundColor(0xFFC0C0C0);
			apContainer.setLayoutParams(fl);
			// The popup is the smaller of the screen and the configured size in each dimension.
			// For example, a 1080x1920 screen with settings 800x600 gives 800x600, while a
			// configured width of 2000 falls back to 1080.
			int width = this.getContext().getResources().getDisplayMetrics().widthPixels ;
			int height = this.getContext().getResources().getDisplayMetrics().heightPixels;
			
			if(Global.playerSetting.getAdobePassDialogWidth() < width){
				width = Global.playerSetting.getAdobePassDialogWidth();
			}
			
			if(Global.playerSetting.getAdobePassDialogHeight() < height){
				height = Global.playerSetting.getAdobePassDialogHeight();
			}
			// The last argument makes the popup focusable so it receives the sign-in input.
			m_au_dialog = new PopupWindow(apContainer,
					width, height, true);
			try {
				
				final String aUrl = Global.playerSetting.getAdobePassUrl() ;
				final AdobePassAgent adobePassAngent = AdobePassAgent.getAgent(
						mContext,
						Global.playerSetting.getAdobePassRequesterId(),
						aUrl,
						Global.playerSetting.getAdobePassChannel(), "default",
						"es",
						Global.playerSetting.getAdobePassP12FilePath(),
						Global.playerSetting.getAdobePassPassword());
				// Authorize user and register callback
				String[] wl = Global.playerSetting.getAdobePassWhiteList();
				// The white list is applied only when it has at least one entry.
				if(wl != null && wl.length > 0)
					adobePassAngent.setWhiteList(wl);
				adobePassAngent
						.authorize(
								apContainer,
								new AdobePassAgent.CallbackListener() {
									@Override
									public void onStatusChange(int status,
											int errorId, final Bundle params) {
										JalvilixDebuger.d(TAG, "Player call back for auth, status:" + status);
										switch (status) {
										case -1: // canceled
											closeAuthDialog(true);
											// Cancelling sign-in closes the dialog and finishes
											// the hosting activity.
											activity.finish();
											break;

										case 3: // authorized
											closeAuthDialog(true);
											JalvilixDebuger.d(TAG,
													"User is authorized,status code:"
															+ status);
											
											// The video is marked authenticated and the current
											// MVPD id is saved for getCurrentMvpd. The MVPD name
											// reaches the ad manager only if the callback bundle
											// carries it.
											mVideoInfo.setAuthenticated(true);
											mCurrentMvpdId = adobePassAngent.getCurrentMvpd();
											
											if (ad_manager != null && params != null
													&& params.containsKey("adobepass_mvpd_name"))
												ad_manager.setMvpAuthName(params
														.getString("adobepass_mvpd_name"));
									
											// playVideo is posted to the main thread, in the same
											// way the dialog is shown in status 9.
											runInMainThread( new Runnable(){
												@Override
												public void run(){
													playVideo();
												}
											});
									
											break;

											
										case 4:
											// A login failure closes the dialog and reports 501
											// "Login Fail" with the callback bundle; playback is
											// not started.
											closeAuthDialog(true);
											if(mErrorListenerDeprecated != null){
												mErrorListenerDeprecated.onError(501, "Login Fail", params);
												
											}
											if(m_user_event_listener != null){
												m_user_event_listener.onEventHappen(501, "Login Fail", params);
											}
											break;

										case 5:
											closeAuthDialog(true);
											if(mErrorListenerDeprecated != null){
												mErrorListenerDeprecated.onError(501, "Login Fail",params);
											}
											// The user listener is told as in case 4, with or without the deprecated one.
											if(m_user_event_listener != null){
												m_user_event_listener.onEventHappen(501, "Login Fail", params);
											}
											break;

										case 9: // authentication needed, show the login dialog
											// This callback runs on the sign-in's worker thread; a window is shown from the main thread.
											runInMainThread(new Runnable(){
												@Override
												public void run(){
													m_au_dialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
												}
											});
											break;

										default:
											break;
										}

									}
								});
			} catch (Exception e) {
				// Any exception while building the agent drops the popup so the next call rebuilds
				// it, and reports 501 with a null bundle. Playback is not started.
				e.printStackTrace();
				m_au_dialog = null;
				if(mErrorListenerDeprecated != null){
					mErrorListenerDeprecated.onError(501, "Login Fail", null);
				}
				if(m_user_event_listener != null){
					m_user_event_listener.onEventHappen(501, "Login Fail", null);
				}
			}

		}else{
			// An already built popup is shown again without creating a new agent.
			m_au_dialog.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		}
	}
	
	
	
	/**
	 * Posted to the main looper so it can be called from the sign-in callback. With removeDialog
	 * true, the next doAutherication builds a new popup and a new authorize flow; every call shown
	 * passes true.
	 */
	protected void closeAuthDialog(final boolean removeDialog) {
		new Handler(this.mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (m_au_dialog != null) {
					m_au_dialog.dismiss();
					if (removeDialog) {
						m_au_dialog = null;
					}
				}
			}
		});
	}
	
	/**
	 * Walks access_rules[i].exceptions.condition[j] and returns true at the first condition whose
	 * scope equals "mvpd", ignoring case. A rule missing any of these keys throws JSONException,
	 * which is logged, and the next rule is checked. A null array gives false. For example,
	 * [{"exceptions":{"condition":[{"scope":"MVPD"}]}}] gives true.
	 */
	protected boolean isAuthRequired(JSONArray accessRules){
		boolean re = false;
		 if (accessRules != null) {
				for(int i = 0; i < accessRules.length(); i++){
					JSONArray condition;
					try {
						condition = accessRules.getJSONObject(i).getJSONObject("exceptions").getJSONArray("condition");
						for (int j = 0; j < condition.length(); j++) {
							JSONObject c = condition.optJSONObject(j);
							if (c != null) {
								String scope = c.optString("scope");
								if ("mvpd".equalsIgnoreCase(scope))
									return true;
							}
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
		 }
		 
		 return re;
		
	}
	

	
	protected void configureSocialButton(){
		boolean showShareButton = false;
			


			// The Facebook button appears only when both a caption and an app id are configured.
			// The host listener can return false to suppress the built-in share.
			if(Global.playerSetting.getFacebookCaption() != null
					&& Global.playerSetting.getFacebookAppId() != null){
				JalvilixDebuger.d(TAG, "share enable facebook");
				mShareFacebookView.setVisibility(View.VISIBLE);
				mShareFacebookView.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						boolean showInnterFacebook = true;
						if(m_user_event_listener != null){
							// 2: facebook click event
							showInnterFacebook = m_user_event_listener.onEventHappen(2, null, null);
						}
						
						if(showInnterFacebook)
							ShareManager.shareByFacebook(JalvilixPlayer.this.activity, JalvilixPlayer.this.mVideoView);
						
					}	
				});
				showShareButton = true;
			}
			
			// The Twitter button appears only when a message is configured. With no listener, the
			// built-in share always runs.
			if(Global.playerSetting.getTwitterMessage() != null){
				JalvilixDebuger.d(TAG, "share enable Twitter");
				mShareTwitterView.setVisibility(View.VISIBLE);
				mShareTwitterView.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						boolean showInnterTwitter = true;
						if(m_user_event_listener != null){
							// 3: twitter click event
							showInnterTwitter = m_user_event_listener.onEventHappen(3, null, null);
						}
						
						if(showInnterTwitter)
						ShareManager.shareByTwitter(JalvilixPlayer.this.activity, JalvilixPlayer.this.mVideoView);						
					}	
				});
				showShareButton = true;
			}
			
			// The share button is shown when either service is configured or the setting forces
			// it. Its click only reports event 8 to the listener.
			if(showShareButton || Global.playerSetting.isShowShareButtom()){
				JalvilixDebuger.d(TAG, "share enable !!!");
				if(mShareButton != null){
					mShareButton.setVisibility(View.VISIBLE);
					mShareButton.setOnClickListener( new OnClickListener(){
						@Override
						public void onClick(View v) {
							JalvilixDebuger.d(TAG, "show share menu");
							if(m_user_event_listener != null){
								// 8: show share menu event
								m_user_event_listener.onEventHappen(8, null, null);
							}
							
						}	
					});
				}

			}else{	
				JalvilixDebuger.d(TAG, "Disable share button");
				if(mShareButton != null)
					mShareButton.setVisibility(View.GONE);	
			}
			
			// Like and watch-list state restart as unliked and unadded. Their clicks only report
			// events 7 and 6; the host reflects the result through setLikeButtonStatus or
			// setWatchListButtonStatus.
			if(this.mLikeButton != null){
				m_like_button_status = LIKE_BUTTON_STATUS_UNLIKED;
				mLikeButton.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(m_user_event_listener != null){
							// 7: like click event
							m_user_event_listener.onEventHappen(7, null, null);
						}						
					}	
				});
			}
			
			if(this.mWatchListButton != null){
				m_watch_list_button_status = WATCH_LIST_BUTTON_STATUS_UNADDED;
				mWatchListButton.setOnClickListener( new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(m_user_event_listener != null){
							// 6: watch list click event
							m_user_event_listener.onEventHappen(6, null, null);
						}						
					}	
				});
			}
	}
	
	public int getLikeButtonStatus(){
		return m_like_button_status;
	}
	
	public int getWatchListButtonStatus(){
		return m_watch_list_button_status;
	}
	
	/**
	 * The field and image are updated on the main thread after posting, so getLikeButtonStatus
	 * called right after this call can still return the old value. Values other than 1 or 2 are
	 * ignored.
	 */
	public void setLikeButtonStatus(final int status){
		new Handler(this.mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(status == LIKE_BUTTON_STATUS_LIKED){
					m_like_button_status = status;
					mLikeButton.setImageBitmap(mLikedImage);
				}else if(status == LIKE_BUTTON_STATUS_UNLIKED){
					m_like_button_status = status;
					mLikeButton.setImageBitmap(mUnlikedImage);
				}
			}
		});
	}
	
	/**
	 * Works like setLikeButtonStatus: posted to the main thread, and any value other than 1 or 2
	 * is ignored.
	 */
	public void setWatchListButtonStatus(final int status){
		new Handler(this.mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(status == WATCH_LIST_BUTTON_STATUS_ADDED){
					m_watch_list_button_status = status;
					mWatchListButton.setImageBitmap(mWatchListAddImage);
				}else if(status == WATCH_LIST_BUTTON_STATUS_UNADDED){
					m_watch_list_button_status = status;
					mWatchListButton.setImageBitmap(mWatchListUnAddImage);
				}
			}
		});
	}
	
	
	/**
	 * Each of these event hooks runs the base handling first and then records the same event in
	 * the tracker.
	 */
	@Override
	protected void eventStop(){
		super.eventStop();
		mTracker.stopContentVideo();
	}
	
	@Override
	protected void eventFullScreen(){
		super.eventFullScreen();
		mTracker.fullScreen();
	}
	
	@Override
	protected void eventNormalScreen(){
		super.eventNormalScreen();
		mTracker.normalScreen();
	}
	
	@Override
	protected void eventClickResume(){
		super.eventClickResume();
		mTracker.clickResume();
	}
	
	@Override
	protected void eventClickPause(){
		super.eventClickPause();
		mTracker.clickPause();
	}
	
	@Override
	protected void eventSeek(long i){
		super.eventSeek(i);
		// The long position is narrowed to int for the tracker.
		mTracker.seekTo((int)i);
	}
	
	@Override
	protected void eventGetDuration(long duration){
		super.eventGetDuration(duration);
		// The duration is narrowed to int for the tracker, as in eventSeek.
		mTracker.setContentVideoLenth((int)duration);

	}

	public void setMidRollTimeLine(int[] mt){
		this.mSeekBar.setMidRollTimeLine(mt);
	}

	
	@Override
	public void pauseVideo(){
		super.pauseVideo();
		ad_manager.setContentVideoStatusPause();
	}
	
	/**
	 * The ad manager hears of playing only when content, not an ad, is playing.
	 */
	@Override
	public void resumeVideo(){
		super.resumeVideo();	
		if(this.mIsContentVideoPlaying){
			ad_manager.setContentVideoStatusPlaying();
		}
	}
	
	private void fillConvivaMetaData(ConvivaContentInfo convivaMetaData){
	
		convivaMetaData.defaultReportingCdnName = "AKAMAI";
		convivaMetaData.deviceType = "mobile";
		JalvilixDebuger.d(TAG, "Set conviva streamUrl:" + mVideoUrl);
		convivaMetaData.streamUrl = mVideoUrl;
		convivaMetaData.playerName = "Android Player";
		// For example, id 42 with title "Pilot" gives the asset name "[42]Pilot".
		convivaMetaData.assetName = "[" + mVideoId + "]" + mVideoTitle ;
		convivaMetaData.viewerId = Settings.Secure.getString(
                mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		
		// 2: live video
		if(mVideoType == 2){
			convivaMetaData.isLive = true;
		}else{
			convivaMetaData.isLive = false;
			
		}
		JalvilixDebuger.d(TAG, "conviva is live:" + convivaMetaData.isLive);
	}
	
	/**
	 * Copies video JSON fields into tags and fills fixed values. accessType and channel are first
	 * set to defaults and may later be overwritten, by the access rules or by the live branch.
	 */
	private void fillConvivaTags(Map<String, String> tags){
		JSONUtil.setValueFromVideoInfoToMap(this.mVideoJson, "upload_id", "contentId", tags);
		JSONUtil.setValueFromVideoInfoToMap(this.mVideoJson, "ts_airdate", "dateAired", tags, "None");
		JSONUtil.setValueFromVideoInfoToMap(this.mVideoJson, "season", "season", tags);
		JSONUtil.setValueFromVideoInfoToMap(this.mVideoJson, "duration", "contentLength", tags);
		tags.put("playerVersion", "ANV-AND");
		tags.put("accessType", "TVE-Non-Authenticated");
		tags.put("affiliate", "None");
		tags.put("syndicator", "None");
		tags.put("channel", "None");
		tags.put("resolution", "None");
		tags.put("networkAired", "None");
		
		String rating_id = "tv_ma";
		try{
			// A rating of 1 to 6 maps to its code. A missing rating defaults to "0", and any other
			// or unparsable value, which the empty catch absorbs, keeps "tv_ma".
			switch (Integer.parseInt(JSONUtil.getValueFromVideoJsonObject(mVideoJson, "common", "rating", "0"))){
			case 1:
				rating_id = "tv_y";
				break;
			case 2:
				rating_id = "tv_y7";
				break;
			case 3:
				rating_id = "tv_g";
				break;
			case 4:
				rating_id = "tv_pg";
				break;
			case 5:
				rating_id = "tv_14";
				break;
			case 6:
				rating_id = "tv_ma";
				break;
			default:
				rating_id = "tv_ma";
				break;
			}
			
		}catch(Exception e){

		}
		// For example, rating "4" with subratings "LV" gives "TV_PG LV". With no subratings the
		// value ends in a trailing space.
		tags.put("parentalRating", rating_id.toUpperCase() + " " + JSONUtil.getValueFromVideoJsonObject(mVideoJson, "common", "subratings", ""));
		
		StringBuffer cp_list = new StringBuffer();
		JSONArray cpArray = JSONUtil.getArray(mVideoJson, "captions");
		JSONObject temp;
		
		int total = cpArray.length();
		// Caption languages are joined with commas, and entries without a language are skipped.
		// For example, en, missing, es gives "en,es". When no language is found, the tag is
		// "None".
		for(int i = 0; i < total; i++){
			try {
				temp = cpArray.getJSONObject(i);
				String lanName = JSONUtil.getValueFromVideoJsonObject(temp, "language", null);
				if(lanName == null){
					JalvilixDebuger.d("TAG",  "caption give up " + i );
				}else{
					if (cp_list.length() == 0){
						cp_list.append(lanName);
					}else{
						cp_list.append(",");
						cp_list.append(lanName);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (cp_list.length() != 0){
			tags.put("captioning", cp_list.toString());
		}else{
			tags.put("captioning", "None");
		}
		
		JalvilixDebuger.d(TAG,  "ini conviva, captioning:" + cp_list.toString() );
		tags.put("isAd", "F");
		JSONArray accessRules = mVideoJson.optJSONArray("access_rules");
		if(isAuthRequired(accessRules)){
			tags.put("accessType", "TVE-Authenticated");
		}else{
			tags.put("accessType", "TVE-Non-Authenticated");
		}
		
		tags.put("site", "None");
		// 0: episode, 1: clip, otherwise live
		if(mVideoType == 0){
			tags.put("contentType", "episode");
		}else if (mVideoType == 1){
			tags.put("contentType", "clip");
		}else{
			tags.put("contentType", "live");
			tags.put("channel", "Live:" + JSONUtil.getValueFromVideoJsonObject(mVideoJson, "def_title", ""));
		}
		
		
		String seriesFromJson = mVideoJson.optString("program_id");
		// The configured series name wins over program_id. If neither is present or non-empty, no
		// seriesName tag is set; genre follows the same rule with categories.
		if(Global.playerSetting.getTrackConvivaSeriesName() != null){
			tags.put("seriesName", Global.playerSetting.getTrackConvivaSeriesName());
		}else if(seriesFromJson != null && seriesFromJson.length() > 0){
			tags.put("seriesName", seriesFromJson);
		}
		
		String genreFromJson = mVideoJson.optString("categories");
		if(Global.playerSetting.getTrackConvivaGenreValue() != null){
			tags.put("genre", Global.playerSetting.getTrackConvivaGenreValue());
		}else if(genreFromJson != null && genreFromJson.length() > 0){
			tags.put("genre", genreFromJson);
		}
	}

	@Override
	protected void beforePlayAction() {
		JalvilixDebuger.d(TAG,"beforePlayAction");
	}
	
	@Override
	protected void videoSurfaceCreated(){
		
	}

	/**
	 * Pauses monitoring when the surface goes away. mConvivaPause makes the next startConviva
	 * resume this session rather than create one.
	 */
	@Override
	protected void videoSurfaceDestoryed() {
		if(mConvivaSessionId >= 0){
			try {
				LivePass.pauseMonitor(mConvivaSessionId);
				mConvivaPause = true;
				JalvilixDebuger.d(TAG, "conviva pause");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onCueBegin() {
	}

	public void onCueEnd() {
	}

	public void onAdEvent(int eventType, IEvent adEvent) {
	}
	
	public int getDuration(){
		// Returns 0 when there is no video view.
		return this.mVideoView != null ? this.mVideoView.getDuration() : 0;
	}
	
	public int getCurrentPosition(){
		return this.mVideoView != null ? this.mVideoView.getCurrentPosition() : 0;
	}
	public String getVideoTitle(){
		return  this.mVideoTitle;
	}
	
	public String getVideoDescription(){
		return  this.mVideoDesc;
	}
	
	/**
	 * Returns -1 when there is no ad manager or it reports no remaining time.
	 */
	public int getAdRestTime(){
		int i = -1;
		if(this.ad_manager != null){
			Integer re = this.ad_manager.getAdRestTime();
			if(re != null)
				i = re;
		}
		return i;
	}
	
	public JSONObject getVideoJson(){
		return mVideoJson;
	}
	
	public void seekTo(int p){
		if(this.mVideoView != null)
			this.mVideoView.seekTo(p);
	}
	
	public String getCurrentMvpd(){
		return mCurrentMvpdId;
	}
	
	public ViewGroup getCompanionHolder(){
		// May return null when the root view has no view with the configured id;
		// setCompanionPicture checks for that.
		return (ViewGroup) this.getRootView().findViewById(Global.playerSetting.getCompanionHolderId());
	}
	/**
	 * Runs its work on the main thread and does nothing when the holder is missing. pr is the
	 * picture's aspect ratio and hr is the slot's. For example, a 300x100 picture for a 300x250
	 * slot gives pr 3.0 ≥ hr 1.2, so the width-limited branch sets nw to 300.
	 */
	public void setCompanionPicture(final Bitmap pic, final int width, final int height, final String url){
		screenShowDebugMessage("load companion width:" +  width + " height:" + height + " click url:" + url);
		this.runInMainThread(new Runnable(){
			@Override
			public void run(){
				int pw = pic.getWidth();
				int ph = pic.getHeight();
				ViewGroup holder = getCompanionHolder();
				if(holder != null){
					holder.setVisibility(View.VISIBLE);
					JalvilixDebuger.d(TAG, "companion  getMeasuredHeight " + holder.getMeasuredHeight());
					float pr = ((float)pw) / ph;
					float hr = ((float)width) / height;
				
					int nw;
					int nh;
					
					if (pr >= hr){
						nw = width;
						nh = (int)(height / pr);
					}else{
						nh = height;
						nw = (int)(height * pr);
					}
					
					JalvilixDebuger.d(TAG, "new companion image w:" + nw + " h:" + nh);
					
					RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					ImageView image = new ImageView(mContext);
					image.setLayoutParams(lay);
					// -1 is RelativeLayout.TRUE, so the image is centred both ways.
					lay.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
					lay.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					// Any earlier companion is removed, so only one companion image is in the
					// holder at a time.
					holder.removeAllViews();
					image.setImageBitmap(pic);
					holder.addView(image);
					JalvilixDebuger.d(TAG, "load companion image");
					JalvilixDebuger.d(TAG, "companion click url:" + url);
					// A click opens the URL with ACTION_VIEW only when the URL is non-empty.
					if (url != null && url.length() != 0){
						image.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								Uri uri = Uri.parse(url);
								Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
								activity.startActivity(launchBrowser);								
							}
						});
					}
				}		
			}
		});
	}

	@Override
	protected void onJalvilixVastEvent(final Vast vast,final long timestamp) {
		JalvilixDebuger.d(TAG, "GET vast, timestamp:" + timestamp);
		// The VAST is queued before its companion image is requested, so onNewVastSegment can take
		// it even if the image never loads. Load errors are only logged.
		addNewVast(vast);
		if(vast.static_resource != null){
			String bimUrl = vast.static_resource;
			JalvilixDebuger.d(TAG, "companion url:" + bimUrl);
			MulptiThreadImageLoader ml = new MulptiThreadImageLoader(1, new MulptiThreadImageLoader.onEventListener(){

				@Override
				public void imageLoaded(Bitmap bmp, int id) {
					JalvilixDebuger.d(TAG,"image load:" + id);
					vast.onCompanionBitmapReady(bmp);
				}

				@Override
				public void errorOnLoading(int id, String url, String message) {
					JalvilixDebuger.e(TAG, "load image failt:" + url + " id:" + id);
					
				}});
			ml.addPictureUrl(bimUrl, 100);
			ml.startLoad();
			
		}
		
		
	}
	

	@Override
	protected void onVidoeFrameClick() {
		// The VAST manager gets the click first; the base handling runs only when it returns
		// false.
		if(!this.m_vast_mamanger.onVideoClick())
			super.onVidoeFrameClick();
	}
	
	/**
	 * Positions of the previous and current tick. Both start at 0, so only a later backward jump
	 * counts as a new segment.
	 */
	private int mVastOldVideoPlayingPosition;
	private int mVastCurrentVideoPlayingPosition;
	private void addNewVast(final Vast vast){
		synchronized (this.mVastList){
			mVastList.add(vast);
		}	
	}
	
	/**
	 * Removes and returns the head of the queue, or null when it is empty.
	 */
	private Vast getFirstVast(){
		Vast re = null;
		synchronized (this.mVastList){
			if(this.mVastList.size() > 0){
				re = mVastList.remove(0);
			}
		}	
		return re;
	}
	
	/**
	 * Sends every non-null ping URL that the current VAST reports for this position. With no
	 * current VAST, nothing is sent.
	 */
	private void onVastVideoUpdatePosition(final int mVastCurrentVideoPlayingPosition){
		if(mCurrentVast != null){
			List<String> pings = mCurrentVast.getTimeLinePing(mVastCurrentVideoPlayingPosition);
			if(pings != null){
				for(String ping : pings ){
					if(ping != null){
						TrackerPing.ping(ping);
					}
				}
			}
		}
	}


	
	private void onNewVastSegment(final int newPosition){
		// It is the video start point,new iteration is coming, get rid of the old company banner.
		if(mCurrentVast != null){
			
			mCurrentVast = null;
		}
			
		// An empty queue means the segment is content, and no pings are sent for it. A queued VAST
		// with a duration of 0 or less is logged and dropped, so no pings are sent until the next
		// segment.
		Vast vast = getFirstVast();
		if(vast == null){
			screenShowDebugMessage("new video segment, but there is no vast ready, it is content video");
		}else{
			if(vast.duration_long > 0L){
				screenShowDebugMessage("new video segment, vast is ready, it is ad video! video duration:" + vast.duration_long);
				mCurrentVast = vast;
				mCurrentVast.loadCompanionPic(this);
			}else{
				JalvilixDebuger.e(TAG, "vast error, video duration:" + vast.duration);
			}	
		}		
	}

	/**
	 * The first segment starts at position 0 and never causes a backward jump, so the pre-roll
	 * VAST has to be set here rather than taken from the queue.
	 */
	public void setPreRollVast(final Vast vast){
		mCurrentVast = vast;
	}

	@Override
	protected void onMetaDataCueEnd(long timestamp) {
	}
	@Override
	protected void onMetaDataCueBegin(long timestamp) {
	}
}
