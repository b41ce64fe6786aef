/*
 * Stand-in for ExoPlayer 1.x's player interface (com.google.android.exoplayer.ExoPlayer), which is not served
 * (only 2.x is, under another package). The in-tree ImaAdPlayerAdapter uses the state constants as case labels.
 */
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** A duration or position that is not known. */
    long UNKNOWN_TIME = -1;

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    int getPlaybackState();

    long getDuration();

    long getCurrentPosition();

    void release();
}
