/*
 * Drives one header or footer slot. It parses placement data into a PlacementConfig, picks the
 * image for the current container width, downloads or reuses it through AssetManager and shows it
 * on the attached YMWrapperPlacementView. The asset and the view can arrive in either order, and
 * whichever comes second shows the asset. A matching download success also asks the parent
 * HeaderFooterController to check whether both slots are ready.
 */
package com.lanvalor.sdk.controller;

import android.content.Context;

import com.lanvalor.sdk.Action;
import com.lanvalor.sdk.ActionFactory;
import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementConfig;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrapperPlacementController implements AssetManager.AssetListener, TemplateManager.TemplateListener {

    private YMWrapperPlacementView view;

    private PlacementConfig        model;

    /**
     * Device type that last triggered a download. It starts null, so the first setWidth downloads
     * whenever the model reports a type.
     */
    private PlacementConfig.DeviceType     lastSize;

    private boolean                        assetReady = false;

    private String                         loadedAssetUrl;

    private HeaderFooterController         parent;

    public WrapperPlacementController() {
        model = new PlacementConfig();
    }

    public PlacementConfig getModel() {
        return model;
    }

    public void setParent(HeaderFooterController baseController) {
        parent = baseController;
    }

    public void setView(YMWrapperPlacementView view) {
        this.view = view;
        if (this.view != null && assetReady) {
            view.showDownloadedAsset(loadedAssetUrl, model.getDeviceType());
        }
    }

    public YMWrapperPlacementView getView() {
        return view;
    }

    public void setData(PlacementData data) {
        try {
            getModel().parsePlacementData(data);
        } catch (JSONException e) {
            YMLogger.e("WrapperPlacementController", "Error parsing JSON for model", e);
        }
    }

    public void setWidth(int width) {
        // Converts pixels to density-independent units before the model picks a device type; for
        // example, 720 pixels at density 2.0 become 360.
        model.setContainerWidth((int) ((float) width / DisplaySettings.getInstance().getDensity()));
        if (lastSize != model.getDeviceType()) {
            downloadAsset();
            lastSize = model.getDeviceType();
        }
    }

    public void downloadAsset() {
        String assetToDownload = model.getImageUrl();
        // A cached asset goes straight to onSuccess within this call, so its effects happen before
        // downloadAsset returns.
        if (AssetManager.getInstance().isCached(assetToDownload)) {
            onSuccess(assetToDownload);
        } else {
            AssetManager.getInstance().requestAsset(assetToDownload, this);
        }
    }

    public void showIfEmpty() {
        if (view != null && view.getCurrentHeight() == 0) {
            view.animateHeight();
        }
    }

    public void setHeightProportion(float proportionalHeight) {
        if (view != null)
            view.setProportionalHeight(proportionalHeight);
    }

    public boolean isReady() {
        return assetReady && getView() != null;
    }

    public void applyBackgroundColor() {
        String color = getModel().getColor();
        getView().setBackgroundColor(color);
    }

    public String getBackgroundColor() {
        return getModel().getColor();
    }

    public void triggerCta(Context context) {
        if (getModel() != null) {
            try {
                // Only the first entry of the ads array is used; a missing key is logged as a JSON
                // error and no action runs.
                JSONArray ads = getModel().getPlacementData().getJson().getJSONArray("ads");
                if (ads.length() > 0) {
                    JSONObject firstAd = ads.getJSONObject(0);
                    JSONObject config = firstAd.getJSONObject("configurables");
                    JSONObject actionJson = firstAd.getJSONObject("actions");
                    Action action = new ActionFactory().createAction(config, actionJson);
                    action.execute(context);
                }
            } catch (JSONException e) {
                YMLogger.e("WrapperPlacementController", "Error Parsing Json for CTA", e);
            }
        }
    }

    @Override
    public void onTemplateReceived(String templateId) {
        if (view != null && assetReady) {
            view.showDownloadedAsset(loadedAssetUrl, model.getDeviceType());
        }
    }

    @Override
    public void onSuccess(String assetUrl) {
        // A result for an image other than the model's current one is ignored, such as a download
        // started before the device type changed.
        if (getModel().getImageUrl().equals(assetUrl)) {
            loadedAssetUrl = assetUrl;
            assetReady = true;
            if (view != null) {
                view.showDownloadedAsset(loadedAssetUrl, model.getDeviceType());
                // The parent must already be set, which the HeaderFooterController constructor
                // does.
                parent.checkReady();
            }
        }
    }

    @Override
    public void onFailure(String assetUrl) {
        // A failure clears readiness, so isReady stays false until a later success.
        assetReady = false;
    }

}
