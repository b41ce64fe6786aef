/*
 * Gathers app, SDK, device, screen and timestamp values for a placement request through setters,
 * then writes them out as the request JSON. Every field starts unset, and isComplete reports
 * whether all of them have been filled. toJson maps the values onto short keys. It drops or
 * substitutes device values marked "unknown" and adds optional headers read from DeviceHeaders.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.DeviceHeaders;
import com.lanvalor.sdk.util.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacementRequestData {
    private List<String> placementIds;
    private String appId;
    private String sdkVersion;
    private DeviceInfo systemInfo;
    /**
     * Each numeric field starts at a negative marker that isComplete reads as unset, so explicitly
     * setting exactly that value also counts as incomplete.
     */
    private float screenDensity = -4.0f;
    private int screenHeight = -2;
    private int screenWidth = -2;
    private long timeStamp = -2;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public List<String> getPlacementIds() {
        return placementIds;
    }

    public void setPlacementIds(List<String> placementIds) {
        this.placementIds = placementIds;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSystemInfo(DeviceInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenDensity(float screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * True only when every field has moved off its initial null or marker value. toJson
     * dereferences systemInfo and placementIds without checks, so callers should confirm this
     * first.
     */
    public boolean isComplete() {

        return placementIds != null
                && appId != null
                && sdkVersion != null
                && systemInfo != null
                && screenWidth != -2
                && screenHeight != -2
                && screenDensity != -4.0f
                && timeStamp != -2;
    }

    /**
     * With systemInfo or placementIds still null this throws NullPointerException; JSON errors
     * from put propagate to the caller.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject placementJson = new JSONObject();
        placementJson.put("syn", "android");
        placementJson.put("yaid", appId);
        placementJson.put("sdkv", sdkVersion);
        placementJson.put("sdk", "android");
        placementJson.put("syv", systemInfo.deviceModel);
        placementJson.put("sya", systemInfo.apiLevel);
        placementJson.put("mdl", systemInfo.osVersion);

        placementJson.put("bi", systemInfo.carrier);
        // An "unknown" app version is still sent, as an empty string, so the "bv" key is always
        // present.
        if (!systemInfo.appVersion.equals("unknown")) {
            placementJson.put("bv", systemInfo.appVersion);
        }
        else {
            placementJson.put("bv", "");
        }

        // Unlike the app version, an "unknown" network type omits its key entirely.
        if (!systemInfo.networkType.equals("unknown")) {
            placementJson.put("vid", systemInfo.networkType);
        }

        if (!systemInfo.advertisingId.equals("unknown")) {
            placementJson.put("bs", systemInfo.advertisingId);
        }
        else {
            // An "unknown" advertising id is replaced by the fixed "????" string rather than
            // omitted.
            placementJson.put("bs", "????");
        }

        // Both coordinates are written only when neither equals -1337.7; if either does, both keys
        // are left out.
        if (systemInfo.latitude != -1337.7d && systemInfo.longitude != -1337.7d) {
            placementJson.put("lon", systemInfo.latitude);
            placementJson.put("lat", systemInfo.longitude);
        }

        if (!systemInfo.countryCode.equals("unknown")) {
            placementJson.put("loc", systemInfo.countryCode);
        }

        if (!systemInfo.locale.equals("unknown")) {
            placementJson.put("lng", systemInfo.locale);
        }

        // The flag is always written; the timeZone value is added only when the flag is true.
        placementJson.put("aie", systemInfo.limitAdTracking);

        if (systemInfo.limitAdTracking) {
            placementJson.put("aaid", systemInfo.timeZone);
        }


        // Pixel sizes become dp by float division and truncation: 1920 px at density 3.0 gives
        // 640, and density 2.75 is itself sent as 2. A density of 0 gives Infinity, which the int
        // cast turns into Integer.MAX_VALUE.
        int screenHeightDp = (int)(screenHeight / screenDensity);
        int screenWidthDp = (int) (screenWidth / screenDensity);
        placementJson.put("scd", (int)screenDensity);
        placementJson.put("sch", screenHeightDp);
        placementJson.put("scw", screenWidthDp);

        JSONArray placementsArray = new JSONArray();
        // Each id becomes its own object with an "id" key, keeping list order and duplicates; an
        // empty list gives an empty array.
        for (String placementId : placementIds) {
            JSONObject placementJsonObject = new JSONObject();
            placementJsonObject.put("id", placementId);
            placementsArray.put(placementJsonObject);
        }
        placementJson.put("pl", placementsArray);
        placementJson.put("crt", timeStamp);

        // Both headers come from static DeviceHeaders state and are left out when null or equal to
        // "none" in any letter case.
        if (DeviceHeaders.deviceHeader != null && !DeviceHeaders.deviceHeader.equalsIgnoreCase("none")) {
            placementJson.put("dh", DeviceHeaders.deviceHeader);
        }

        if (DeviceHeaders.fingerprintHeader != null && !DeviceHeaders.fingerprintHeader.equalsIgnoreCase("none")) {
            placementJson.put("fh", DeviceHeaders.fingerprintHeader);
        }

        return placementJson;
    }
}
