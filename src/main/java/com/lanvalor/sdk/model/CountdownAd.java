/*
 * A call-to-action ad extended with an expiration time plus the colors and ribbon settings used
 * for its button and remaining-time text. Every value is fixed in the constructor and only read
 * back through getters.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.mantis.RibbonConfiguration;

public class CountdownAd extends CallToActionAd {
    /**
     * Stored as the raw long passed in; this class applies no unit, range or past-time check.
     */
    private long expirationTime;

    // Note: This is visual design
    private String buttonBackgroundColor;
    private String buttonBorderColor;
    private String buttonTextColor;
    private String timeRemainingColor;
    private RibbonConfiguration ribbonConfiguration;

    public long getExpirationTime() {
        return expirationTime;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonBorderColor() {
        return buttonBorderColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getTimeRemainingColor() {
        return timeRemainingColor;
    }

    public RibbonConfiguration getRibbonConfiguration() {
        return ribbonConfiguration;
    }

    /**
     * Title, text, image URL and button string go to the parent in that order; the color strings
     * and ribbon configuration are stored exactly as given, null included.
     */
    public CountdownAd(String title, String text, String imageUrl, String buttonString, long expirationTime,
                       String buttonBackgroundColor, String buttonBorderColor, String buttonTextColor,
                       String timeRemainingColor, RibbonConfiguration ribbonConfiguration) {
        super(title, text, imageUrl, buttonString);
        this.expirationTime = expirationTime;
        this.buttonBackgroundColor = buttonBackgroundColor;
        this.buttonBorderColor = buttonBorderColor;
        this.buttonTextColor = buttonTextColor;
        this.timeRemainingColor = timeRemainingColor;
        this.ribbonConfiguration = ribbonConfiguration;
    }
}
