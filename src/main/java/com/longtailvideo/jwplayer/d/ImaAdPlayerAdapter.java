/*
 * Connects the IMA SDK's ad player and content progress interfaces to ContentPlayer instances
 * created and released through PlayerManager. The adActive flag decides which progress source
 * reports time and whether player events reach the registered IMA callbacks. loadAd creates a
 * player for the ad URL, and playAd starts it. pauseAd saves the position and releases the player,
 * and resumeAd reloads the ad from that position. Ad events and cue points go to the page as
 * playerInstance calls through jsBridge. resumeContent returns to content playback afterwards.
 */
package com.longtailvideo.jwplayer.d;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;
import com.longtailvideo.jwplayer.c.ContentPlayer;
import com.longtailvideo.jwplayer.c.PlayerManager;
import com.longtailvideo.jwplayer.core.ContentAdapter;
import com.longtailvideo.jwplayer.core.JsBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter connecting the IMA SDK's {@link com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer} and
 * {@link com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider} to the player's content playback.
 */
public class ImaAdPlayerAdapter implements ContentPlayer.PlayerListener {

    // Current state of playback.
    public boolean adActive = false;
    /**
     * This is the player created for the current ad. It is null before the first loadAd and after
     * stopAd.
     */
    public ContentPlayer contentPlayer;
    public JsBridge jsBridge;
    VideoAdPlayer adPlayer;
    ContentAdapter contentAdapter;
    ContentProgressProvider contentProgressProvider;
    PlayerManager playerManager;
    /**
     * Only the constructor and reset set this flag, both to true.
     */
    boolean adReady = true;
    /**
     * Starts at -1 and is passed to createPlayer when resumeContent recreates the player from
     * adTag.
     */
    long startPosition;
    /**
     * reset clears this flag. After that, resumeContent restarts the existing player instead of
     * recreating one from adTag.
     */
    boolean reloadable = true;
    /**
     * When this is non-null and reloadable is true, resumeContent passes it to createPlayer in
     * place of restarting the current player.
     */
    String adTag;
    private ImaController host;
    /**
     * loadAd captures this and playAd uses it, so playAd needs an earlier loadAd.
     */
    private PlayerControl playerControl;
    /**
     * Kept so that resumeAd can reload the same ad after pauseAd released its player.
     */
    private String currentAdUrl;
    /**
     * These are the IMA callbacks notified by onPlayerStateChanged and onError while an ad is
     * active.
     */
    public final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
    /**
     * A value of -1 means nothing is saved. getAdProgress and pauseAd update these values, loadAd
     * uses savedPosition as the start position, and triggerAdEvent reports both.
     */
    private long savedPosition = -1, savedDuration = -1;

