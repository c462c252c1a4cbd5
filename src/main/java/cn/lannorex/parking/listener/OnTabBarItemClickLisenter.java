package cn.lannorex.parking.listener;

/**
 * Tab taps of TabBar (index 0, 1 or 2).
 */
public interface OnTabBarItemClickLisenter {
    void onTabBarClick(int index);
}
