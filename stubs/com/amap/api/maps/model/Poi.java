// Stand-in for the AMap SDK's Poi: a named point used as a route's start, end or way point.
package com.amap.api.maps.model;

public class Poi {
    private String mName;
    private LatLng mCoordinate;

    /**
     * poiId names the place in AMap's own database; the stand-in route page does not use it.
     */
    public Poi(String name, LatLng coordinate, String poiId) {
        mName = name;
        mCoordinate = coordinate;
    }

    public String getName() {
        return mName;
    }

    public LatLng getCoordinate() {
        return mCoordinate;
    }
}
