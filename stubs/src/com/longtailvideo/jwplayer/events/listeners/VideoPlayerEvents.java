/*
 * Stand-in for the outside video player's event listener interfaces
 * (com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents), which are not served.
 */
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;

public interface VideoPlayerEvents {

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    /**
     * Position and duration are in milliseconds; the duration is -1 while it is unknown (live streams).
     */
    interface OnTimeListener {
        void onTime(long position, long duration);
    }

    interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    interface OnCompleteListener {
        void onComplete();
    }
}
