/*
 * Stand-in for the outside video player's view (com.longtailvideo.jwplayer.JWPlayerView), which is not served.
 * It shows no picture: load() keeps the playlist item and hands its first source to a ContentPlayer, which keeps
 * the playback time; while playing, a Handler on the main looper reports the time to the time listeners every
 * 100 ms, so the app's own event code runs. Autostart comes from the layout attribute jw_autostart (declared in
 * res/values/libstubs.xml); a tap on the view plays or pauses, as the player's controls do.
 */
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer.ExoPlayer;
import com.longtailvideo.jwplayer.c.ContentPlayer;
import com.longtailvideo.jwplayer.c.PlayerManager;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;

public class JWPlayerView extends FrameLayout {

    private static final long TIME_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerManager playerManager = new PlayerManager();
    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArrayList<VideoPlayerEvents.OnFullscreenListener>();
    private final List<VideoPlayerEvents.OnTimeListener> timeListeners = new ArrayList<VideoPlayerEvents.OnTimeListener>();
    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new ArrayList<VideoPlayerEvents.OnPlayListener>();
    private final List<VideoPlayerEvents.OnCompleteListener> completeListeners = new ArrayList<VideoPlayerEvents.OnCompleteListener>();
    private boolean autostart;
    private boolean fullscreen;
    /** Set by onPause when it stopped playback, so that onResume plays on. */
    private boolean resumePlaying;
    private PlayerState state = PlayerState.IDLE;
    private PlaylistItem playlistItem;

    private final Runnable timeTick = new Runnable() {
        @Override
        public void run() {
            ContentPlayer player = playerManager.currentPlayer;
            for (VideoPlayerEvents.OnTimeListener listener : new ArrayList<VideoPlayerEvents.OnTimeListener>(timeListeners)) {
                listener.onTime(player.getCurrentPosition(), player.getDuration());
            }
            handler.postDelayed(this, TIME_INTERVAL);
        }
    };

    private final ContentPlayer.PlayerListener playerListener = new ContentPlayer.PlayerListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == ExoPlayer.STATE_ENDED) {
                handler.removeCallbacks(timeTick);
                state = PlayerState.IDLE;
                // the last time event is the end itself
                ContentPlayer player = playerManager.currentPlayer;
                for (VideoPlayerEvents.OnTimeListener listener : new ArrayList<VideoPlayerEvents.OnTimeListener>(timeListeners)) {
                    listener.onTime(player.getDuration(), player.getDuration());
                }
                for (VideoPlayerEvents.OnCompleteListener listener : new ArrayList<VideoPlayerEvents.OnCompleteListener>(completeListeners)) {
                    listener.onComplete();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }
    };

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("jw_autostart".equals(attrs.getAttributeName(i))) {
                autostart = attrs.getAttributeBooleanValue(i, false);
            }
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == PlayerState.PLAYING) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    public void addOnTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        timeListeners.add(listener);
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
        playListeners.add(listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    /**
     * Replaces what was loaded with the item's first source; plays it at once when autostart is on.
     */
    public void load(PlaylistItem item) {
        handler.removeCallbacks(timeTick);
        playerManager.releasePlayer(true);
        playlistItem = item;
        state = PlayerState.IDLE;
        playerManager.createPlayer(item.getSources().get(0).getFile(), false, 0, true).setListener(playerListener);
        if (autostart) {
            play();
        }
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public void play() {
        ContentPlayer player = playerManager.currentPlayer;
        if (player != null && state != PlayerState.PLAYING) {
            PlayerState oldState = state;
            state = PlayerState.PLAYING;
            player.playerControl.start();
            for (VideoPlayerEvents.OnPlayListener listener : new ArrayList<VideoPlayerEvents.OnPlayListener>(playListeners)) {
                listener.onPlay(oldState);
            }
            handler.post(timeTick);
        }
    }

    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
            playerManager.currentPlayer.playerControl.pause();
            handler.removeCallbacks(timeTick);
        }
    }

    /**
     * Tells the fullscreen listeners when the state changes. The second argument (the caller passes true) makes no
     * difference here.
     */
    public void setFullscreen(boolean fullscreen, boolean handleRotation) {
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<VideoPlayerEvents.OnFullscreenListener>(fullscreenListeners)) {
                listener.onFullscreen(fullscreen);
            }
        }
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void onResume() {
        if (resumePlaying) {
            resumePlaying = false;
            play();
        }
    }

    public void onPause() {
        resumePlaying = state == PlayerState.PLAYING;
        pause();
    }

    public void onDestroy() {
        handler.removeCallbacks(timeTick);
        playerManager.releasePlayer(true);
        state = PlayerState.IDLE;
    }
}
