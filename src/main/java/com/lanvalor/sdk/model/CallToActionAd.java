/*
 * Holds a call-to-action ad's four texts, set once in the constructor with no setters here. The
 * click action comes from the Advertisement parent.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.Action;

/**
 * Ad with a title, a description, an image and a call-to-action button text.
 */
public class CallToActionAd extends Advertisement {
    private String title;
    private String description;
    private String imageUrl;
    private String buttonText;

    public CallToActionAd(String title, String description, String imageUrl, String buttonText) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.buttonText = buttonText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same field as getDescription.
     */
    public String getDescriptionText() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * Delegates to getClickThroughAction, which this class inherits rather than defines.
     */
    public Action getClickAction() {
        return getClickThroughAction();
    }
}
