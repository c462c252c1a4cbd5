// Stand-in for the AMap SDK's AmapNaviPage: opens the stand-in route page AmapRouteActivity with the
// route in its intent's extras.
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AmapNaviPage {
    private static final AmapNaviPage sInstance = new AmapNaviPage();

    // Kept as the real page keeps it; the stand-in page reports nothing back.
    private INaviInfoCallback mCallback;

    public static AmapNaviPage getInstance() {
        return sInstance;
    }

    /**
     * Extras: start_name, start_latitude, start_longitude, end_name, end_latitude, end_longitude
     * (the coordinates as doubles), way_points (the number of way points), navi_type and page_type
     * (the enum names).
     */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        mCallback = callback;
        Intent intent = new Intent(context, AmapRouteActivity.class);
        intent.putExtra("start_name", params.getStart().getName());
        intent.putExtra("start_latitude", params.getStart().getCoordinate().latitude);
        intent.putExtra("start_longitude", params.getStart().getCoordinate().longitude);
        intent.putExtra("end_name", params.getEnd().getName());
        intent.putExtra("end_latitude", params.getEnd().getCoordinate().latitude);
        intent.putExtra("end_longitude", params.getEnd().getCoordinate().longitude);
        intent.putExtra("way_points", params.getWayPoints() == null ? 0 : params.getWayPoints().size());
        intent.putExtra("navi_type", params.getNaviType().name());
        intent.putExtra("page_type", params.getPageType().name());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
