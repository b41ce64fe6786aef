/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model); see LatLng for why.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }
}
