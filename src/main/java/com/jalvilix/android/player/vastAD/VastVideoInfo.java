/*
 * Holds one ad media file's attributes in public fields; debugPrint logs all six on a single line
 * under the "MMPVideoInfo" tag.
 */
package com.jalvilix.android.player.vastAD;

import com.jalvilix.android.player.util.JalvilixDebuger;

public class VastVideoInfo {
    private static final String TAG = "MMPVideoInfo";
    public int bitrate;
    public String type;
    public int width;
    public int height;
    public String delivery;
    public String url;

    public void debugPrint()
    {
        JalvilixDebuger.d(TAG, "bitrate:" + bitrate + " type:" + type + " width:" + width
                + " height:" + height + " delivery:" + delivery + " url:" + url);
    }
}
