/*
 * Holds player configuration as one Serializable object: string, list and Properties values plus
 * boolean feature switches, each read and written through a getter and setter pair. The
 * no-argument constructor puts the fields into a known state through setDefaultValues, and the
 * deprecated Properties constructor calls it first and then overwrites many fields from string
 * keys. Some keys hold encoded objects that JalvilixUtil.string2Serializable turns back into
 * arrays or Properties. isValid checks the fields a caller must supply before use. debugPrintAll
 * finds every public get/is method by reflection and logs its value.
 */
package com.jalvilix.android.player;

import android.util.Log;

import com.jalvilix.android.player.data_objects.OneClosedCaptionSetting;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.JalvilixUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

/**
 * PlayerSetting is a class used for creating default player settings and user
 * used as a way of configuring player features.
 * 
 */
public class PlayerSetting implements Serializable {
	/**
	 * Log tag used by the error lines in isValid and the debug lines in debugPrintAll.
	 */
	private static final String TAG = "PlayerSetting";
	/**
	 * Fixed so that instances serialized earlier still deserialize; changing it makes reading them
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7016356465123353637L;
	private String adobePassChannel;
	/**
	 * In the Properties constructor this array is not a plain value: its string is decoded by
	 * string2Serializable and cast to String[].
	 */
	private String[] adobePassComingSoonList;
	private String adobePassRequesterId;
	private String adobePassUrl;
	private String[] adobePassWhiteList;
	private String videoMetaUrlPrefix;
	private Properties twitterProperties;
	private String twitterMessage;
	private String facebookAppId;
	private String facebookCaption;
	private String facebookDescription;
	private String facebookIconUrl;
	private String facebookLink;
	private Properties facebookProperties;
	private String trackUimSubChannelName;
	private String trackUimServerUrl;
	private String trackUimSectionName;
	private String freeWheelFallBackId;
	/**
	 * Decoded from an encoded string and cast to Properties in the Properties constructor, like
	 * the two list fields above.
	 */
	private Properties freeWheelKeyValuePairs;
	private String freeWheelNetId;
	private String freeWheelProfile;
	private String freeWheelRemainderTimerPosition;
	private String trackUimChannelName;
	private String freeWheelSection;
	private String freeWheelServer;
	private String trackSessionId;
	private String trackConvivaSeriesName;
	private String language;
	private String trackConvivaGenreValue;
	private String trackAnalyticsTrackId;
	/**
	 * setDefaultValues sets this to 5000; the Properties constructor can override it only with
	 * text that Integer.parseInt accepts.
	 */
	private long ratingIconShowTime;
	private boolean ratingRightIconEnable;
	private boolean ratingLeftIconEnable;
	private boolean trackConvivaEnable;
	private boolean fullScreenMode;
	private boolean fullScreenButtonEnable;
	private boolean freeWheelResetOnReplay;
	private boolean freeWheelEnable;
	private boolean freeWheelDebugVerbose;
	private boolean freeWheelAutoPlay;
	private boolean disableReplayButton;
	private boolean closeCaptionEnable;
	private boolean autoReplayAfterFinish;
	private boolean volumeButtonEnable;
	private boolean showShareButtom;

	private String freeWheelDemoVideoId;
	
	/**
	 * Reads a field declared further down, which Java allows inside method bodies;
	 * setDefaultValues starts it at false.
	 */
	public boolean isEnableM3u8ProxySaveTsFiles() {
		return enableM3u8ProxySaveTsFiles;
	}

	public void setEnableM3u8ProxySaveTsFiles(boolean enableM3u8ProxySaveTsFiles) {
		this.enableM3u8ProxySaveTsFiles = enableM3u8ProxySaveTsFiles;
	}

	/**
	 * These two sizes come from field initializers, not setDefaultValues, so a call to
	 * setDefaultValues leaves them at 600 and 400 or at any value set earlier.
	 */
	private int adobePassDialogWidth = 600;
	private int adobePassDialogHeight = 400;

	public boolean isShowShareButtom() {
		return showShareButtom;
	}

