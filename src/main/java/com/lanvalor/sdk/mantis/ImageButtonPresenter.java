/*
 * Drives an ImageButtonView. loadImage records the URL and asks the shared AssetManager for it.
 * When onSuccess arrives, applyVisibility fetches the bitmap, puts it on the button and makes the
 * view visible. Until then the view is kept invisible, and the border colour comes from the
 * details passed to the constructor.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

import com.lanvalor.sdk.model.AssetManager;

public class ImageButtonPresenter extends ViewPresenter implements AssetManager.AssetListener {

    int borderColor;
    int customColor = 0;
    String imageUrl;
    boolean loaded;

    public ImageButtonPresenter(ImageButtonViewDetails viewDetails) {
        super(viewDetails);
        this.borderColor = viewDetails.getBorderColor();
        loaded = false;
    }

    @Override
    public void setView(View view) {
        if(view instanceof ImageButtonView) {
            super.setView(view);
            view.setOnClickListener(this);
            applyVisibility();
        }else {
            throw new IllegalArgumentException("Registering Invalid View Type - " + view.getClass().getName());
        }
    }

    @Override
    public void applyCustomization(TemplateCustomization templateCustomization) {
        customColor = templateCustomization.getSpareValue();
        applyVisibility();
    }

    public void loadImage(String imageUrl) {
        this.imageUrl = imageUrl;
        AssetManager.getInstance().requestAsset(imageUrl, this);
    }


    private void applyVisibility(){
        if(view != null) {
            ImageButtonView buttonView = (ImageButtonView)view;
            buttonView.setBorderColor(borderColor);
            if(loaded) {
                // The bitmap is read from AssetManager using the URL stored by loadImage, not the
                // URL passed to the callback.
                buttonView.setBitmap(AssetManager.getInstance().getBitmap(imageUrl));
                setVisibility(View.VISIBLE);
            }else{
                setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(String assetUrl) {
        loaded = true;
            applyVisibility();
    }

    @Override
    public void onFailure(String assetUrl) {

    }
}
