/*
 * Declares the numeric error codes and the onError callback, which receives a code with a message
 * and a Bundle of data and returns an int.
 */
package com.jalvilix.android.player;

import android.os.Bundle;

public interface ErrorListener {
	int ERROR_ADOBE_PASS_AUTH_FAIL=501;
	int ERROR_ADOBE_PASS_AUTH_EXCEPTION=503;
	int ERROR_PLAYER_JSON_CONTENT_ERROR=521;
	int ERROR_PLAYER_JSON_LOAD_ERROR=523;
	int ERROR_PLAYER_MEDIA_PLAYER_ERROR=525;
	int ERROR_PLAYER_HLS_ERROR=526;
	int ERROR_PARAMETERS_ERROR=541;
	
	int onError(int errorCode, String message,Bundle data);
}
