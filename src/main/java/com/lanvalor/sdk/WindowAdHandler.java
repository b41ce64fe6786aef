/*
 * Binds a placement to the window template. After the base binding, it takes the first
 * advertisement as a ThumbnailAd and gives its image URL, its click action and a scroll event
 * generator to the mainWindow presenter.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.WindowPresenter;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.ThumbnailAd;

public class WindowAdHandler extends PlacementBinder {

    @Override
    public void bindPlacement(TemplateController controller, Placement placement) {
        super.bindPlacement(controller, placement);

        // The placement must hold at least one advertisement, and the first must be a ThumbnailAd,
        // or get or the cast throws.
        ThumbnailAd windowAdvertisement = (ThumbnailAd) placement.getAdvertisements().get(0);
        WindowPresenter windowPresenter = (WindowPresenter) controller.getPresenter("mainWindow");
        // Without a mainWindow presenter, the ad is not shown and no scroll tracking is set up.
        if (windowPresenter != null) {
            windowPresenter.loadImage(windowAdvertisement.getImageUrl());
            windowPresenter.setAction(windowAdvertisement.getClickThroughAction());
            ScrollEventGenerator generator = ScrollEventGenerator.fromPlacement(placement);
            windowPresenter.setEventGenerator(generator);
        }
    }
}
