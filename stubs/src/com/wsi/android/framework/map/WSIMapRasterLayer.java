/*
 * Stand-in for a raster layer (radar, satellite...) of the weather-map renderer (com.wsi.android.framework.map),
 * which is not served: it keeps its name and its transparency in percent.
 */
package com.wsi.android.framework.map;

public class WSIMapRasterLayer {

    private final WSIMap mMap;
    private final String mName;
    private int mTransparency;

    WSIMapRasterLayer(WSIMap map, String name, int transparency) {
        mMap = map;
        mName = name;
        mTransparency = transparency;
    }

    public String getName() {
        return mName;
    }

    /** 0 = opaque, 100 = invisible. */
    public int getTransparency() {
        return mTransparency;
    }

    public void setTransparency(int percent) {
        mTransparency = Math.max(0, Math.min(100, percent));
        mMap.settingsChanged();
    }

    /** The label of the layer list. */
    @Override
    public String toString() {
        return mName;
    }
}
