// Stand-in for the AMap SDK's MapView: a view that draws a plain map placeholder with the markers'
// icons at their positions (Web-Mercator projection around the camera target) and hands touches to
// its AMap.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {
    private static final int MAP_BACKGROUND = Color.rgb(0xF2, 0xEF, 0xE9);
    // Map tiles are 256 dp wide at zoom 0.
    private static final int TILE_SIZE = 256;

    private AMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        BitmapDescriptorFactory.setContext(context);
        mMap = new AMap(this);
    }

    public AMap getMap() {
        return mMap;
    }

    // The stand-in keeps nothing across the activity's life cycle but its AMap, so onCreate,
    // onResume, onPause and onSaveInstanceState have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(MAP_BACKGROUND);
        LatLng myLocation = mMap.getMyLocation();
        Bitmap dot = bitmapOf(mMap.getMyLocationIcon());
        if (myLocation != null && dot != null) {
            PointF p = toScreen(myLocation);
            canvas.drawBitmap(dot, p.x - dot.getWidth() / 2f, p.y - dot.getHeight() / 2f, null);
        }
        // A marker's icon stands on its position: the bottom centre of the bitmap.
        for (Marker marker : mMap.getMarkersInDrawingOrder()) {
            Bitmap icon = bitmapOf(marker.getOptions().getIcon());
            if (icon != null) {
                PointF p = toScreen(marker.getPosition());
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mMap.onTouch(event);
        return true;
    }

    /**
     * The topmost marker whose drawn icon covers the point, or null.
     */
    Marker markerAt(float x, float y) {
        List<Marker> markers = mMap.getMarkersInDrawingOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = bitmapOf(marker.getOptions().getIcon());
            if (icon == null) {
                continue;
            }
            PointF p = toScreen(marker.getPosition());
            if (x >= p.x - icon.getWidth() / 2f && x <= p.x + icon.getWidth() / 2f
                    && y >= p.y - icon.getHeight() && y <= p.y) {
                return marker;
            }
        }
        return null;
    }

    boolean isOnScreen(LatLng position) {
        PointF p = toScreen(position);
        return p.x >= 0 && p.x <= getWidth() && p.y >= 0 && p.y <= getHeight();
    }

    PointF toScreen(LatLng position) {
        LatLng target = mMap.getTarget();
        double world = worldSize();
        double x = (mercatorX(position.longitude) - mercatorX(target.longitude)) * world + getWidth() / 2.0;
        double y = (mercatorY(position.latitude) - mercatorY(target.latitude)) * world + getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    LatLng fromScreen(float x, float y) {
        LatLng target = mMap.getTarget();
        double world = worldSize();
        double mx = mercatorX(target.longitude) + (x - getWidth() / 2.0) / world;
        double my = mercatorY(target.latitude) + (y - getHeight() / 2.0) / world;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, mx * 360 - 180);
    }

    /**
     * The width of the whole world in pixels at the camera's zoom. It gives
     * 156543.03 * cos(latitude) / 2^zoom metres per dp.
     */
    private double worldSize() {
        return TILE_SIZE * Math.pow(2, mMap.getZoom()) * getResources().getDisplayMetrics().density;
    }

    // Web-Mercator coordinates in [0, 1): x grows eastwards, y southwards.
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static Bitmap bitmapOf(BitmapDescriptor descriptor) {
        if (descriptor == null || descriptor.getBitmap() == null || descriptor.getBitmap().isRecycled()) {
            return null;
        }
        return descriptor.getBitmap();
    }
}
