// Stand-in for the AMap SDK's AMapLocation: one fix with its place names, as the location client reports it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mCityCode;
    private int mErrorCode;
    private int mLocationType;

    AMapLocation(String provider) {
        super(provider);
    }

    public String getProvince() {
        return mProvince;
    }

    void setProvince(String province) {
        mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    void setCity(String city) {
        mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    void setDistrict(String district) {
        mDistrict = district;
    }

    public String getCityCode() {
        return mCityCode;
    }

    void setCityCode(String cityCode) {
        mCityCode = cityCode;
    }

    /**
     * 0 for a good fix.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * How the fix was made; 1 is GPS.
     */
    public int getLocationType() {
        return mLocationType;
    }

    void setLocationType(int locationType) {
        mLocationType = locationType;
    }
}
