// Stand-in for the AMap SDK's WeatherSearch: instead of asking AMap's servers it looks the city up
// in the live weather of stubs/amap/amap-data.json (on the class path as /amap/amap-data.json) and
// posts the result to the main looper. Only live weather is offered.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class WeatherSearch {
    // Result codes: success; the city is not in the data; forecasts are not offered.
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_CITY = 1900;
    private static final int CODE_NO_FORECAST = 1902;
    private static final String DATA_FILE = "/amap/amap-data.json";

    private WeatherSearchQuery mQuery;
    private OnWeatherSearchListener mListener;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        mListener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        mQuery = query;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery query = mQuery;
        final LocalWeatherLive live = query.getType() == WeatherSearchQuery.WEATHER_TYPE_LIVE
                ? findLive(query.getCity()) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (query.getType() != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
                    mListener.onWeatherForecastSearched(new LocalWeatherForecastResult(), CODE_NO_FORECAST);
                } else {
                    mListener.onWeatherLiveSearched(new LocalWeatherLiveResult(live),
                            live != null ? CODE_SUCCESS : CODE_UNKNOWN_CITY);
                }
            }
        });
    }

    /**
     * The live weather of the city given by name, city code or adcode, or null.
     */
    private static LocalWeatherLive findLive(String city) {
        try {
            JSONArray lives = readData().getJSONArray("weatherLive");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject live = lives.getJSONObject(i);
                if (live.getString("city").equals(city) || live.getString("cityCode").equals(city)
                        || live.getString("adCode").equals(city)) {
                    return new LocalWeatherLive(live.getString("weather"), live.getString("temperature"));
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + DATA_FILE, e);
        }
    }

    private static JSONObject readData() throws JSONException {
        try (InputStream in = WeatherSearch.class.getResourceAsStream(DATA_FILE);
                Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }
}
