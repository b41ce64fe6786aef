/*
 * Stand-in for Google Maps' MapFragment (com.google.android.gms.maps): the served play-services-maps is
 * AndroidX-based and has no getMap(), which the app calls. A framework Fragment holding one GoogleMap stand-in;
 * its view is a plain placeholder.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(230, 225, 205));
        return view;
    }
}
