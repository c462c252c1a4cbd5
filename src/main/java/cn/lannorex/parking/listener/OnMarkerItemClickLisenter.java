package cn.lannorex.parking.listener;

/**
 * Taps in ParkingLotListAdapter: rows and navigation buttons, for marker rows and POI rows.
 */
public interface OnMarkerItemClickLisenter {
    void onMarkerItemClick(double lat, double lng);

    void onPoiItemClick(double lat, double lng);

    void onPoiNavClick(double lat, double lng);

    void onMarkerNavClick(double lat, double lng);
}
