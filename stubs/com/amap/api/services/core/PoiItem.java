// Stand-in for the AMap SDK's PoiItem: one place found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private LatLonPoint mLatLonPoint;
    private String mTitle;
    private String mSnippet;
    private String mTypeDes;
    private String mProvinceName;
    private String mCityName;
    private String mAdName;
    private int mDistance = -1;

    /**
     * snippet is the place's address.
     */
    public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
        mLatLonPoint = latLonPoint;
        mTitle = title;
        mSnippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /**
     * The type text, such as "交通设施服务;停车场;停车场相关".
     */
    public String getTypeDes() {
        return mTypeDes;
    }

    public void setTypeDes(String typeDes) {
        mTypeDes = typeDes;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    /**
     * The district's name.
     */
    public String getAdName() {
        return mAdName;
    }

    public void setAdName(String adName) {
        mAdName = adName;
    }

    /**
     * Metres from the centre of the search bound, or -1 when the search had no bound.
     */
    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }
}
