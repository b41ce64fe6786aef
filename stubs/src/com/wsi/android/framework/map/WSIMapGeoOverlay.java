/*
 * Stand-in for a geo overlay (alerts, storm tracks...) of the weather-map renderer (com.wsi.android.framework.map),
 * which is not served: an overlay is either turned on/off or, when category based, shows its active category.
 */
package com.wsi.android.framework.map;

import java.util.ArrayList;
import java.util.List;

public class WSIMapGeoOverlay {

    private final WSIMap mMap;
    private final String mName;
    private final List<WSIMapGeoOverlayCategory> mCategories = new ArrayList<WSIMapGeoOverlayCategory>();
    private WSIMapGeoOverlayCategory mActiveCategory;
    private boolean mTurnedOn;

    WSIMapGeoOverlay(WSIMap map, String name, boolean turnedOn, String... categories) {
        mMap = map;
        mName = name;
        mTurnedOn = turnedOn;
        for (String category : categories) {
            mCategories.add(new WSIMapGeoOverlayCategory(category));
        }
        if (!mCategories.isEmpty()) {
            mActiveCategory = mCategories.get(0);
        }
    }

    public String getName() {
        return mName;
    }

    public boolean isCategoryBased() {
        return !mCategories.isEmpty();
    }

    public List<WSIMapGeoOverlayCategory> getCategories() {
        return mCategories;
    }

    public WSIMapGeoOverlayCategory getActiveCategory() {
        return mActiveCategory;
    }

    public void setActiveCategory(WSIMapGeoOverlayCategory category) {
        mActiveCategory = category;
        mMap.settingsChanged();
    }

    public boolean isTurnedOn() {
        return mTurnedOn;
    }

    public void turnOnOverlay() {
        mTurnedOn = true;
        mMap.settingsChanged();
    }

    public void turnOffOverlay() {
        mTurnedOn = false;
        mMap.settingsChanged();
    }
}
