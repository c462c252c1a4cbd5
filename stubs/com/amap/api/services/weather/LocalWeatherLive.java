// Stand-in for the AMap SDK's LocalWeatherLive: a city's weather now.
package com.amap.api.services.weather;

public class LocalWeatherLive {
    private String mWeather;
    private String mTemperature;

    LocalWeatherLive(String weather, String temperature) {
        mWeather = weather;
        mTemperature = temperature;
    }

    /**
     * The weather in words, such as 晴.
     */
    public String getWeather() {
        return mWeather;
    }

    /**
     * Degrees Celsius.
     */
    public String getTemperature() {
        return mTemperature;
    }
}
