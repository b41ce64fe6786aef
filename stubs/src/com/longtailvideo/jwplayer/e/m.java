/*
 * Stand-in for the outside video player's version helper (com.longtailvideo.jwplayer.e.m), which is not served.
 */
package com.longtailvideo.jwplayer.e;

import android.content.Context;

public final class m {

    /** Version of the player library this stand-in takes the place of. */
    public static final String VERSION = "2.0.0";

    public static String a(Context context) {
        return VERSION;
    }
}
