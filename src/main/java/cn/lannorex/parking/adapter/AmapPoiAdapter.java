/*
 * Shows map POI search results as rows with a title, a "toilet" or "fuel station" distance line,
 * and a navigation icon. refreshData replaces the whole list. A tap on a row and a tap on the nav
 * icon each report the position plus the point's latitude and longitude, each to its own
 * separately set listener.
 */
package cn.lannorex.parking.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannorex.parking.R;
import cn.lannorex.parking.listener.OnAmapPoiItemClickLisenter;
import cn.lannorex.parking.listener.OnAmapPoiItemNavClickLisenter;
import cn.lannorex.parking.map.MapUtil;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class AmapPoiAdapter extends RecyclerView.Adapter<AmapPoiAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before the first refreshData.
     */
    private ArrayList<PoiItem> arr = new ArrayList<>();


    /**
     * Both listeners are called directly from the click handlers, so they must be set before any
     * row or nav icon can be tapped.
     */
    private OnAmapPoiItemClickLisenter lisener;
    private OnAmapPoiItemNavClickLisenter navlisener;

    public void setOnItemClickLisenter(OnAmapPoiItemClickLisenter lisener) {
        this.lisener = lisener;
    }

    public void setOnItemNavClickLisenter(OnAmapPoiItemNavClickLisenter lisener) {
        this.navlisener = lisener;
    }

    public AmapPoiAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list reference rather than copying it; notifyDataSetChanged then rebinds
     * every visible row.
     */
    public void refreshData(ArrayList<PoiItem> updatedDatas) {
        this.arr = updatedDatas;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mReference;
        ImageView mNav;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.bottomsheet2_rc2_item_name);
            mReference = itemView.findViewById(R.id.bottomsheet2_rc2_item_reference);
            mNav = itemView.findViewById(R.id.bottomsheet2_rc2_item_nav);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .bottomsheet2_rc2_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.mName.setText(arr.get(position).getTitle());
        // The type line is picked by substring of the type description: a "厕所" match wins first,
        // then "加油". A type containing neither leaves whatever text the reused view already holds.
        if (arr.get(position).getTypeDes().contains("厕所")) {
            holder.mReference.setText("厕所  |  " + "距离" + MapUtil.getDistance(arr.get
                    (position).getDistance()));
        } else if (arr.get(position).getTypeDes().contains("加油")) {
            holder.mReference.setText("加油站  |  " + "距离" + MapUtil.getDistance(arr.get(position)
                    .getDistance()));
        }


        //介绍listener
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, and the coordinates are read from
                // arr when the click happens.
                lisener.onItemClick(position, arr.get(position).getLatLonPoint().getLatitude()
                        , arr.get(position).getLatLonPoint().getLongitude());
            }
        });

        //导航listener
        holder.mNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the row click, but sent to the navigation listener.
                navlisener.onItemNavClick(position, arr.get(position).getLatLonPoint()
                        .getLatitude(), arr.get(position).getLatLonPoint().getLongitude());
            }
        });

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

}
