package cn.lannorex.parking.listener;

/**
 * Tab taps of BottomBar (index 0, 1 or 2).
 */
public interface OnBottomBarClickLisenter {
    void onBottomBarTabClick(int position);
}