	public void setShowShareButtom(boolean showShareButtom) {
		this.showShareButtom = showShareButtom;
	}

	/**
	 * setDefaultValues does not touch this field, so it starts at Java's default of false and
	 * keeps any value set before a later setDefaultValues call.
	 */
	private boolean showLogo;
	
	// mmp
	private String mmpId;
	public String getMmpId() {
		return mmpId;
	}

	public void setMmpId(String mmpId) {
		this.mmpId = mmpId;
	}

	public String getMmpServerSideUrl() {
		return mmpServerSideUrl;
	}

	public void setMmpServerSideUrl(String mmpServerSideUrl) {
		this.mmpServerSideUrl = mmpServerSideUrl;
	}

	/**
	 * None of the mmp fields is read by either constructor or reset by setDefaultValues; they are
	 * null until their setters are called.
	 */
	private String mmpServerSideUrl;
	private String mmpServer;
	private String mmpLocation;
	
	/**
	 * A boxed Double that stays null unless set, so a caller unboxing the getter's result to
	 * double gets a NullPointerException when it was never set.
	 */
	private Double freeWheelLiveDuration;
	/**
	 * Starts at 0 from its initializer; setDefaultValues does not reset it.
	 */
	private int companionHolderId=0;
	private String freeWheelPreRollVastUrl;
	
	private boolean enableM3u8Proxy;
	private boolean enableMetadataFilter;
	private boolean freeWheelLiveServerSideEnable;
	private boolean freeWheelLiveClientSideEnable;
	private boolean screenDebugMessage;
	private boolean enableM3u8ProxyAddingTokenAtM3u8;
	private boolean enableM3u8ProxyAddingTokenAtTs;
	private boolean enableM3u8ProxySaveTsFiles;
	/**
	 * Not reset by setDefaultValues and not read by the Properties constructor; it is false until
	 * setHlsEnable is called.
	 */
	private boolean hlsEnable;

	
	/**
	 * Set only through its setter; neither constructor assigns it.
	 */
	private String freeWheelAdManagerUrl;
	public boolean isHlsEnable() {
		return hlsEnable;
	}

	public void setHlsEnable(boolean hlsEnable) {
		this.hlsEnable = hlsEnable;
	}

	public String getFreeWheelAdManagerUrl() {
		return freeWheelAdManagerUrl;
	}

	public void setFreeWheelAdManagerUrl(String freeWheelAdManagerUrl) {
		this.freeWheelAdManagerUrl = freeWheelAdManagerUrl;
	}

	public boolean isEnableM3u8ProxyAddingTokenAtM3u8() {
		return enableM3u8ProxyAddingTokenAtM3u8;
	}

	public void setEnableM3u8ProxyAddingTokenAtM3u8(
			boolean enableM3u8ProxyAddingTokenAtM3u8) {
		this.enableM3u8ProxyAddingTokenAtM3u8 = enableM3u8ProxyAddingTokenAtM3u8;
	}

	public boolean isEnableM3u8ProxyAddingTokenAtTs() {
		return enableM3u8ProxyAddingTokenAtTs;
	}

	public void setEnableM3u8ProxyAddingTokenAtTs(
			boolean enableM3u8ProxyAddingTokenAtTs) {
		this.enableM3u8ProxyAddingTokenAtTs = enableM3u8ProxyAddingTokenAtTs;
	}

	/**
	 * Null by default. The setter stores the caller's list reference as is, so later changes to
	 * that list show through getClosedCaptionList.
	 */
	private List<OneClosedCaptionSetting> closedCaptionList;

	/**
	 * The P12 path and password are filled only through their setters; neither constructor reads
	 * them.
	 */
	private String adobePassP12FilePath;
	private String adobePassPassword;
	public boolean isScreenDebugMessage() {
		return screenDebugMessage;
	}

	public void setScreenDebugMessage(boolean screenDebugMessage) {
		this.screenDebugMessage = screenDebugMessage;
	}

	public boolean isFreeWheelLiveServerSideEnable() {
		return freeWheelLiveServerSideEnable;
	}

