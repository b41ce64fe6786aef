package com.jalvilix.android.player.m3u8proxy;

import android.os.Bundle;

/**
 * Receiver of video events
 * 
 *
 */
public interface VideoEventListener {

	public static final int EVENT_METADATA_COMMING = 100;
	public static final int EVENT_TIMESTAMP = 101;
	public static final int EVENT_NEW_M3U8_URL = 102;
	
	/**
	 * Receiver method
	 * 
	 * @param eventType convenient type is VideoEventListener.EVENT_xxx
	 * @param data
	 *            extra data of the event. Can be null. Might have different
	 *            types depending on the event id.
	 */
	public void onVideoEvent(int eventType, Bundle data);
}
