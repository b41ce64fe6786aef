/*
 * Stand-in for ExoPlayer 1.x's media-controller glue (com.google.android.exoplayer.util.PlayerControl), which is not
 * served: start and pause of an ExoPlayer.
 */
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }
}