	public void setFreeWheelLiveServerSideEnable(
			boolean freeWheelLiveServerSideEnable) {
		this.freeWheelLiveServerSideEnable = freeWheelLiveServerSideEnable;
	}

	public boolean isFreeWheelLiveClientSideEnable() {
		return freeWheelLiveClientSideEnable;
	}

	public void setFreeWheelLiveClientSideEnable(
			boolean freeWheelLiveClientSideEnable) {
		this.freeWheelLiveClientSideEnable = freeWheelLiveClientSideEnable;
	}

	public boolean isEnableMetadataFilter() {
		return enableMetadataFilter;
	}

	public void setEnableMetadataFilter(boolean enableMetadataFilter) {
		this.enableMetadataFilter = enableMetadataFilter;
	}



	public boolean isActivityReady() {
		return activityReady;
	}

	public void setActivityReady(boolean activityReady) {
		this.activityReady = activityReady;
	}

	/**
	 * Java default false; setDefaultValues leaves it alone.
	 */
	private boolean activityReady;

	/**
	 * Calls this() first so every field gets its default before the keys are applied. A missing
	 * string key sets the field to null, which matches its default. A missing boolean key makes
	 * the field false through convertToBoolean, even where the default is true. For example,
	 * without "full_screen_button" fullScreenButtonEnable ends up false, not true.
	 * volumeButtonEnable and showShareButtom are not read here and stay true.
	 */
	@Deprecated
	public PlayerSetting(Properties paras){
		this();
		adobePassChannel = paras.getProperty("adobe_pass_channel");
		// If the decoded object is not a String[], the cast throws ClassCastException and the
		// constructor fails.
		adobePassComingSoonList = (String[])JalvilixUtil.string2Serializable(paras.getProperty("adobe_pass_coning_soon_list"));
		adobePassRequesterId = paras.getProperty("adobe_pass_requester_id");
		adobePassUrl = paras.getProperty("adobe_pass_url");
		adobePassWhiteList=(String[])JalvilixUtil.string2Serializable(paras.getProperty("adobe_pass_white_list"));
		videoMetaUrlPrefix =paras.getProperty("video_info_url_prefix");
		trackUimSubChannelName =paras.getProperty("sub_channel_name");
		trackUimServerUrl =paras.getProperty("tracker_uim_url");
		trackUimChannelName =paras.getProperty("channel_name");
		freeWheelFallBackId =paras.getProperty("freewheel_fallback_id");
		freeWheelKeyValuePairs =(Properties)JalvilixUtil.string2Serializable(paras.getProperty("free_weel_key_value_pairs"));
		freeWheelNetId =paras.getProperty("free_wheel_netid");
		freeWheelProfile =paras.getProperty("free_wheel_profile");
		freeWheelRemainderTimerPosition =paras.getProperty("freewheel_remainder");
		freeWheelSection =paras.getProperty("free_wheel_section");
		freeWheelServer =paras.getProperty("free_wheel_server");
		trackSessionId =paras.getProperty("tracker_session_id");
		trackConvivaSeriesName =paras.getProperty("conviva_series_name");
		trackConvivaGenreValue =paras.getProperty("conviva_genre_value");
		language =paras.getProperty("player_lan");
		trackAnalyticsTrackId = paras.getProperty("tracker_analytics_track_id");
		// Any parse failure is swallowed and the 5000 set by this() stays. For example "7000"
		// gives 7000, while an absent key or "abc" keeps 5000. Values beyond int range also fail
		// here, even though the field is a long.
		try{ratingIconShowTime = Integer.parseInt(paras.getProperty("show_rating_icon_time"));}catch(Exception e){}
		// Each switch is true only for the text "true" in any letter case. "TRUE" gives true;
		// "yes", "1" or an absent key give false.
		ratingRightIconEnable=this.convertToBoolean(paras, "enable_rating_right_icon");
		ratingLeftIconEnable=this.convertToBoolean(paras, "enable_rating_left_icon");
		trackConvivaEnable=this.convertToBoolean(paras, "tracker_conviva_enable");
		fullScreenMode=this.convertToBoolean(paras, "full_screen_mode");		
		fullScreenButtonEnable=this.convertToBoolean(paras, "full_screen_button");
		freeWheelResetOnReplay=this.convertToBoolean(paras, "free_weel_reset_on_replay");
		freeWheelEnable=this.convertToBoolean(paras, "free_wheel_enable");
		freeWheelDebugVerbose=this.convertToBoolean(paras, "free_weel_debug_verbose");
		freeWheelAutoPlay=this.convertToBoolean(paras, "free_wheel_auto_play");
		disableReplayButton=this.convertToBoolean(paras, "disable_replay_botton");
		closeCaptionEnable=this.convertToBoolean(paras, "close_caption_enable");
		autoReplayAfterFinish=this.convertToBoolean(paras, "auto_replay");
	}

