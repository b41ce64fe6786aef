/*
 * Stand-in for the outside video player's configuration (com.longtailvideo.jwplayer.configuration.PlayerConfig),
 * which is not served. Only the caption style that the in-tree a.a_2 copies in; null means "not set".
 */
package com.longtailvideo.jwplayer.configuration;

/**
 * Keeps only eight caption style values, each null until its setter is called, and returns them as
 * set; the library's PlayerConfig also holds many other player settings.
 */
public class PlayerConfig {

    private String captionsEdgeStyle;
    private String captionsColor;
    private String captionsBackgroundColor;
    private String captionsWindowColor;
    private Integer captionsFontOpacity;
    private Integer captionsBackgroundOpacity;
    private Integer captionsWindowOpacity;
    private Integer captionsFontSize;

    public void setCaptionsEdgeStyle(String captionsEdgeStyle) {
        this.captionsEdgeStyle = captionsEdgeStyle;
    }

    public String getCaptionsEdgeStyle() {
        return captionsEdgeStyle;
    }

    public void setCaptionsColor(String captionsColor) {
        this.captionsColor = captionsColor;
    }

    public String getCaptionsColor() {
        return captionsColor;
    }

    public void setCaptionsBackgroundColor(String captionsBackgroundColor) {
        this.captionsBackgroundColor = captionsBackgroundColor;
    }

    public String getCaptionsBackgroundColor() {
        return captionsBackgroundColor;
    }

    public void setCaptionsWindowColor(String captionsWindowColor) {
        this.captionsWindowColor = captionsWindowColor;
    }

    public String getCaptionsWindowColor() {
        return captionsWindowColor;
    }

    public void setCaptionsFontOpacity(Integer captionsFontOpacity) {
        this.captionsFontOpacity = captionsFontOpacity;
    }

    public Integer getCaptionsFontOpacity() {
        return captionsFontOpacity;
    }

    public void setCaptionsBackgroundOpacity(Integer captionsBackgroundOpacity) {
        this.captionsBackgroundOpacity = captionsBackgroundOpacity;
    }

    public Integer getCaptionsBackgroundOpacity() {
        return captionsBackgroundOpacity;
    }

    public void setCaptionsWindowOpacity(Integer captionsWindowOpacity) {
        this.captionsWindowOpacity = captionsWindowOpacity;
    }

    public Integer getCaptionsWindowOpacity() {
        return captionsWindowOpacity;
    }

    public void setCaptionsFontSize(Integer captionsFontSize) {
        this.captionsFontSize = captionsFontSize;
    }

    public Integer getCaptionsFontSize() {
        return captionsFontSize;
    }
}
