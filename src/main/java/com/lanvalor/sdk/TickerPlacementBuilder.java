/*
 * Fills a ticker template with a countdown ad and, when every animated part is present, attaches a
 * TickerController to the template's main container. Each presenter is looked up by its template
 * name, given the ad's text, colors, expiry time and click action, and set to alpha 0 so the
 * controller's intro can fade it in. A missing presenter only clears isTickerBuilt: the parts that
 * are present are still bound, but no animation is wired.
 */
package com.lanvalor.sdk;

import android.graphics.Color;
import android.view.View;

import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.CountdownPresenter;
import com.lanvalor.sdk.mantis.CtaButtonPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.RibbonPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.CountdownAd;
import com.lanvalor.sdk.model.Placement;

public class TickerPlacementBuilder extends PlacementBinder {

    @Override
    public void bindPlacement(TemplateController controller, Placement placementData) {
        super.bindPlacement(controller, placementData);
        boolean isTickerBuilt = true;
        // Only the first advertisement is used, and the cast throws if it is not a CountdownAd.
        CountdownAd ad = (CountdownAd) placementData.getAdvertisements().get(0);
        if (ad != null) {
            CountdownPresenter countdownClockPresenter = (CountdownPresenter) controller.getPresenter("countdown");
            if (countdownClockPresenter != null) {
                countdownClockPresenter.setExpirationTime(ad.getExpirationTime());
                // Color.parseColor throws IllegalArgumentException for a color string it cannot
                // parse; the exception leaves bindPlacement, so the presenters after it are not
                // bound.
                countdownClockPresenter.setMainColor(Color.parseColor(ad.getTimeRemainingColor()));
                countdownClockPresenter.setClickAction(ad.getClickAction());
                countdownClockPresenter.getView().setAlpha(0);
            } else {
                isTickerBuilt = false;
            }

            ImageViewPresenter backgroundImagePresenter = (ImageViewPresenter) controller
                    .getPresenter("backgroundImage");
            if (backgroundImagePresenter != null) {
                // The background is loaded but left opaque, because the controller only zooms it
                // and darkens it through the mask.
                backgroundImagePresenter.loadImage(ad.getImageUrl());
            } else {
                isTickerBuilt = false;
            }

            ContainerPresenter imageMaskPresenter = (ContainerPresenter) controller.getPresenter("backgroundImageMask");
            if (imageMaskPresenter != null) {
                // Alpha 0 matches what TickerController.applyAlpha gives the mask at progress 0,
                // where the mask receives half the progress.
                imageMaskPresenter.getView().setAlpha(0);
            } else {
                isTickerBuilt = false;
            }

            TextPresenter titlePresenter = (TextPresenter) controller.getPresenter("titleText");
            if (titlePresenter != null) {
                titlePresenter.setText(ad.getTitle());
                titlePresenter.setClickAction(ad.getClickAction());
                titlePresenter.getView().setAlpha(0);
            } else {
                isTickerBuilt = false;
            }

            TextPresenter descriptionPresenter = (TextPresenter) controller.getPresenter("descriptionText");
            if (descriptionPresenter != null) {
                descriptionPresenter.setText(ad.getDescriptionText());
                descriptionPresenter.setClickAction(ad.getClickAction());
                descriptionPresenter.getView().setAlpha(0);
            } else {
                isTickerBuilt = false;
            }

            CtaButtonPresenter ctaPresenter = (CtaButtonPresenter) controller.getPresenter("mainButton");
            if (ctaPresenter != null) {
                ctaPresenter.setButtonText(ad.getButtonText());
                ctaPresenter.setBackgroundColor(Color.parseColor(ad.getButtonBackgroundColor()));
                ctaPresenter.setBorderColor(Color.parseColor(ad.getButtonBorderColor()));
                ctaPresenter.setTextColor(Color.parseColor(ad.getButtonTextColor()));
                ctaPresenter.setClickAction(ad.getClickAction());
                ctaPresenter.getView().setAlpha(0);
            } else {
                isTickerBuilt = false;
            }

            RibbonPresenter ribbonPresenter = (RibbonPresenter) controller.getPresenter("priceRibbon");
            if (ribbonPresenter != null) {
                // Without a ribbon configuration the ribbon is made INVISIBLE instead of
                // transparent, yet it still counts as built, so the controller still animates its
                // width.
                if (ad.getRibbonConfiguration() != null) {
                    ribbonPresenter.setConfiguration(ad.getRibbonConfiguration());
                    ribbonPresenter.getView().setAlpha(0);
                } else {
                    ribbonPresenter.setVisibility(View.INVISIBLE);
                }
            } else {
                isTickerBuilt = false;
            }

            // Add the ticker controller, with all the presenters that will be
            // animated
            if (isTickerBuilt) {
                // The controller is registered only when all seven presenters were found and the
                // template also has a mainContainer; otherwise the bound parts that were set to
                // alpha 0 stay invisible.
                ContainerPresenter containerPresenter = (ContainerPresenter) controller.getPresenter("mainContainer");
                if (containerPresenter != null) {
                    TickerController tickerController = new TickerController(backgroundImagePresenter,
                            imageMaskPresenter, ribbonPresenter, titlePresenter, descriptionPresenter, ctaPresenter,
                            countdownClockPresenter);
                    containerPresenter.addVisibilityListener(tickerController);
                }
            }
        }
    }

}
