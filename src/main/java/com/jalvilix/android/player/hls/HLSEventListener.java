package com.jalvilix.android.player.hls;

import java.util.Vector;

/**
 * Listener for HLS Events
 */
public interface HLSEventListener
{
    // declare constants
    public static final int NATIVE_PROCESSING_ERROR = -30014;
    /**
     * Error codes passed to errorOccurred; all are negative, from -30011 to -30015.
     */
    public static final int COMMUNICATION_PROTOCOL_ERROR = -30015;
    public static final int SEGMENT_DOWNLOAD_CONNECTION_ERROR = -30011;
    public static final int PLAYLIST_PARSE_CONNECTION_ERROR = -30012;
    public static final int NOT_ENOUGH_BANDWIDTH =  -30013;

    /**
     * Live and on-demand type codes, separate from the content-type codes below.
     */
    public static final int VIDEO_TYPE_LIVE = 2;
    public static final int VIDEO_TYPE_VOD = 1;


    public static final int VIDEO_CONTENT_TYPE_CONTENT = 2;
    public static final int VIDEO_CONTENT_TYPE_AD = 1;
    public static final int VIDEO_CONTENT_TYPE_UNKNOWN = 0;

    void videoComplete();


    /**
     *  Inform the delegate that something went wrong
     * @param errorVal - the error value
     */
    void errorOccurred(int errorVal);

    /**
     * Tell Caller that metadata has been received
     * @param metadata The metadata block
     */
    void metadataReceived(byte[] metadata, long pts);

    void onSeekCompleted(String seekPos, long videoType);


    void resetPlayer(String seekPos, long videoType);

    void onBitrateChanged(String pts, long type);

    /**
     * bitrates lists the choices on offer; currentBitrate is the one in use.
     */
    void notifyAvailableBitrates(Vector<Integer> bitrates, int currentBitrate);

    void onNextUrlComingSoon();
    
    void notifyVideoType(int hlsType, int currentType);
}
