package cn.lannorex.parking.listener;

/**
 * Item taps of HorizontalItemAdapter.
 */
public interface OnHorizontalItemClickLisenter {
    void onItemClick(int position);
}
