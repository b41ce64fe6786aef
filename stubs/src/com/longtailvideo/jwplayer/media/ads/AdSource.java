/*
 * Stand-in for the outside video player's ad source kinds (com.longtailvideo.jwplayer.media.ads.AdSource), which
 * are not served.
 */
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
    VAST
}
