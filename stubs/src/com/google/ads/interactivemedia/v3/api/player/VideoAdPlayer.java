/*
 * Stand-in for the IMA SDK's ad player interface (com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer), in
 * the older form that the in-tree ImaAdPlayerAdapter implements; see ../Ad.java for why.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onEnded();

        void onError();
    }

    VideoProgressUpdate getAdProgress();

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);
}
