/*
 * Holds display settings for one placement, read from its JSON: a color, phone and tablet image
 * URLs, and the first ad's primary action. parsePlacementData must run before the getters return
 * anything but null. setContainerWidth must run before the device type or image choice is
 * meaningful, because the width starts at zero. Orientation is read from DisplaySettings on every
 * call, so results can change between calls.
 */
package com.lanvalor.sdk.model;

import android.content.res.Configuration;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.PlacementData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementConfig {

    public static enum DeviceType {
        PHONE, TABLET;
    }

    private PlacementData placementData;
    private String tabletImage, phoneImage;
    private String color;
    private String actionType, trackerUrl;
    private int containerWidth;

    public PlacementData getPlacementData() {
        return placementData;
    }

    // provide containerWidthDIP to this object
    public void setContainerWidth(int containerWidthDIP) {
        this.containerWidth = containerWidthDIP;
    }

    /**
     * Landscape is always TABLET. In portrait only a width above 640 counts as tablet, so 640
     * gives PHONE and 641 gives TABLET.
     */
    public PlacementConfig.DeviceType getDeviceType() {
        return DisplaySettings.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT
                ? (containerWidth > 640 ? DeviceType.TABLET : DeviceType.PHONE)
                : DeviceType.TABLET;
    }

    /**
     * Same rule as getDeviceType; for example, portrait at width 320 returns phoneImage.
     */
    public String getImageUrl() {
        return DisplaySettings.getInstance().getOrientation() == Configuration.ORIENTATION_PORTRAIT
                ? (containerWidth > 640 ? tabletImage : phoneImage)
                : tabletImage;
    }

    public String getColor() {
        return color;
    }

    /**
     * Any missing key throws JSONException. placementData and color are assigned before the ads
     * check, so they stay set even when an empty ads array throws.
     */
    public void parsePlacementData(PlacementData placementData) throws JSONException {
        this.placementData = placementData;
        color = placementData.getJson().getJSONObject("configs").getString("color");
        JSONArray adsJson = placementData.getJson().getJSONArray("ads");
        if (adsJson.length() > 0) {
            JSONObject ad = adsJson.getJSONObject(0);
            JSONObject configurables = ad.getJSONObject("configurables");
            tabletImage = configurables.getString("tablet_image");
            phoneImage = configurables.getString("phone_image");
            JSONObject primary = ad.getJSONObject("actions").getJSONObject("primary");
            actionType = primary.getString("type");
            trackerUrl = primary.getString("tracker_url");
        } else {
            throw new JSONException("Empty Ads Array");
        }
    }
}
