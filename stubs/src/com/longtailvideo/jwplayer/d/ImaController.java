/*
 * Stand-in for the outside video player's IMA ad controller (com.longtailvideo.jwplayer.d.ImaController), which is
 * not served: the two settings the in-tree ImaAdPlayerAdapter reads.
 */
package com.longtailvideo.jwplayer.d;

public class ImaController {

    /** Whether an ad may be paused. */
    public boolean pauseEnabled;
    /** The ad tag URL being played. */
    public String tagUrl;
}