	/**
	 * Resets most fields to fixed defaults, but not all of them: the dialog sizes, showLogo,
	 * hlsEnable, activityReady, the mmp, live-duration, companion, demo-id, ad-manager and VAST
	 * fields are left as they are. It is called from the no-argument constructor. An override in a
	 * subclass would therefore run before that subclass's own field initializers.
	 */
	protected void setDefaultValues(){
		adobePassChannel = null;
		adobePassComingSoonList = null;
		adobePassRequesterId = null;
		adobePassUrl = null;
		adobePassWhiteList=null;
		videoMetaUrlPrefix =null;
		twitterProperties =null;
		twitterMessage =null;
		facebookAppId =null;
		facebookCaption =null;
		facebookDescription =null;
		facebookIconUrl =null;
		facebookLink =null;
		facebookProperties =null;
		trackUimSubChannelName =null;
		trackUimServerUrl =null;
		trackUimSectionName=null;
		freeWheelFallBackId =null;
		freeWheelKeyValuePairs =null;
		freeWheelNetId =null;
		freeWheelProfile =null;
		freeWheelRemainderTimerPosition =null;
		trackUimChannelName =null;
		freeWheelSection =null;
		freeWheelServer =null;
		trackSessionId =null;
		trackConvivaSeriesName =null;
		language =null;
		trackConvivaGenreValue =null;
		trackAnalyticsTrackId = null;
		// Default display time for the rating icon; the Properties constructor starts from this
		// value.
		ratingIconShowTime=5000L;
		ratingLeftIconEnable= false;
		trackConvivaEnable=false;
		ratingRightIconEnable=false;
		fullScreenMode=false;		
		// Besides this one, freeWheelResetOnReplay, freeWheelAutoPlay, volumeButtonEnable and
		// showShareButtom also default to true; every other switch set here defaults to false.
		fullScreenButtonEnable=true;
		freeWheelResetOnReplay=true;
		freeWheelEnable=false;
		freeWheelDebugVerbose=false;
		freeWheelAutoPlay=true;
		disableReplayButton=false;
		closeCaptionEnable=false;
		autoReplayAfterFinish=false;
		volumeButtonEnable=true;
		showShareButtom = true;
		enableMetadataFilter = false;
		freeWheelLiveServerSideEnable = false;
		freeWheelLiveClientSideEnable = false;
		screenDebugMessage = false;
		enableM3u8ProxyAddingTokenAtM3u8 = false;   
		enableM3u8ProxyAddingTokenAtTs = false;
		enableM3u8Proxy = false;
		enableM3u8ProxySaveTsFiles = false;
		closedCaptionList = null;
	}
	
	/**
	 * Every other way of building an instance goes through here, so defaults are in place before
	 * any field is overwritten.
	 */
	public PlayerSetting(){
		setDefaultValues();
	}

