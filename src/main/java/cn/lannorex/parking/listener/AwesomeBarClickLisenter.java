package cn.lannorex.parking.listener;

/**
 * Tab taps of AwesomeBar (index 0, 1 or 2).
 */
public interface AwesomeBarClickLisenter {
    void onTabClick(int position);
}
