// Stand-in for the AMap SDK's WeatherSearchQuery: a city (name, city code or adcode) and a weather type.
package com.amap.api.services.weather;

public class WeatherSearchQuery {
    public static final int WEATHER_TYPE_LIVE = 1;
    public static final int WEATHER_TYPE_FORECAST = 2;

    private String mCity;
    private int mType;

    public WeatherSearchQuery(String city, int type) {
        mCity = city;
        mType = type;
    }

    String getCity() {
        return mCity;
    }

    int getType() {
        return mType;
    }
}
