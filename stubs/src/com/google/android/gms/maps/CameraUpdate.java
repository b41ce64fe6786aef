/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps); see model/LatLng for why.
 * A move of the camera: a new target (null keeps the current one) and zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
