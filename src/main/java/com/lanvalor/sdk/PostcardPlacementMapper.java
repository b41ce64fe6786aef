/*
 * Binds the first advertisement of a placement, read as a SubtextAd, onto named presenters of a
 * postcard template: image, call-to-action button, title, description and subtext. The base binder
 * runs first. After that, each presenter is looked up by its fixed id and filled only if the
 * template contains it.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.mantis.CtaButtonPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.SubtextAd;

/**
 * Maps a Postcard placement to a template instance
 */
public class PostcardPlacementMapper extends PlacementBinder {


    /**
     * Maps a Postcard placement to a template instance
     */
    @Override
    public void bindPlacement(TemplateController templateController, Placement placement) {
        super.bindPlacement(templateController, placement);

        // Only the first advertisement is used. An empty list throws IndexOutOfBoundsException,
        // and any ad that is not a SubtextAd throws ClassCastException.
        SubtextAd adData = (SubtextAd) placement.getAdvertisements().get(0);

        ImageButtonPresenter imageButtonPresenter = (ImageButtonPresenter) templateController.getPresenter("mainImage");
        // Each lookup is null-checked, so a template without a given id leaves that field unbound
        // instead of failing.
        if (imageButtonPresenter != null) {
            imageButtonPresenter.loadImage(adData.getImageUrl());
            // Image, button, title and description all share the ad's click-through action, so
            // tapping any of them triggers the same action.
            imageButtonPresenter.setAction(adData.getClickThroughAction());
        }

        CtaButtonPresenter primaryButtonPresenter = (CtaButtonPresenter) templateController.getPresenter("mainButton");
        if (primaryButtonPresenter != null) {
            primaryButtonPresenter.setButtonText(adData.getButtonText());
            primaryButtonPresenter.setAction(adData.getClickThroughAction());
        }

        //bind texts
        TextPresenter titleTextPresenter = (TextPresenter) templateController.getPresenter("postcardTitle");
        if (titleTextPresenter != null) {
            titleTextPresenter.setText(adData.getTitle());
            titleTextPresenter.setAction(adData.getClickThroughAction());
        }

        TextPresenter descriptionTextPresenter = (TextPresenter) templateController.getPresenter("postcardDescription");
        if (descriptionTextPresenter != null) {
            descriptionTextPresenter.setText(adData.getDescription());
            descriptionTextPresenter.setAction(adData.getClickThroughAction());
        }

        // The subtext is the only element here that gets text but no click action.
        TextPresenter subtextTextPresenter = (TextPresenter) templateController.getPresenter("postcardSubtext");
        if (subtextTextPresenter != null) {
            subtextTextPresenter.setText(adData.getSubtext());
        }
    }
}
