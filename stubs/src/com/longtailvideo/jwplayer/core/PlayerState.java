/*
 * Stand-in for the outside video player's playback state (com.longtailvideo.jwplayer.core.PlayerState), which is
 * not served. The stand-in JWPlayerView moves between these states.
 */
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    IDLE,
    PLAYING,
    PAUSED
}
