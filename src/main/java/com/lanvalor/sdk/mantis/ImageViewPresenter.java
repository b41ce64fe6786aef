/*
 * Shows an asset image in a PlainImageView. loadImage asks the shared AssetManager for the URL.
 * onSuccess records the URL, applies the bitmap stretched to fill the view, and makes the view
 * visible.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;
import android.widget.ImageView;

import com.lanvalor.sdk.model.AssetManager;

public class ImageViewPresenter extends ViewPresenter implements AssetManager.AssetListener {

    boolean loaded = false;
    String imageUrl;

    public ImageViewPresenter(ImageViewDetails viewDetails) {
        super(viewDetails);
    }

    @Override
    public void setView(View view) {
        if(view instanceof PlainImageView) {
            super.setView(view);
            view.setOnClickListener(this);
            applyVisibility();
        }else {
            throw new IllegalArgumentException("Registering Invalid View Type - " + view.getClass().getName());
        }
    }

    @Override
    public void applyCustomization(TemplateCustomization templateCustomization){
    }

    public void loadImage(String imageUrl) {
        AssetManager.getInstance().requestAsset(imageUrl, this);
    }

    private void applyVisibility(){
        // imageUrl is set only by onSuccess, so before any success this does nothing, and an early
        // failure leaves the view's visibility unchanged.
        if(view != null && imageUrl != null) {
            if(loaded) {
                PlainImageView plainImageView = (PlainImageView)view;
                // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect
                // ratio.
                plainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                plainImageView.setImageBitmap(AssetManager.getInstance().getBitmap(imageUrl));
                setVisibility(View.VISIBLE);
            }else{
                setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public void onSuccess(String assetUrl) {
        imageUrl = assetUrl;
        loaded = true;
        applyVisibility();
    }

    @Override
    public void onFailure(String assetUrl) {
        // After an earlier success, a failure hides the view, because imageUrl is already set.
        loaded = false;
        applyVisibility();
    }
}
