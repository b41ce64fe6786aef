/*
 * Stand-in for the IMA SDK's playback progress value
 * (com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate); see ../Ad.java for why.
 */
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    /** Progress while the time is not known yet. */
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTime;
    private final long duration;

    /** Both in milliseconds. */
    public VideoProgressUpdate(long currentTime, long duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getDuration() {
        return duration;
    }
}
