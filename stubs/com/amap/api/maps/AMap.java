// Stand-in for the AMap SDK's AMap: the map controller of a MapView. It keeps the markers and the
// camera, and calls the listeners as the map does (camera changes are posted to the main looper).
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    // The location stand-in's setting; the location dot is drawn at its position.
    private static final String LOCATION_SETTING = "/amap/location.properties";

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 10;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private MyLocationStyle mMyLocationStyle;
    private LatLng mMyLocation;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapTouchListener mOnMapTouchListener;

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers, mMapView);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    /**
     * Removes every marker. The location dot is not a marker; it stays unless keepMyLocation is false.
     */
    public void clear(boolean keepMyLocation) {
        mMarkers.clear();
        if (!keepMyLocation) {
            mMyLocation = null;
        }
        mMapView.invalidate();
    }

    /**
     * The markers whose position lies inside the view, or all of them while the view has no size.
     */
    public List<Marker> getMapScreenMarkers() {
        List<Marker> list = new ArrayList<>();
        boolean sized = mMapView.getWidth() > 0 && mMapView.getHeight() > 0;
        for (Marker marker : mMarkers) {
            if (!sized || mMapView.isOnScreen(marker.getPosition())) {
                list.add(marker);
            }
        }
        return list;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /**
     * The stand-in does not animate: the camera lands at once and the listener hears of it as after
     * moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    private void changeCamera(CameraUpdate update) {
        mTarget = update.mTarget;
        mZoom = update.mZoom;
        mMapView.invalidate();
        final CameraPosition position = new CameraPosition(mTarget, mZoom);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(position);
                    mOnCameraChangeListener.onCameraChangeFinish(position);
                }
            }
        });
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        mMapView.invalidate();
    }

    /**
     * Shows the location dot at the position the location setting gives, or hides it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocation = enabled ? readMyLocation() : null;
        mMapView.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mOnMapTouchListener = listener;
    }

    LatLng getTarget() {
        return mTarget;
    }

    float getZoom() {
        return mZoom;
    }

    LatLng getMyLocation() {
        return mMyLocation;
    }

    BitmapDescriptor getMyLocationIcon() {
        return mMyLocationStyle == null ? null : mMyLocationStyle.getMyLocationIcon();
    }

    /**
     * The markers sorted by z-index (equal ones in the order they were added), the top one last.
     */
    List<Marker> getMarkersInDrawingOrder() {
        List<Marker> list = new ArrayList<>(mMarkers);
        Collections.sort(list, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getOptions().getZIndex(), b.getOptions().getZIndex());
            }
        });
        return list;
    }

    /**
     * Every touch goes to the touch listener. A finger lifted on a marker's icon clicks that
     * marker, lifted elsewhere it clicks the map at that point.
     */
    void onTouch(MotionEvent event) {
        if (mOnMapTouchListener != null) {
            mOnMapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        Marker marker = mMapView.markerAt(event.getX(), event.getY());
        if (marker != null) {
            if (mOnMarkerClickListener != null) {
                mOnMarkerClickListener.onMarkerClick(marker);
            }
        } else if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(mMapView.fromScreen(event.getX(), event.getY()));
        }
    }

    /**
     * Drops the markers and any camera change not yet delivered.
     */
    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mMarkers.clear();
    }

    private static LatLng readMyLocation() {
        Properties setting = new Properties();
        try (InputStream in = AMap.class.getResourceAsStream(LOCATION_SETTING)) {
            setting.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + LOCATION_SETTING, e);
        }
        return new LatLng(Double.parseDouble(setting.getProperty("latitude")),
                Double.parseDouble(setting.getProperty("longitude")));
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
