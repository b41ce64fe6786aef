/*
 * Stand-in for one category of a category-based overlay of the weather-map renderer (com.wsi.android.framework.map),
 * which is not served.
 */
package com.wsi.android.framework.map;

public class WSIMapGeoOverlayCategory {

    private final String mName;

    WSIMapGeoOverlayCategory(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
