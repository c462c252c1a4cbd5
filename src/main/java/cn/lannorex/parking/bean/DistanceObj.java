/*
 * Pairs a map marker with a float distance and orders instances by that distance, so sorting a
 * list of them puts the nearest marker first.
 */
package cn.lannorex.parking.bean;

import cn.lannorex.parking.map.HMarker;

public class DistanceObj implements Comparable<DistanceObj> {
    private HMarker marker;
    private float distance;

    public HMarker getMarker() {
        return marker;
    }

    public void setMarker(HMarker marker) {
        this.marker = marker;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public DistanceObj(HMarker marker, float distance) {
        this.marker = marker;
        this.distance = distance;
    }


    /**
     * Sorts by ascending distance.
     */
    @Override
    public int compareTo(DistanceObj o) {
        // Float.compare gives a stable total order. For example, 120.5 against 80.0 returns a
        // positive value, so 80.0 sorts first, and NaN sorts after every number.
        return Float.compare(this.distance, o.distance);
    }
}
