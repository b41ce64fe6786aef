/*
 * Stand-in for the outside video player's player manager (com.longtailvideo.jwplayer.c.PlayerManager), which is
 * not served. It keeps one current ContentPlayer.
 */
package com.longtailvideo.jwplayer.c;

public class PlayerManager {

    public ContentPlayer currentPlayer;

    /**
     * Makes the current player for url, starting at startPosition (ms; below 0 means the start). isContent is true for
     * the content and false for an ad; the stand-in plays both alike.
     */
    public ContentPlayer createPlayer(String url, boolean playWhenReady, long startPosition, boolean isContent) {
        currentPlayer = new ContentPlayer(url, playWhenReady, startPosition);
        return currentPlayer;
    }

    /**
     * Stops the current player. With forget it is also dropped; without, it stays current (released) until the
     * next release or create.
     */
    public void releasePlayer(boolean forget) {
        if (currentPlayer != null) {
            currentPlayer.release();
            if (forget) {
                currentPlayer = null;
            }
        }
    }
}
