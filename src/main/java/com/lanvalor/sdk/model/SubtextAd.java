/*
 * Call-to-action ad with one extra subtext string; the constructor takes subtext before imageUrl,
 * unlike the parent's order.
 */
package com.lanvalor.sdk.model;

public class SubtextAd extends CallToActionAd {
    private String subtext;

    public String getSubtext() {
        return subtext;
    }

    public SubtextAd(String title, String text, String subtext, String imageUrl, String buttonString) {
        super(title, text, imageUrl, buttonString);
        this.subtext = subtext;
    }
}
