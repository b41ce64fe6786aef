/*
 * Stand-in for the outside video player's colour helper (com.longtailvideo.jwplayer.e.a), which is not served;
 * named a_2 as the in-tree a.a_2 calls it.
 */
package com.longtailvideo.jwplayer.e;

public final class a_2 {

    /**
     * Colour as "#RRGGBB"; the alpha is left out (callers take the opacity separately). 0x80FF8000 gives "#FF8000".
     */
    public static String a(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
