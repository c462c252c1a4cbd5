package cn.lannorex.parking;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Application class: sets up Fresco once, before any SimpleDraweeView is inflated.
 */
public class ParkingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
    }
}
