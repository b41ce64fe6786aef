/*
 * Advertisement variant carrying only an image URL, set once when built.
 */
package com.lanvalor.sdk.model;

public class BackgroundImageAd extends Advertisement {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public BackgroundImageAd(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
