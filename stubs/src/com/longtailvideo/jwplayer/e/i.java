/*
 * Stand-in for the outside video player's "can be written as JSON" interface (com.longtailvideo.jwplayer.e.i),
 * which is not served.
 */
package com.longtailvideo.jwplayer.e;

import org.json.JSONObject;

public interface i {
    JSONObject toJson();
}
