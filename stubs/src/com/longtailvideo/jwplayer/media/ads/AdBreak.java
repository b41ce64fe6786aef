/*
 * Stand-in for the outside video player's ad break (com.longtailvideo.jwplayer.media.ads.AdBreak), which is not
 * served: an ad and where it plays ("pre" for before the content).
 */
package com.longtailvideo.jwplayer.media.ads;

public class AdBreak {

    private final String offset;
    private final Ad ad;

    public AdBreak(String offset, Ad ad) {
        this.offset = offset;
        this.ad = ad;
    }

    public String getOffset() {
        return offset;
    }

    public Ad getAd() {
        return ad;
    }
}
