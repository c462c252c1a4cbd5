package cn.lannorex.parking.view;

import android.view.View;

import java.util.List;

/**
 * Supplies the rows of a VerticalBannerView: getView creates an empty row, setItem fills it.
 */
public abstract class BaseBannerAdapter<T> {

    private List<T> mDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public BaseBannerAdapter(List<T> datas) {
        mDatas = datas;
    }

    /**
     * Replaces the items and makes the banner view rebuild its rows.
     */
    public void setData(List<T> datas) {
        mDatas = datas;
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    interface OnDataChangedListener {
        void onChanged();
    }
}
