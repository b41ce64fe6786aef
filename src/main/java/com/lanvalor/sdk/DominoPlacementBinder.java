/*
 * Fills a grid of up to four ad tiles. Each of the first four advertisements feeds the image,
 * button, title and description presenters whose ids end in its index, and tiles with no ad have
 * their container hidden. Every presenter of a tile gets that ad's action, so tapping any part of
 * a tile does the same thing.
 */
package com.lanvalor.sdk;

import android.view.View;

import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.CtaButtonPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.DominoAdvertisement;
import com.lanvalor.sdk.model.Placement;

import java.util.List;

public class DominoPlacementBinder extends PlacementBinder {
    @Override
    public void bindPlacement(TemplateController controller, Placement placement) {
        // Base binding runs first, setting the callout, the retargeting icon and the main
        // container's visibility listener.
        super.bindPlacement(controller, placement);
        List<Advertisement> advertisements = placement.getAdvertisements();
        // There are four fixed slots and ads past the fourth are ignored; with three ads, only
        // slot 3 is hidden and the bottom row stays.
        for(int i = 0; i < 4; i++) {
            if(i < advertisements.size()) {
                // Each ad must be a DominoAdvertisement, or the cast throws ClassCastException.
                DominoAdvertisement dominoAdvertisement = (DominoAdvertisement) advertisements.get(i);
                // Presenters are looked up by id plus index, such as mainImage0 to mainImage3; a
                // template without one of them simply skips that part.
                ImageButtonPresenter mainImage = (ImageButtonPresenter) controller.getPresenter("mainImage" + i);
                if (null != mainImage) {
                    mainImage.loadImage(dominoAdvertisement.getImageUrl());
                    mainImage.setAction(dominoAdvertisement.getAction());
                }
                CtaButtonPresenter mainButton = (CtaButtonPresenter) controller.getPresenter("mainButton" + i);
                if (null != mainButton) {
                    mainButton.setButtonText(dominoAdvertisement.getButtonText());
                    mainButton.setAction(dominoAdvertisement.getAction());
                }
                TextPresenter titleText = (TextPresenter) controller.getPresenter("titleText" + i);
                if (null != titleText) {
                    titleText.setText(dominoAdvertisement.getTitle());
                    titleText.setAction(dominoAdvertisement.getAction());
                }
                TextPresenter descriptionText = (TextPresenter) controller.getPresenter("descriptionText" + i);
                if (null != descriptionText) {
                    descriptionText.setText(dominoAdvertisement.getDescription());
                    descriptionText.setAction(dominoAdvertisement.getAction());
                }
            }
            else {
                ContainerPresenter container = (ContainerPresenter) controller.getPresenter("dominoContainer" + i);
                if( null != container ) {
                    container.setVisibility(View.GONE);
                }
            }
        }

        // With zero, one or two ads, the bottom row container is hidden as a whole, in addition to
        // the per-slot hiding above; an empty list hides all four containers and the row.
        if(advertisements.size() <= 2) {
            ContainerPresenter bottomRowContainer = (ContainerPresenter) controller.getPresenter("bottomRowContainer");
            if( null != bottomRowContainer ) {
                bottomRowContainer.setVisibility(View.GONE);
            }
        }
    }
}
