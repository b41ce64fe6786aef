/*
 * Stand-in for the weather-map renderer's map object (com.wsi.android.framework.map), which is not served.
 * A plain renderer: it holds the raster layers, geo overlays, units, map type, centre and layer transparency, keeps
 * the user's choices in the app's SharedPreferences file "wsi_map_settings", reports them back, and animates the
 * radar loop by stepping a frame index with a Handler (its view draws a placeholder for each frame).
 */
package com.wsi.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.wsi.android.framework.settings.MeasurementUnitsSystem;

import java.util.ArrayList;
import java.util.List;

public class WSIMap {

    /** Frames in one radar loop and the time each one is shown. */
    public static final int FRAME_COUNT = 8;
    public static final long FRAME_DELAY_MS = 500;

    private final WSIMapView mView;
    private final SharedPreferences mPrefs;
    private final List<WSIMapRasterLayer> mRasterLayers = new ArrayList<WSIMapRasterLayer>();
    private final List<WSIMapGeoOverlay> mGeoOverlays = new ArrayList<WSIMapGeoOverlay>();
    private WSIMapRasterLayer mActiveRasterLayer;
    private WSIMapType mMapType;
    private MeasurementUnitsSystem mUnits;
    private double mCenterLatitude;
    private double mCenterLongitude;
    private int mFrameIndex;
    private boolean mAnimating;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            mFrameIndex = (mFrameIndex + 1) % FRAME_COUNT;
            mView.invalidate();
            if (mAnimating) {
                mHandler.postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    WSIMap(WSIMapView view, Context context) {
        mView = view;
        mPrefs = context.getSharedPreferences("wsi_map_settings", Context.MODE_PRIVATE);
        for (String name : new String[] {"Radar", "Radar + Satellite", "Satellite", "Temperature"}) {
            mRasterLayers.add(new WSIMapRasterLayer(this, name, mPrefs.getInt("transparency_" + name, 30)));
        }
        addGeoOverlay("Weather Alerts", true, "All Alerts", "Warnings", "Watches", "Advisories");
        addGeoOverlay("Storm Tracks", false);
        addGeoOverlay("Lightning", false);
        addGeoOverlay("Highways", true);
        mActiveRasterLayer = mRasterLayers.get(0);
        for (WSIMapRasterLayer layer : mRasterLayers) {
            if (layer.getName().equals(mPrefs.getString("raster_layer", ""))) {
                mActiveRasterLayer = layer;
            }
        }
        mMapType = WSIMapType.valueOf(mPrefs.getString("map_type", WSIMapType.NORMAL.name()));
        mUnits = MeasurementUnitsSystem.valueOf(mPrefs.getString("units", MeasurementUnitsSystem.ENGLISH.name()));
    }

    private void addGeoOverlay(String name, boolean turnedOn, String... categories) {
        WSIMapGeoOverlay overlay = new WSIMapGeoOverlay(this, name, mPrefs.getBoolean("overlay_" + name, turnedOn), categories);
        for (WSIMapGeoOverlayCategory category : overlay.getCategories()) {
            if (category.getName().equals(mPrefs.getString("category_" + name, ""))) {
                overlay.setActiveCategory(category);
            }
        }
        mGeoOverlays.add(overlay);
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return mRasterLayers;
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return mActiveRasterLayer;
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer) {
        mActiveRasterLayer = layer;
        settingsChanged();
    }

    public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
        return mGeoOverlays;
    }

    public WSIMapType getMapType() {
        return mMapType;
    }

    public void setMapType(WSIMapType type) {
        mMapType = type;
        settingsChanged();
    }

    public MeasurementUnitsSystem getMeasurementUnitsSystem() {
        return mUnits;
    }

    public void setMeasurementUnitsSystem(MeasurementUnitsSystem units) {
        mUnits = units;
        settingsChanged();
    }

    public void setCenter(double latitude, double longitude) {
        mCenterLatitude = latitude;
        mCenterLongitude = longitude;
        mView.invalidate();
    }

    public double getCenterLatitude() {
        return mCenterLatitude;
    }

    public double getCenterLongitude() {
        return mCenterLongitude;
    }

    /** Starts the radar loop from its first frame. */
    public void startAnimation() {
        stopAnimation();
        mAnimating = true;
        mFrameIndex = 0;
        mHandler.postDelayed(mNextFrame, FRAME_DELAY_MS);
    }

    public void stopAnimation() {
        mAnimating = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public int getFrameIndex() {
        return mFrameIndex;
    }

    /** Saves every setting and redraws. */
    void settingsChanged() {
        if (mActiveRasterLayer == null) {
            return; // still loading the saved settings
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("raster_layer", mActiveRasterLayer.getName());
        editor.putString("map_type", mMapType.name());
        editor.putString("units", mUnits.name());
        for (WSIMapRasterLayer layer : mRasterLayers) {
            editor.putInt("transparency_" + layer.getName(), layer.getTransparency());
        }
        for (WSIMapGeoOverlay overlay : mGeoOverlays) {
            editor.putBoolean("overlay_" + overlay.getName(), overlay.isTurnedOn());
            if (overlay.getActiveCategory() != null) {
                editor.putString("category_" + overlay.getName(), overlay.getActiveCategory().getName());
            }
        }
        editor.apply();
        mView.invalidate();
    }
}
