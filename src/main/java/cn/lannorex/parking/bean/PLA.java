/*
 * Carries either a distance-ranked marker entry or a map-service PoiItem, with isPoi telling the
 * reader which of the two to use.
 */
package cn.lannorex.parking.bean;

import com.amap.api.services.core.PoiItem;

public class PLA {
    private DistanceObj distanceObj;
    private PoiItem poiItem;
    /**
     * The constructor and setters store all three values independently, so nothing checks that
     * isPoi matches which reference is non-null.
     */
    private boolean isPoi;

    public PLA(DistanceObj distanceObj, PoiItem poiItem, boolean isPoi) {
        this.distanceObj = distanceObj;
        this.poiItem = poiItem;
        this.isPoi = isPoi;
    }

    public DistanceObj getDistanceObj() {
        return distanceObj;
    }

    public void setDistanceObj(DistanceObj distanceObj) {
        this.distanceObj = distanceObj;
    }

    public PoiItem getPoiItem() {
        return poiItem;
    }

    public void setPoiItem(PoiItem poiItem) {
        this.poiItem = poiItem;
    }

    public boolean isPoi() {
        return isPoi;
    }

    public void setPoi(boolean poi) {
        isPoi = poi;
    }
}
