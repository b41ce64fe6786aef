/*
 * Binds a single featured ad into a template. After the shared base binding, the ad's image,
 * button text, title and description go to their presenters, and each of them gets the same click
 * action.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.mantis.CtaButtonPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.CoverAdvertisement;
import com.lanvalor.sdk.model.Placement;

public class FeaturePlacementBinder extends PlacementBinder {
    @Override
    public void bindPlacement(TemplateController controller, Placement placement) {
        super.bindPlacement(controller, placement);

        // Only the first ad is used. An empty list throws IndexOutOfBoundsException, and the ad
        // must be a CoverAdvertisement (format 18).
        CoverAdvertisement advertisement = (CoverAdvertisement) placement.getAdvertisements().get(0);

        // Each presenter is optional, so a template missing an id leaves that part unbound, but a
        // presenter of the wrong class throws ClassCastException on the cast.
        ImageButtonPresenter mainImage = (ImageButtonPresenter) controller.getPresenter("mainImage");
        if (null != mainImage) {
            mainImage.loadImage(advertisement.getImageUrl());
            mainImage.setAction(advertisement.getAction());
        }
        CtaButtonPresenter mainButton = (CtaButtonPresenter) controller.getPresenter("mainButton");
        if (null != mainButton) {
            mainButton.setButtonText(advertisement.getButtonText());
            mainButton.setAction(advertisement.getAction());
        }
        // Title and description use the feature-specific ids, not the titleText and
        // descriptionText ids that the grid binder uses.
        TextPresenter titleText = (TextPresenter) controller.getPresenter("featureTitle");
        if (null != titleText) {
            titleText.setText(advertisement.getTitle());
            titleText.setAction(advertisement.getAction());
        }
        TextPresenter descriptionText = (TextPresenter) controller.getPresenter("featureDescription");
        if (null != descriptionText) {
            descriptionText.setText(advertisement.getDescription());
            descriptionText.setAction(advertisement.getAction());
        }
    }
}
