// Stand-in for the AMap SDK's LocalWeatherLiveResult: the answer to a live weather search.
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
    private LocalWeatherLive mLive;

    LocalWeatherLiveResult(LocalWeatherLive live) {
        mLive = live;
    }

    /**
     * null when the search failed.
     */
    public LocalWeatherLive getLiveResult() {
        return mLive;
    }
}
