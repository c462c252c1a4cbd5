// Stand-in for the AMap SDK's Marker: a marker placed on the map by AMap.addMarker.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;

public class Marker {
    private MarkerOptions mOptions;
    private List<Marker> mOwner;
    private View mMapView;

    /**
     * owner is the map's marker list and mapView the view that draws it; the map makes markers.
     */
    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        mOptions = options;
        mOwner = owner;
        mMapView = mapView;
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public void setIcon(BitmapDescriptor icon) {
        mOptions.icon(icon);
        mMapView.invalidate();
    }

    public void remove() {
        mOwner.remove(this);
        mMapView.invalidate();
    }
}
