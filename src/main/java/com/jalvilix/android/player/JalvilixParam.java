/*
 * Holds the string keys that name player settings, grouped by area: video info URL prefix,
 * Facebook and Twitter share fields, preroll ad and tracking options, language, replay, screen,
 * caption and rating display options, and error data fields. The class has only constants, and
 * their string values, not the field names, are what must match wherever settings are stored or
 * read.
 */
package com.jalvilix.android.player;

public class JalvilixParam {
	public static final String VIDEO_META_URL_PREFIX="video_info_url_prefix";
	
	
	/**
	 * ShareManager looks up these same strings as literals, not through these constants, so the
	 * two must stay identical. It sends each one as the feed dialog field after the prefix, for
	 * example facebook_message as message.
	 */
	public static final String FACEBOOK_APP_ID="facebook_app_id";
	public static final String FACEBOOK_CAPTION="facebook_caption";
	public static final String FACEBOOK_DESCRIPTION="facebook_description";
	public static final String FACEBOOK_ICON="facebook_icon";
	public static final String FACEBOOK_LINK="facebook_link";
	public static final String FACEBOOK_MESSAGE="facebook_message";
	public static final String FACEBOOK_NAME="facebook_name";
	public static final String FACEBOOK_PICTURE="facebook_picture";
	public static final String FACEBOOK_SOURCE="facebook_source";
	public static final String FACEBOOK_STORY="facebook_story";
	public static final String FACEBOOK_TYPE="facebook_type";
	
	/**
	 * ShareManager reads twitter_related, twitter_hash_tags, twitter_via and twitter_url from the
	 * Twitter properties under these strings and sends them as related, hashtags, via and url. It
	 * does not read twitter_message from there, because the tweet text comes from
	 * getTwitterMessage.
	 */
	public static final String TWITTER_MESSAGE="twitter_message";
	public static final String TWITTER_URL="twitter_url";
	public static final String TWITTER_HASH_TAGS="twitter_hash_tags";
	public static final String TWITTER_RELATED="twitter_related";
	public static final String TWITTER_VIA="twitter_via";
	
	//freewheel setting key
	public static final String FREEWHEEL_ENABLE="free_wheel_enable";
	/**
	 * Each of these values is only a key name, and nothing in this class reads or checks the
	 * setting it names.
	 */
	public static final String FREEWHEEL_NETID="free_wheel_netid";
	public static final String FREEWHEEL_SERVER="free_wheel_server";
	public static final String FREEWHEEL_AUTOPLAY="free_wheel_auto_play";
	public static final String FREEWHEEL_PROFILE="free_wheel_profile";
	public static final String FREEWHEEL_SECTION="free_wheel_section";
	public static final String FREEWHEEL_DEBUG_VERBOSE="free_weel_debug_verbose";
	public static final String FREEWHEEL_KV_PAIRS="free_weel_key_value_pairs";
	/**
	 * Unlike its neighbours, this key's string is the upper-case constant name itself, so any
	 * lookup must use that exact case.
	 */
	public static final String FREEWHEEL_PREROLL_VAST_URL="FREEWHEEL_PREROLL_VAST_URL";
	public static final String FREEWHEEL_FALLBACK_ID="freewheel_fallback_id";
	public static final String FREEWHEEL_RESET_ON_REPLAY="free_weel_reset_on_replay";
	public static final String FREEWHEEL_REMAINDER_TIMER="freewheel_remainder";
	
	public static final String PLAYER_SETTING="playerSetting";
	public static final String PLAYER_LAN="player_lan";
	public static final String PLAYER_DEFAULT_LAN="player_default_lan";
	
	public static final String AUTO_REPLAY="auto_replay";
	
	public static final String TRACK_UIM_URL="tracker_uim_url";
	public static final String TRACK_ANALYTICS_TRACK_ID="tracker_analytics_track_id";
	public static final String TRACK_SESSION_ID="tracker_session_id";
	
	public static final String TRACK_CONVIVA_ENABLE="tracker_conviva_enable";
	public static final String TRACK_CONVIVA_TAGS="tracker_conviva_tags";	
	
	//Adobe pass setting keys
	public static final String ADOBE_PASS_CHANNEL="adobe_pass_channel";
	public static final String ADOBE_PASS_REQUESTER_ID="adobe_pass_requester_id";
	public static final String ADOBE_PASS_WHITE_LIST="adobe_pass_white_list";
	public static final String ADOBE_PASS_URL="adobe_pass_url";	
	public static final String ADOBE_PASS_COMING_SOON_LIST="adobe_pass_coning_soon_list";
	public static final String DISABLE_REPLAY_BUTTON="disable_replay_botton";	
	public static final String FULL_SCREEN_MODE="full_screen_mode";
	public static final String FULL_SCREEN_BUTTON="full_screen_button";
	public static final String CLOSE_CAPTION_MODE="close_caption_enable";
	public static final String CHANNEL_NAME="channel_name";
	public static final String SUB_CHANNEL_NAME="sub_channel_name";
	public static final String RATING_ICON_SHOW_TIME="show_rating_icon_time";
	public static final String ENABLE_RATING_LEFT_ICON="enable_rating_left_icon";
	public static final String ENABLE_RATING_RIGHT_ICON="enable_rating_right_icon";
	
	/**
	 * Like every field here, these are compile-time constants, so code compiled against them holds
	 * the string itself and has to be rebuilt if a value changes.
	 */
	public static final String ADOBE_PASS_MVPD_NAME= "adobepass_mvpd_name";
	public static final String ADOBE_PASS_ERROR_CODE="adobepass_error_code";
	
	public static final String ADOBE_PASS_ERROR_TRANSLATED_MESSAGE = "adobepass_error_translated_message";

	public static final String ADOBE_PASS_ERROR_DESCRIPTION="adobepass_error_description";
	
	
	public static final String CONVIVA_SERIES_NAME="conviva_series_name";
	public static final String CONVIVA_GENRE_VALUE="conviva_genre_value";
	
	
}
