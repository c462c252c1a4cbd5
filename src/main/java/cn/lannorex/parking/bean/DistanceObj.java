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
     * Sorts by ascending distance. The difference is cast to int, so gaps under 1 compare as
     * equal: 3.2 against 3.9 gives (int) -0.7, which is 0.
     */
    @Override
    public int compareTo(DistanceObj o) {
        float x = (this.distance - o.distance);
        return (int) x;
    }
}
