/*
 * Stand-in for the outside video player's ad (com.longtailvideo.jwplayer.media.ads.Ad), which is not served: an ad
 * tag URL and the kind of ad it returns.
 */
package com.longtailvideo.jwplayer.media.ads;

public class Ad {

    private final AdSource source;
    private final String tag;

    public Ad(AdSource source, String tag) {
        this.source = source;
        this.tag = tag;
    }

    public AdSource getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }
}
