// Stand-in for the AMap SDK's AMapLocationClient: instead of reading the device, it reports the
// position in the setting stubs/amap/location.properties (on the class path as
// /amap/location.properties), once at startLocation and then once every interval until
// stopLocation, each fix posted to the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AMapLocationClient {
    private static final String LOCATION_SETTING = "/amap/location.properties";
    private static final int LOCATION_TYPE_GPS = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            // The next fix is queued first, so a listener that stops the client cancels it.
            mHandler.postDelayed(this, mOption.getInterval());
            if (mListener != null) {
                mListener.onLocationChanged(readFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mHandler.removeCallbacks(mLocate);
        mHandler.post(mLocate);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mLocate);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private static AMapLocation readFix() {
        Properties setting = new Properties();
        try (InputStream in = AMapLocationClient.class.getResourceAsStream(LOCATION_SETTING)) {
            setting.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + LOCATION_SETTING, e);
        }
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(Double.parseDouble(setting.getProperty("latitude")));
        location.setLongitude(Double.parseDouble(setting.getProperty("longitude")));
        location.setAccuracy(Float.parseFloat(setting.getProperty("accuracy")));
        location.setProvince(setting.getProperty("province"));
        location.setCity(setting.getProperty("city"));
        location.setDistrict(setting.getProperty("district"));
        location.setCityCode(setting.getProperty("cityCode"));
        location.setTime(System.currentTimeMillis());
        location.setLocationType(LOCATION_TYPE_GPS);
        location.setErrorCode(0);
        return location;
    }
}
