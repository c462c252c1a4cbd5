package cn.lannorex.parking.listener;

/**
 * Row taps of AmapPoiAdapter, with the row's position and coordinates.
 */
public interface OnAmapPoiItemClickLisenter {
    void onItemClick(int pos, double lat, double lng);
}
