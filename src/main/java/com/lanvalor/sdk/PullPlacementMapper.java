/*
 * Binds a pull placement's first advertisement, read as a BackgroundImageAd, to the template's
 * "mainPull" tri-frame image. It loads the image, sets the click action and attaches a scroll
 * event generator for tracking.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TriFrameImageComponent;
import com.lanvalor.sdk.model.BackgroundImageAd;
import com.lanvalor.sdk.model.Placement;

/**
 * Maps a pull placement to a template instance
 */
public class PullPlacementMapper extends PlacementBinder {

    /**
     * Maps pull placement to a template instance
     */
    @Override
    public void bindPlacement(TemplateController templateController, Placement placement) {
        super.bindPlacement(templateController, placement);

        // Only the first ad is read; an empty list or a different ad type throws.
        BackgroundImageAd adData = (BackgroundImageAd) placement.getAdvertisements().get(0);
        TriFrameImageComponent triFrameImage = (TriFrameImageComponent) templateController.getPresenter("mainPull");

        if (triFrameImage != null) {
            triFrameImage.loadImage(adData.getImageUrl());
            triFrameImage.setAction(adData.getClickThroughAction());

            //create tracking events
            ScrollEventGenerator eventGenerator = ScrollEventGenerator.fromPlacement(placement);
            triFrameImage.setEventGenerator(eventGenerator);
        }
    };
}
