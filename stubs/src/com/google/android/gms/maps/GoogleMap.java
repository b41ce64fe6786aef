/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps); see model/LatLng for why.
 * A plain map: it keeps the markers added, the camera and the map type, and reports them back; it draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private int mMapType = MAP_TYPE_NORMAL;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers added so far (stand-in only: lets tests see what the app put on the map). */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = new CameraPosition(update.target != null ? update.target : mCamera.target, update.zoom);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }
}
