// Stand-in for the AMap SDK's AmapNaviParams: the route (start, way points, end) and how to open it.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private Poi mStart;
    private List<Poi> mWayPoints;
    private Poi mEnd;
    private AmapNaviType mNaviType;
    private AmapPageType mPageType;

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        mStart = start;
        mWayPoints = wayPoints;
        mEnd = end;
        mNaviType = naviType;
        mPageType = pageType;
    }

    Poi getStart() {
        return mStart;
    }

    List<Poi> getWayPoints() {
        return mWayPoints;
    }

    Poi getEnd() {
        return mEnd;
    }

    AmapNaviType getNaviType() {
        return mNaviType;
    }

    AmapPageType getPageType() {
        return mPageType;
    }
}