	private boolean convertToBoolean(Properties paras,String key){
		// Putting the literal first means a missing key (null from getProperty) simply compares
		// unequal and gives false, with no NullPointerException.
		if ("true".equalsIgnoreCase(paras.getProperty(key))){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Checks do not stop at the first problem. Every failed rule logs its own error and clears the
	 * result, so one call reports all problems at once. The video meta URL prefix is always
	 * required, while the four FreeWheel fields are required only when FreeWheel is enabled. For
	 * example, with freeWheelEnable true, freeWheelNetId "" and freeWheelServer null, it logs two
	 * errors and returns false.
	 */
	public boolean isValid(){
		boolean re = true;
		// Null and the empty string are both rejected; a string of spaces passes.
		if(videoMetaUrlPrefix == null || videoMetaUrlPrefix.length() == 0 ){
			Log.e(TAG, "video meta url prefix can not be empty, using setVideoMetaUrlPrefix to set it");
			re = false;
		}

		// With FreeWheel off, its netId, server, section and profile may be null without affecting
		// the result.
		if(freeWheelEnable){
			if(freeWheelNetId == null || freeWheelNetId.length() == 0){
				Log.e(TAG, "When enable freeWheell, the NetId can not be empty or null");
				re = false;
			}
			if(freeWheelServer == null || freeWheelServer.length() == 0){
				Log.e(TAG, "When enable freeWheell, the freeWheelServer can not be empty or null");
				re = false;
			}
			if(freeWheelSection == null || freeWheelSection.length() == 0)
			{
				Log.e(TAG, "When enable freeWheell, the freeWheelSection can not be empty or null");
				re = false;
			}
			if(freeWheelProfile == null || freeWheelProfile.length() == 0){
				Log.e(TAG, "When enable freeWheell, the freeWheelProfile can not be empty or null");
				re = false;
			}
		}
		return re;
	}

	public boolean isFreeWheelEnable() {
		return freeWheelEnable;
	}

	public void setFreeWheelEnable(boolean freeWheelEnable) {
		this.freeWheelEnable = freeWheelEnable;
	}

	public String getFreeWheelNetId() {
		return freeWheelNetId;
	}

	public void setFreeWheelNetId(String freeWheelNetId) {
		this.freeWheelNetId = freeWheelNetId;
	}

	public String getFreeWheelServer() {
		return freeWheelServer;
	}

	public void setFreeWheelServer(String freeWheelServer) {
		this.freeWheelServer = freeWheelServer;
	}

	public String getFreeWheelRemainderTimerPosition() {
		return freeWheelRemainderTimerPosition;
	}

	public void setFreeWheelRemainderTimerPosition(
			String freeWheelRemainderTimerPosition) {
		this.freeWheelRemainderTimerPosition = freeWheelRemainderTimerPosition;
	}

	public String getFreeWheelProfile() {
		return freeWheelProfile;
	}

	public void setFreeWheelProfile(String freeWheelProfile) {
		this.freeWheelProfile = freeWheelProfile;
	}

	public boolean isFreeWheelResetOnReplay() {
		return freeWheelResetOnReplay;
	}

	public void setFreeWheelResetOnReplay(boolean freeWheelResetOnReplay) {
		this.freeWheelResetOnReplay = freeWheelResetOnReplay;
	}

	public String getFreeWheelFallBackId() {
		return freeWheelFallBackId;
	}

	public void setFreeWheelFallBackId(String freeWheelFallBackId) {
		this.freeWheelFallBackId = freeWheelFallBackId;
	}

	public String getFreeWheelSection() {
		return freeWheelSection;
	}

	public void setFreeWheelSection(String freeWheelSection) {
		this.freeWheelSection = freeWheelSection;
	}

	public boolean isFreeWheelDebugVerbose() {
		return freeWheelDebugVerbose;
	}

	public void setFreeWheelDebugVerbose(boolean freeWheelDebugVerbose) {
		this.freeWheelDebugVerbose = freeWheelDebugVerbose;
	}

	public Properties getFreeWheelKeyValuePairs() {
		return freeWheelKeyValuePairs;
	}

	public void setFreeWheelKeyValuePairs(Properties freeWheelKeyValuePairs) {
		this.freeWheelKeyValuePairs = freeWheelKeyValuePairs;
	}

	public String getFacebookCaption() {
		return facebookCaption;
	}

	public void setFacebookCaption(String facebookCaption) {
		this.facebookCaption = facebookCaption;
	}

	public String getFacebookAppId() {
		return facebookAppId;
	}

	public void setFacebookAppId(String facebookAppId) {
		this.facebookAppId = facebookAppId;
	}

	public String getFacebookIconUrl() {
		return facebookIconUrl;
	}

	public void setFacebookIconUrl(String facebookIconUrl) {
		this.facebookIconUrl = facebookIconUrl;
	}

	public String getFacebookDescription() {
		return facebookDescription;
	}

	public void setFacebookDescription(String facebookDescription) {
		this.facebookDescription = facebookDescription;
	}

	public String getFacebookLink() {
		return facebookLink;
	}

	public void setFacebookLink(String facebookLink) {
		this.facebookLink = facebookLink;
	}

	public String getTwitterMessage() {
		return twitterMessage;
	}

	public void setTwitterMessage(String twitterMessage) {
		this.twitterMessage = twitterMessage;
	}

	public String getTrackUimServerUrl() {
		return trackUimServerUrl;
	}

	public void setTrackUimServerUrl(String trackUimServerUrl) {
		this.trackUimServerUrl = trackUimServerUrl;
	}

	public String getTrackAnalyticsTrackId() {
		return this.trackAnalyticsTrackId;
	}

	public void setTrackAnalyticsTrackId(String trackAnalyticsTrackId) {
		this.trackAnalyticsTrackId = trackAnalyticsTrackId;
	}

	public String getTrackUimSubChannelName() {
		return trackUimSubChannelName;
	}

	public void setTrackUimSubChannelName(String trackUimSubChannelName) {
		this.trackUimSubChannelName = trackUimSubChannelName;
	}

	public String getTrackUimChannelName() {
		return trackUimChannelName;
	}

	public void setTrackUimChannelName(String trackUimChannelName) {
		this.trackUimChannelName = trackUimChannelName;
	}

	public String getTrackSessionId() {
		return trackSessionId;
	}

	public void setTrackSessionId(String trackSessionId) {
		this.trackSessionId = trackSessionId;
	}

	public String getVideoMetaUrlPrefix() {
		return videoMetaUrlPrefix;
	}

	public void setVideoMetaUrlPrefix(String videoMetaUrlPrefix) {
		this.videoMetaUrlPrefix = videoMetaUrlPrefix;
	}

	public String getAdobePassRequesterId() {
		return adobePassRequesterId;
	}

	public void setAdobePassRequesterId(String adobePassRequesterId) {
		this.adobePassRequesterId = adobePassRequesterId;
	}

	public String getAdobePassChannel() {
		return adobePassChannel;
	}

	public void setAdobePassChannel(String adobePassChannel) {
		this.adobePassChannel = adobePassChannel;
	}

	public String getAdobePassUrl() {
		return adobePassUrl;
	}

	public void setAdobePassUrl(String adobePassUrl) {
		this.adobePassUrl = adobePassUrl;
	}

	public String[] getAdobePassComingSoonList() {
		return adobePassComingSoonList;
	}

	public void setAdobePassComingSoonList(String[] adobePassComingSoonList) {
		this.adobePassComingSoonList = adobePassComingSoonList;
	}

	public String[] getAdobePassWhiteList() {
		return adobePassWhiteList;
	}

	public void setAdobePassWhiteList(String[] adobePassWhiteList) {
		this.adobePassWhiteList = adobePassWhiteList;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isFullScreenMode() {
		return fullScreenMode;
	}

	public void setFullScreenMode(boolean fullScreenMode) {
		this.fullScreenMode = fullScreenMode;
	}

	public boolean isFullScreenButtonEnable() {
		return fullScreenButtonEnable;
	}

	public void setFullScreenButtonEnable(boolean fullScreenButtonEnable) {
		this.fullScreenButtonEnable = fullScreenButtonEnable;
	}

	public boolean isTrackConvivaEnable() {
		return trackConvivaEnable;
	}

	public void setTrackConvivaEnable(boolean trackConvivaEnable) {
		this.trackConvivaEnable = trackConvivaEnable;
	}

	public String getTrackConvivaGenreValue() {
		return trackConvivaGenreValue;
	}

	public void setTrackConvivaGenreValue(String trackConvivaGenreValue) {
		this.trackConvivaGenreValue = trackConvivaGenreValue;
	}

	public String getTrackConvivaSeriesName() {
		return trackConvivaSeriesName;
	}

	public void setTrackConvivaSeriesName(String trackConvivaSeriesName) {
		this.trackConvivaSeriesName = trackConvivaSeriesName;
	}

	public String getAdobePassP12FilePath() {
		return adobePassP12FilePath;
	}

	public void setAdobePassP12FilePath(String adobePassP12FilePath) {
		this.adobePassP12FilePath = adobePassP12FilePath;
	}

	public String getAdobePassPassword() {
		return adobePassPassword;
	}

	public void setAdobePassPassword(String adobePassPassword) {
		this.adobePassPassword = adobePassPassword;
	}

	public boolean isCloseCaptionEnable() {
		return closeCaptionEnable;
	}

	public void setCloseCaptionEnable(boolean closeCaptionEnable) {
		this.closeCaptionEnable = closeCaptionEnable;
	}

	public boolean isRatingLeftIconEnable() {
		return ratingLeftIconEnable;
	}

	public void setRatingLeftIconEnable(boolean ratingLeftIconEnable) {
		this.ratingLeftIconEnable = ratingLeftIconEnable;
	}

	public boolean isRatingRightIconEnable() {
		return ratingRightIconEnable;
	}

	public void setRatingRightIconEnable(boolean ratingRightIconEnable) {
		this.ratingRightIconEnable = ratingRightIconEnable;
	}

	public long getRatingIconShowTime() {
		return ratingIconShowTime;
	}

	public void setRatingIconShowTime(long ratingIconShowTime) {
		this.ratingIconShowTime = ratingIconShowTime;
	}


	/**
	 * getMethods returns all public methods, including ones inherited from Object. Any name
	 * starting with "get" or "is" is invoked with no arguments and logged as "name:value".
	 * Object's getClass also matches, so its class line appears in the output. Methods come back
	 * in no fixed order.
	 */
	public void debugPrintAll(){
		JalvilixDebuger.printCallingTrace();
		Class<? extends PlayerSetting> ps = this.getClass();
		Method[] methods = ps.getMethods();
		for(Method m : methods){
			String name = m.getName();				
			// indexOf(...) == 0 is a prefix test, the same as startsWith. It also matches any
			// method whose name merely begins with these letters.
			if(name.indexOf("get") == 0 || name.indexOf("is") == 0){
				Object res = null;
				try {
					// invoke(this) passes no arguments, so a matching method that takes parameters
					// throws IllegalArgumentException. That exception is caught below, its stack
					// trace is printed, and the loop continues.
					res = m.invoke(this);
					JalvilixDebuger.d(TAG, name+":"+res);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					// Wraps an exception thrown by the getter itself; that getter is skipped and
					// the rest are still logged.
					e.printStackTrace();
				}
			}
		}
	}
	public boolean isDisableReplayButton() {
		return disableReplayButton;
	}

	public void setDisableReplayButton(boolean disableReplayButton) {
		this.disableReplayButton = disableReplayButton;
	}

	/**
	 * Set from the "auto_replay" key in the Properties constructor; false by default.
	 */
	public boolean isAutoReplayAfterFinish() {
		return autoReplayAfterFinish;
	}

	/**
	 * The parameter name autReplayAfterFinish differs from the field it sets.
	 */
	public void setAutoReplayAfterFinish(boolean autReplayAfterFinish) {
		this.autoReplayAfterFinish = autReplayAfterFinish;
	}

	/**
	 * Null unless set; setDefaultValues clears it, and the Properties constructor never reads it.
	 */
	public Properties getFacebookProperties() {
		return facebookProperties;
	}
	
	public void setFacebookProperties(Properties facebookProperies) {
		this.facebookProperties = facebookProperies;
	}
	
	/**
	 * Like the Facebook properties, cleared by setDefaultValues and filled only through its
	 * setter.
	 */
	public Properties getTwitterProperties() {
		return twitterProperties;
	}
	public boolean isShowLogo() {
		return showLogo;
	}

	public void setShowLogo(boolean showLogo) {
		this.showLogo = showLogo;
	}
	
	public void setTwitterProperties(Properties twitterProperties) {
		this.twitterProperties = twitterProperties;
	}
	/**
	 * Defaults to true in setDefaultValues; the Properties constructor sets it from
	 * "free_wheel_auto_play".
	 */
	public boolean isFreeWheelAutoPlay() {
		return freeWheelAutoPlay;
	}
	/**
	 * Returns null when no live duration was set; see the field note about unboxing.
	 */
	public Double getFreeWheelLiveDuration() {
		return freeWheelLiveDuration;
	}
	public void setFreeWheelLiveDuration(Double freeWheelLiveDuration) {
		this.freeWheelLiveDuration = freeWheelLiveDuration;
	}
	public String getFreeWheelDemoVideoId() {
		return freeWheelDemoVideoId;
	}
	public void setFreeWheelDemoVideoId(String freeWheelDemoVideoId) {
		this.freeWheelDemoVideoId = freeWheelDemoVideoId;
	}
	public void setFreeWheelAutoPlay(boolean freeWheelAutoPlay) {
		this.freeWheelAutoPlay = freeWheelAutoPlay;
	}
	/**
	 * Starts at 600 from the field initializer; setDefaultValues does not reset it.
	 */
	public int getAdobePassDialogWidth() {
		return adobePassDialogWidth;
	}
	public void setAdobePassDialogWidth(int adobePassDialogWidth) {
		this.adobePassDialogWidth = adobePassDialogWidth;
	}
	/**
	 * Starts at 400 from the field initializer, like the width.
	 */
	public int getAdobePassDialogHeight() {
		return adobePassDialogHeight;
	}
	public void setAdobePassDialogHeight(int adobePassDialogHeight) {
		this.adobePassDialogHeight = adobePassDialogHeight;
	}

	/**
	 * Defaults to true and is not read by the Properties constructor.
	 */
	public boolean isVolumeButtonEnable() {
		return volumeButtonEnable;
	}

	public void setVolumeButtonEnable(boolean volumeButtonEnable) {
		this.volumeButtonEnable = volumeButtonEnable;
	}

	public String getMmpServer() {
		return mmpServer;
	}
	public void setMmpServer(String mmpServer) {
		this.mmpServer = mmpServer;
	}
	public String getMmpLocation() {
		return mmpLocation;
	}
	public void setMmpLocation(String mmpLocation) {
		this.mmpLocation = mmpLocation;
	}
	/**
	 * Cleared to null by setDefaultValues; no Properties key maps to it.
	 */
	public String getTrackUimSectionName() {
		return trackUimSectionName;
	}
	public void setTrackUimSectionName(String trackUimSectionName) {
		this.trackUimSectionName = trackUimSectionName;
	}
	/**
	 * Starts at 0; neither constructor changes it.
	 */
	public int getCompanionHolderId() {
		return companionHolderId;
	}
	public void setCompanionHolderId(int companionHolderId) {
		this.companionHolderId = companionHolderId;
	}
	/**
	 * Defaults to false in setDefaultValues and is changed only through setEnableM3u8Proxy.
	 */
	public boolean isEnableM3u8Proxy() {
		return enableM3u8Proxy;
	}
	public void setEnableM3u8Proxy(boolean enableM3u8Proxy) {
		this.enableM3u8Proxy = enableM3u8Proxy;
	}
	/**
	 * Not reset by setDefaultValues; null until set.
	 */
	public String getFreeWheelPreRollVastUrl() {
		return freeWheelPreRollVastUrl;
	}
	public void setFreeWheelPreRollVastUrl(String freeWheelPreRollVastUrl) {
		this.freeWheelPreRollVastUrl = freeWheelPreRollVastUrl;
	}

	
	/**
	 * Returns the stored list itself, or null when none was set; changes made through it alter
	 * this setting's list.
	 */
	public List<OneClosedCaptionSetting> getClosedCaptionList() {
		return closedCaptionList;
	}

	public void setClosedCaptionList(List<OneClosedCaptionSetting> closedCaptionList) {
		this.closedCaptionList = closedCaptionList;
	}



}
