/*
 * Holds the binding that every placement format shares, which subclasses run first through super:
 * the callout text, the retargeting icon and the main container's visibility listener. The icon is
 * shown only when some ad is retargeted. Its click opens a retargeting URL taken from the ads, or
 * the privacy page as a fallback. Its bitmap is decoded from resources and put in the asset cache
 * under a fixed key before the presenter loads it by that key.
 */
package com.lanvalor.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lanvalor.sdk.mantis.ContainerPresenter;
import com.lanvalor.sdk.mantis.ImageViewPresenter;
import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TextPresenter;
import com.lanvalor.sdk.model.Advertisement;
import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.Placement;

public abstract class PlacementBinder {
    public void bindPlacement(TemplateController controller, Placement placement) {
        TextPresenter textPresenter = (TextPresenter) controller.getPresenter("placementCallout");
        if (null != textPresenter) {
            textPresenter.setText(placement.getCalloutText());
        }
        boolean containsRetargetedAd = false;
        // invalid_url is the sentinel for no URL, and the loop keeps the last ad URL that differs
        // from it, so with URLs A, invalid_url, B the icon opens B.
        String retargetedUrl = "invalid_url";
        // The retargeted flag and the URL are gathered independently, so an ad that is not
        // retargeted can still supply the URL.
        for(Advertisement advertisement : placement.getAdvertisements()) {
            if( advertisement.isRetargeted() ) {
                containsRetargetedAd = true;
            }
            if( !advertisement.getRetargetingUrl().equals("invalid_url")) {
                retargetedUrl = advertisement.getRetargetingUrl();
            }
        }

        ImageViewPresenter imageViewPresenter = (ImageViewPresenter) controller.getPresenter("retargetingIcon");
        if(null != imageViewPresenter) {
            if( containsRetargetedAd ) {
                if(retargetedUrl.equals("invalid_url")) {
                    retargetedUrl = ServerUrls.getPrivacyUrl();
                }
                ActionFactory factory = new ActionFactory();
                Action retargetingAction = factory.createWebsiteAction(retargetedUrl);
                imageViewPresenter.setAction(retargetingAction);

                // The bitmap is cached before loadImage so the presenter finds it under
                // adchoicesicon; it is decoded and cached again on every bind.
                Bitmap retargetingBitmap = BitmapFactory.decodeResource(YMSdk.getAppContext().getResources(), R.drawable.adchoicesicon);
                retargetingBitmap.setHasAlpha(true);
                AssetManager.getInstance().cacheBitmap("adchoicesicon", retargetingBitmap);
                imageViewPresenter.loadImage("adchoicesicon");
            }
            else {
                // When no ad is retargeted, the icon is hidden entirely.
                imageViewPresenter.setVisibility(View.GONE);
            }
        }
        ContainerPresenter mainContainer = (ContainerPresenter) controller.getPresenter("mainContainer");
        if( null != mainContainer ) {
            mainContainer.addVisibilityListener(controller);
        }
    }
}
