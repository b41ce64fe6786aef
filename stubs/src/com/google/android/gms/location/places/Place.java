/*
 * Stand-in for the Places API's place (com.google.android.gms.location.places.Place), which is not served: the
 * place picked in the autocomplete screen.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String id;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(String id, CharSequence address, LatLng latLng) {
        this.id = id;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
