/*
 * Stand-in for the outside video player's native player (com.longtailvideo.jwplayer.c.ContentPlayer), which is not
 * served. It decodes nothing: it reads the media's duration (MediaMetadataRetriever; unknown, -1, for streams or
 * when it can't be read), keeps the playback position by the clock while playing, and reports ready (posted on the
 * main looper, as after a prepare) and ended (when the position reaches the duration) to its listener.
 */
package com.longtailvideo.jwplayer.c;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

import java.io.IOException;
import java.util.HashMap;

public class ContentPlayer implements ExoPlayer {

    public interface PlayerListener {
        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height);
    }

    public final PlayerControl playerControl = new PlayerControl(this);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final long duration;
    /** Position (ms) when playing last started or stopped. */
    private long position;
    /** Uptime when playing started; -1 while not playing. */
    private long startedAt = -1;
    private boolean playWhenReady;
    private int state = STATE_PREPARING;
    private PlayerListener listener;

    private final Runnable ready = new Runnable() {
        @Override
        public void run() {
            state = STATE_READY;
            if (playWhenReady) {
                startClock();
            }
            notifyState();
        }
    };

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            position = duration;
            startedAt = -1;
            state = STATE_ENDED;
            notifyState();
        }
    };

    public ContentPlayer(String url, boolean playWhenReady, long startPosition) {
        this.url = url;
        this.playWhenReady = playWhenReady;
        this.position = Math.max(startPosition, 0);
        this.duration = readDuration(url);
        handler.post(ready);
    }

    private static long readDuration(String url) {
        long duration = UNKNOWN_TIME;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<String, String>());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                duration = Long.parseLong(value);
            }
        } catch (RuntimeException e) {
            // not readable: played as a stream of unknown length
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Starting after the end plays again from the beginning.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady && state == STATE_ENDED) {
            position = 0;
            state = STATE_READY;
        } else if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == STATE_READY) {
            if (playWhenReady) {
                startClock();
            } else {
                stopClock();
            }
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (startedAt < 0) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration == UNKNOWN_TIME ? now : Math.min(now, duration);
    }

    @Override
    public void release() {
        handler.removeCallbacks(ready);
        stopClock();
        state = STATE_IDLE;
    }

    private void startClock() {
        startedAt = SystemClock.uptimeMillis();
        if (duration != UNKNOWN_TIME) {
            handler.postDelayed(end, Math.max(duration - position, 0));
        }
    }

    private void stopClock() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(end);
    }

    private void notifyState() {
        if (listener != null) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