    public ImaAdPlayerAdapter(ImaController host, PlayerManager playerManager, JsBridge jsBridge, ContentAdapter contentAdapter) {

        this.host = host;
        this.jsBridge = jsBridge;
        this.contentAdapter = contentAdapter;
        this.playerManager = playerManager;
        adActive = false;

        startPosition = -1;

        adPlayer = new VideoAdPlayer() {

            @Override
            public VideoProgressUpdate getAdProgress() {

                VideoProgressUpdate progress;
                // Reports not-ready until an ad is active and the player knows its duration. Each
                // ready report also records position and duration for triggerAdEvent's payload.
                if (adActive && contentPlayer != null && contentPlayer.getDuration() != -1) {

                    savedPosition = contentPlayer.getCurrentPosition();
                    savedDuration = contentPlayer.getDuration();

                    progress = new VideoProgressUpdate(contentPlayer.getCurrentPosition(),
                            contentPlayer.getDuration());
                } else {
                    progress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return progress;
            }

            @Override
            public void playAd() {

                adActive = true;

                // Page controls stay disabled while the ad plays, and stopAd and resumeContent
                // turn them back on.
                jsBridge.setControlsEnabled(false);
                // In this implementation, loading an ad actually starts fetching the contents for a
                // player,
                // so to play the ad we have to ready the content player and start it.
                playerControl.start();
            }

            @Override
            public void loadAd(String url) {

                adActive = true;
                currentAdUrl = url;
                // We use the adUrl so that we can resume an ad.
                if (playerManager.currentPlayer != null) {
                    playerManager.releasePlayer(true);
                }
                contentPlayer = playerManager.createPlayer(currentAdUrl, false, savedPosition, false);
                // Registering this adapter as listener routes the new player's state changes and
                // errors to the IMA callbacks.
                contentPlayer.setListener(ImaAdPlayerAdapter.this);
                // Cache the player control used by playAd.
                playerControl = contentPlayer.playerControl;
            }

            @Override
            public void stopAd() {

                // Clearing the saved values stops a later loadAd from starting at this ad's
                // position.
                jsBridge.setControlsEnabled(true);
                playerManager.releasePlayer(true);
                contentPlayer = null;
                savedPosition = savedDuration = -1;
            }

            @Override
            public void pauseAd() {

                // Pausing only happens when the host allows it. The position is saved before the
                // release so resumeAd can continue from it.
                if (contentPlayer != null && host.pauseEnabled) {

                    savedPosition = contentPlayer.getCurrentPosition();
                    playerManager.releasePlayer(false);
                }
            }

            @Override
            public void resumeAd() {

                // For example, pausing at 12000 ms stores 12000, and loadAd then creates the new
                // player at 12000 before playAd starts it.
                loadAd(currentAdUrl);
                playAd();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback callback) {

                callbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {

                callbacks.remove(callback);
            }
        };

        contentProgressProvider = new ContentProgressProvider() {

            // Content time is reported only when no ad is active and the current player knows its
            // duration.
            public VideoProgressUpdate getContentProgress() {

                ContentPlayer player = playerManager.currentPlayer;
                return (!adActive && player != null && player.getDuration() != -1) ?
                        new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration())
                        : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        };
    }

    /**
     * The ad player is released only while it is still the manager's current player. The method
     * then either recreates playback from adTag at startPosition, or restarts whatever player is
     * current. If there is none, it starts nothing.
     */
    public final void resumeContent() {

        jsBridge.setControlsEnabled(true);

        if (contentPlayer != null && playerManager.currentPlayer == contentPlayer) {
            playerManager.releasePlayer(true);
        }

        jsBridge.notifyPlaying();
        if (adTag != null && reloadable) {
            if (playerManager.currentPlayer != null) {
                playerManager.releasePlayer(true);
            }
            playerManager.createPlayer(adTag, true, startPosition, true);
        } else {
            ContentPlayer cp = playerManager.currentPlayer;
            if (cp != null) {
                cp.playerControl.start();
            }
        }
    }

    /**
     * Provides the base fields shared by every ad event sent to the page: the client name and the
     * host's tag URL.
     */
    public final JSONObject createBaseJson() throws JSONException {

        JSONObject obj = new JSONObject();
        obj.put("client", "googima");
        obj.put("tag", host.tagUrl);
        return obj;
    }

    /**
     * A pod index of -1 maps to "post", 0 maps to "pre", and any other index, such as 2, maps to
     * "mid". The eventId is inserted into the script as raw text, so callers must pass a valid
     * JavaScript expression. A JSONException prints its stack trace, and no script runs.
     */
    protected final void triggerAdEvent(String eventId, Ad currentAd) {

        assert currentAd != null : " currentAd is null!";

        String adPos;
        JSONObject obj;
        String str;

        try {

            obj = createBaseJson();
            obj.put("creativetype", "video");
            obj.put("linear", currentAd.isLinear() ? "linear" : "non-linear");
            adPos = "mid";
            switch (currentAd.getAdPodInfo().getPodIndex()) {

                case -1:
                    adPos = "post";
                    break;
                case 0:
                    adPos = "pre";
                    break;
            }

            obj.put("adposition", adPos);
            obj.put("position", savedPosition);
            obj.put("duration", savedDuration);
            obj.put("sequence", currentAd.getAdPodInfo().getAdPosition());
            obj.put("podCount", currentAd.getAdPodInfo().getTotalAds());
            obj.put("adsystem", "");
            str = "playerInstance.trigger(" + eventId + ", " + obj.toString() + ");";

            jsBridge.executeJs(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list sends nothing. Each cue is rounded to a whole number, so 29.6 becomes 30, and
     * the page receives setCues with a begin of 30 and the text "Advertisement".
     */
    protected final void setCuePoints(List<Float> cuePoints) {

        if (cuePoints.size() == 0) {
            return;
        }

        JSONObject obj;
        JSONArray arry;
        String str;

        try {

            arry = new JSONArray();

            for (int boyCount = 0; boyCount < cuePoints.size(); boyCount++) {

                obj = new JSONObject();
                obj.put("begin", Math.round(cuePoints.get(boyCount)));
                obj.put("text", "Advertisement");
                arry.put(obj);
            }

            str = "playerInstance.setCues(" + arry.toString() + ");";
            jsBridge.executeJs(str);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Clears the ad state. Setting reloadable to false makes the next resumeContent restart the
     * existing player instead of recreating one from adTag.
     */
    public final void reset() {

        adActive = false;
        reloadable = false;
        adReady = true;
        currentAdUrl = null;
        savedPosition = savedDuration = -1;
    }

    @Override
    public void onPlayerStateChanged(boolean playbackState, int state) {

        switch (state) {
            // Each READY report during an ad sends onPlay to every callback and tells the page
            // that playback is running.
            case ExoPlayer.STATE_READY: {

                if (adActive) {

                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onPlay();
                    }

                    jsBridge.notifyPlaying();
                }

                break;
            }
            // Only the end of an ad is forwarded. The end of content sends nothing to the IMA
            // callbacks.
            case ExoPlayer.STATE_ENDED: {

                if (adActive) {

                    for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                        callback.onEnded();
                    }
                }

                break;
            }
            default:
        }
    }

    /**
     * Errors are always printed but reach the IMA callbacks only while an ad is active.
     */
    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        if (adActive) {

            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onError();
            }
        }
    }

    /**
     * Video size changes are ignored.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
    }
}
