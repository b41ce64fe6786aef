/*
 * Call-to-action ad adding nothing beyond the four values its parent takes.
 */
package com.lanvalor.sdk.model;

public class TextAd extends CallToActionAd {
    public TextAd(String title, String text, String imageUrl, String buttonString) {
        super(title, text, imageUrl, buttonString);
    }
}
