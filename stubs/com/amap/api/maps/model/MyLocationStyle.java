// Stand-in for the AMap SDK's MyLocationStyle: how the map shows the user's location.
package com.amap.api.maps.model;

/**
 * Only the icon is drawn here; AMap also uses the colours, interval and type.
 */
public class MyLocationStyle {
    private int mStrokeColor;
    private int mRadiusFillColor;
    private long mInterval;
    private int mMyLocationType;
    private BitmapDescriptor mMyLocationIcon;

    public MyLocationStyle strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        mRadiusFillColor = color;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        mMyLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mMyLocationIcon = icon;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return mMyLocationIcon;
    }
}
