package cn.lannorex.parking.listener;

/**
 * Row taps of TipsAdapter.
 */
public interface OnTipsItemClickLisenter {
    void onItemClick(int position);
}
