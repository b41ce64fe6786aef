/*
 * Stand-in for the outside video player's content adapter type (com.longtailvideo.jwplayer.core.ContentAdapter),
 * which is not served. The in-tree ImaAdPlayerAdapter only keeps a reference of this type.
 */
package com.longtailvideo.jwplayer.core;

public interface ContentAdapter {
}
