/*
 * Plain record of one MediaFile entry, filled field by field by the XML handler and read when
 * choosing which video to play.
 */
package com.jalvilix.android.player.mmp;

import com.jalvilix.android.player.util.JalvilixDebuger;

public class MMPVideoInfo {
	private static final String TAG = "MMPVideoInfo";
	
	public int bitrate;
	public String type;
	public int width;
	public int height;
	public String delivery;
	
	public String url;
	
	
	public void debugPrint() {
		JalvilixDebuger.d(TAG, "bitrate:" + bitrate + " type:" + type + " width:" + width + " height:" + height + " delivery:" + delivery + " url:" + url);
	}
}
