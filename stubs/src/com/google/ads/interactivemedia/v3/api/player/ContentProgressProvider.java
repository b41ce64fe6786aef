/*
 * Stand-in for the IMA SDK's content progress source
 * (com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider); see ../Ad.java for why.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
