/*
 * Shows the names from a list of RegularPa entries as tappable items, each tap reporting the
 * item's position to an optional listener. setList replaces the list and redraws the items.
 */
package cn.lannorex.parking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.bean.RegularPa;
import cn.lannorex.parking.listener.OnHorizontalItemClickLisenter;

import java.util.List;

public class HorizontalItemAdapter extends RecyclerView.Adapter<HorizontalItemAdapter.MyHolder> {

    private Context mContext;
    /**
     * May be null; getItemCount treats null as an empty list.
     */
    private List<RegularPa> mList;

    public HorizontalItemAdapter(Context mContext, List<RegularPa> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * Null is accepted here too and shows no items.
     */
    public void setList(List<RegularPa> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    //事件监听
    private OnHorizontalItemClickLisenter mOnHorizontalItemClickLisenter;

    public void setOnItemClickLisenter(OnHorizontalItemClickLisenter lisenter) {
        this.mOnHorizontalItemClickLisenter = lisenter;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout
                .activity_search_location_hori_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        holder.tv.setText(mList.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, taps do nothing.
                if (mOnHorizontalItemClickLisenter != null) {
                    // Only the index is reported, so the receiver must look the entry up in its
                    // own copy of the list.
                    mOnHorizontalItemClickLisenter.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public MyHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.activity_search_location_hori_most);
        }
    }
}
