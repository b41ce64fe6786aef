/*
 * Stand-in for the outside video player's bridge to its web player (com.longtailvideo.jwplayer.core.JsBridge),
 * which is not served. It keeps the controls and playing flags the caller sets and runs script in the given
 * WebView.
 */
package com.longtailvideo.jwplayer.core;

import android.webkit.WebView;

public class JsBridge {

    private final WebView webView;
    private boolean controlsEnabled = true;
    private boolean playing;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    public void setControlsEnabled(boolean controlsEnabled) {
        this.controlsEnabled = controlsEnabled;
    }

    public boolean getControlsEnabled() {
        return controlsEnabled;
    }

    public void notifyPlaying() {
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void executeJs(String script) {
        webView.loadUrl("javascript:" + script);
    }
}
