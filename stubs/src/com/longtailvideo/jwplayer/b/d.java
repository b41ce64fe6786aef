/*
 * Stand-in for the outside video player's orientation listener (com.longtailvideo.jwplayer.b.d), which is not
 * served. The in-tree b.c calls it with the display rotation in degrees when it changes.
 */
package com.longtailvideo.jwplayer.b;

public interface d {
    void a(int orientation);
}
