/*
 * Stand-in for the outside video player's media source (com.longtailvideo.jwplayer.media.playlists.MediaSource),
 * which is not served: one file of a playlist item.
 */
package com.longtailvideo.jwplayer.media.playlists;

public class MediaSource {

    private final String file;

    public MediaSource(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
