/*
 * Advertisement variant holding just an image URL, fixed when the ad is built.
 */
package com.lanvalor.sdk.model;

public class ThumbnailAd extends Advertisement {
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public ThumbnailAd(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
