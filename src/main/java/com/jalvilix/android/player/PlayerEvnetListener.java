package com.jalvilix.android.player;

import android.os.Bundle;

/**
 * This listener is used to report player events such as errors, controller visibility changes and share button clicks.
 */
public interface PlayerEvnetListener {
	
	/**
	 * Event ids share one int space with the error codes below. A new id must not reuse 2-10, 100
	 * or 501-541.
	 */
	int SOCIAL_BUTTON_FACEBOOK=2;
	int SOCIAL_BUTTON_TWITTER=3;
	int SOCIAL_BUTTON_GOOGLE_PLUS=4;
	int SOCIAL_BUTTON_PINTEREST=5;
	int SOCIAL_BUTTON_WATCH_LIST=6;
	int SOCIAL_BUTTON_LIKE=7;
	int SOCIAL_BUTTON_SHARE=8;
	
	int SHOW_CONTROLLER_LAYER=9;
	
	int HIDE_CONTROLLER_LAYER=10;
	
	/**
	 * Kept equal to ErrorListener's codes.
	 */
	int ERROR_ADOBE_PASS_AUTH_FAIL=501;
	int ERROR_ADOBE_PASS_AUTH_EXCEPTION=503;
	int ERROR_PLAYER_JSON_CONTENT_ERROR=521;	
	int ERROR_PLAYER_JSON_LOAD_ERROR=523;
	int ERROR_PLAYER_MEDIA_PLAYER_ERROR=525;
	int ERROR_PLAYER_HLS_ERROR=526;
	int ERROR_PARAMETERS_ERROR=541;
	
	//to display debug 
	int SCREEN_DEBUG_MESSAGE=100;
    public boolean onEventHappen(int eventIdentify,String msg,Bundle data);

}
