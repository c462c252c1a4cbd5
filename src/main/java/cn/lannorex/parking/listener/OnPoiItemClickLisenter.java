package cn.lannorex.parking.listener;

/**
 * Row taps of PoiAdapter.
 */
public interface OnPoiItemClickLisenter {
    void onItemClick(int position);
}
