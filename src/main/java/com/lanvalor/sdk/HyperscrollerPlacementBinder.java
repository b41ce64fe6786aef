/*
 * Binds the first image ad into an animated image presenter and gives that presenter a scroll
 * event generator built from the whole placement.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.mantis.AnimatedImagePresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.model.ImageAdvertisement;
import com.lanvalor.sdk.model.Placement;

public class HyperscrollerPlacementBinder extends PlacementBinder {

    @Override
    public void bindPlacement(TemplateController controller, Placement placement) {
        super.bindPlacement(controller, placement);
        // Only the first ad is used; an empty list throws and a non-image ad fails the cast.
        ImageAdvertisement advertisement = (ImageAdvertisement) placement.getAdvertisements().get(0);

        AnimatedImagePresenter hyperscrollPresenter = (AnimatedImagePresenter) controller.getPresenter("mainHyperscroller");
        if (null != hyperscrollPresenter) {
            hyperscrollPresenter.setAction(advertisement.getAction());
            hyperscrollPresenter.loadImage(advertisement.getImageUrl());

            // The generator is built only when the presenter exists, so a template without
            // mainHyperscroller gets none.
            ScrollEventGenerator eventGenerator = ScrollEventGenerator.fromPlacement(placement);
            hyperscrollPresenter.setEventGenerator(eventGenerator);
        }
    }
}
