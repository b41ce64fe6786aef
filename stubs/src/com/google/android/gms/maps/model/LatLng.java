/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model): the served play-services-maps is
 * AndroidX-based and lacks MapFragment.getMap(), so the maps API the app calls is a plain stand-in.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
