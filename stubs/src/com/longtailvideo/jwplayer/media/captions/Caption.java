/*
 * Stand-in for the outside video player's caption track (com.longtailvideo.jwplayer.media.captions.Caption), which
 * is not served: the URL of a caption file.
 */
package com.longtailvideo.jwplayer.media.captions;

public class Caption {

    private final String file;

    public Caption(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
