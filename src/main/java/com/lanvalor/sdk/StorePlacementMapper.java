package com.lanvalor.sdk;

import android.view.View;

import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.CtaButtonPresenter;
import com.lanvalor.sdk.mantis.ImageButtonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.TextAd;

import java.util.List;

/**
 * Maps bound data to a Store placement
 * This class is responsible for mapping ad data onto the corresponding
 * UI elements in a Store placement instance, and assigns click through
 * actions to each UI component.
 */
public class StorePlacementMapper extends PlacementBinder {


    /**
     * Maps ad data onto Store placement UI elements
     * @param templateController Instance of the presenter controller that represents the placement
     * @param placement placement whose ads are bound
     */
    @Override
    public void bindPlacement(TemplateController templateController, Placement placement) {
        super.bindPlacement(templateController, placement);

        List<Advertisement> adDataList = placement.getAdvertisements();

        //bind ad data
        for (int i = 0; i < 4; i++) {
            String imagePresenterId = "mainImage";
            String buttonPresenterId = "mainButton";
            String titlePresenterId = "titleText";
            String descriptionPresenterId = "descriptionText";
            String containerPresenterId = "storeContainer";

            if (i < adDataList.size()) {
                // Every ad among the first four must be a TextAd, or the cast throws.
                TextAd adData = (TextAd)adDataList.get(i);

                //bind image presenter
                ImageButtonPresenter imagePresenter = (ImageButtonPresenter) templateController.getPresenter(imagePresenterId + i);
                // Missing presenters are skipped, so a template may leave out any element of a
                // slot.
                if (imagePresenter != null) {
                    imagePresenter.loadImage(adData.getImageUrl());
                    imagePresenter.setAction(adData.getClickThroughAction());
                }

                //bind call to action button
                CtaButtonPresenter primaryButtonPresenter = (CtaButtonPresenter) templateController.getPresenter(buttonPresenterId + i);
                if (primaryButtonPresenter != null) {
                    primaryButtonPresenter.setButtonText(adData.getButtonText());
                    primaryButtonPresenter.setAction(adData.getClickThroughAction());
                }

                //bind texts
                TextPresenter titleTextPresenter = (TextPresenter) templateController.getPresenter(titlePresenterId + i);
                if (titleTextPresenter != null) {
                    titleTextPresenter.setText(adData.getTitle());
                    titleTextPresenter.setAction(adData.getClickThroughAction());
                }

                TextPresenter descriptionTextPresenter = (TextPresenter) templateController.getPresenter(descriptionPresenterId + i);
                if (descriptionTextPresenter != null) {
                    descriptionTextPresenter.setText(adData.getDescription());
                    descriptionTextPresenter.setAction(adData.getClickThroughAction());
                }

            } else {
                //hide this container
                ContainerPresenter containerPresenter = (ContainerPresenter) templateController.getPresenter(containerPresenterId + i);
                if (containerPresenter != null) {
                    // GONE, unlike INVISIBLE, also removes the slot from layout.
                    containerPresenter.setVisibility(View.GONE);
                }
            }

        }
    };
}
