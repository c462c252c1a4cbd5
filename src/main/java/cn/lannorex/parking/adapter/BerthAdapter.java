/*
 * Draws parking spaces as cells that show the space number, with one background for occupied
 * spaces and another for free ones. refreshData swaps in a new list and redraws all cells.
 */
package cn.lannorex.parking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.bean.ParkingSpace;

import java.util.ArrayList;
import java.util.List;

public class BerthAdapter extends RecyclerView.Adapter<BerthAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Starts empty so the count is 0 before the first refresh.
     */
    private List<ParkingSpace> mData = new ArrayList<>();

    public BerthAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the adapter's context rather than the parent's.
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout
                .activity_berth_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.mParkingSpaceNo.setText(mData.get(position).getParking_space_no());
        // Both branches set the same white text, so only the background tells occupied and free
        // apart.
        if (mData.get(position).isOccupied()) {//已占
            holder.mLl.setBackgroundResource(R.drawable.activity_berth_item_bg_unable);
            holder.mParkingSpaceNo.setTextColor(Color.parseColor("#FFFFFF"));
        } else {//未占
            holder.mLl.setBackgroundResource(R.drawable.activity_berth_item_bg);
            holder.mParkingSpaceNo.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * newData must not be null, since getItemCount calls size on it; the reference is kept, not
     * copied.
     */
    public void refreshData(List<ParkingSpace> newData) {
        this.mData = newData;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mParkingSpaceNo;
        LinearLayout mLl;

        public MyViewHolder(View itemView) {
            super(itemView);
            mParkingSpaceNo = itemView.findViewById(R.id.activity_berth_item_id);
            mLl = itemView.findViewById(R.id.activity_berth_item_ll);
        }
    }
}
