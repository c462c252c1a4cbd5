package cn.lannorex.parking.listener;

/**
 * Navigation button taps of AmapPoiAdapter, with the row's position and coordinates.
 */
public interface OnAmapPoiItemNavClickLisenter {
    void onItemNavClick(int pos, double lat, double lng);
}
