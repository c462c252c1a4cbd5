/*
 * Merges two kinds of parking entries into one list: markers wrapped in DistanceObj and map POIs.
 * Each is held as a PLA whose flag tells which kind it is. refreshData either builds that list
 * from the two sources, markers first, or adopts a ready PLA list. Binding branches on the flag.
 * POI rows show a gray "no data" capacity and report through onPoiItemClick and onPoiNavClick.
 * Marker rows show remaining spaces colored by space status and report through onMarkerItemClick
 * and onMarkerNavClick, all on the one listener.
 */
package cn.lannorex.parking.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lannorex.parking.R;
import cn.lannorex.parking.bean.DistanceObj;
import cn.lannorex.parking.bean.PLA;
import cn.lannorex.parking.listener.OnMarkerItemClickLisenter;
import cn.lannorex.parking.map.MapUtil;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class ParkingLotListAdapter extends RecyclerView.Adapter<ParkingLotListAdapter.ViewHolder> {
    private Context mContext;
    /**
     * arr and poiItems keep the last sources given to the two-list refreshData; binding and
     * counting read only plas.
     */
    private ArrayList<DistanceObj> arr = new ArrayList<>();
    private ArrayList<PoiItem> poiItems = new ArrayList<>();

    /**
     * The list actually shown; getItemCount and onBindViewHolder read only this.
     */
    private ArrayList<PLA> plas = new ArrayList<>();

    /**
     * Called directly from every click handler, so it must be set before rows can be tapped.
     */
    private OnMarkerItemClickLisenter lisener;

    public void setOnItemClickLisenter(OnMarkerItemClickLisenter lisener) {
        this.lisener = lisener;
    }

    public ParkingLotListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Order is markers then POIs: 2 markers and 3 POIs give 5 rows, positions 0–1 markers and 2–4
     * POIs.
     */
    public void refreshData(ArrayList<DistanceObj> updatedDatas, ArrayList<PoiItem> updatedDatas2) {
        this.arr = updatedDatas;
        this.poiItems = updatedDatas2;
        // Cleared first so repeated refreshes do not stack rows. After the single-list
        // refreshData, plas is the caller's list, so this clears that list too.
        plas.clear();
        for (DistanceObj distanceObj : updatedDatas) {
            plas.add(new PLA(distanceObj, null, false));
        }

        for (PoiItem poiItem : updatedDatas2) {
            plas.add(new PLA(null, poiItem, true));
        }

        notifyDataSetChanged();
    }

    /**
     * Adopts the caller's list as is; arr and poiItems are left unchanged.
     */
    public void refreshData(ArrayList<PLA> updatedDatas) {
        this.plas = updatedDatas;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName, mCapacity, mReference, mDistance;
        ImageView mNav;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.bottomsheet2_rc_item_name);
            mCapacity = itemView.findViewById(R.id.bottomsheet2_rc_item_capacity);
            mReference = itemView.findViewById(R.id.bottomsheet2_rc_item_reference);
            mDistance = itemView.findViewById(R.id.bottomsheet2_rc_item_distance);
            mNav = itemView.findViewById(R.id.bottomsheet2_rc_item_nav);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .bottomsheet2_rc_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        //判断是poi还是marker
        if (plas.get(position).isPoi()) {
            // Visibility and color are set in both branches because a holder can be reused for the
            // other kind of row.
            holder.mCapacity.setVisibility(View.VISIBLE);
            holder.mCapacity.setTextColor(Color.parseColor("#999999"));
            holder.mCapacity.setText("暂无数据");
            holder.mName.setText(plas.get(position).getPoiItem().getTitle());
            holder.mReference.setText("  |  停车场" + "  |  距离" + MapUtil.getDistance(plas.get(position)
                    .getPoiItem().getDistance()));
            holder.mDistance.setText(MapUtil.getDistance(plas.get(position).getPoiItem().getDistance()));


            //介绍listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Coordinates are read from plas when the click happens, using the position
                    // captured at bind time.
                    double la = plas.get(position).getPoiItem().getLatLonPoint().getLatitude();
                    double lo = plas.get(position).getPoiItem().getLatLonPoint().getLongitude();
                    lisener.onPoiItemClick(la, lo);
                }
            });

            //导航listener
            holder.mNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double la = plas.get(position).getPoiItem().getLatLonPoint().getLatitude();
                    double lo = plas.get(position).getPoiItem().getLatLonPoint().getLongitude();
                    lisener.onPoiNavClick(la, lo);
                }
            });

        } else {
            holder.mCapacity.setVisibility(View.VISIBLE);
            // Stays empty for marker types other than "open" and "closed_off", so the reference
            // line then begins with the distance part.
            String type = "";


            if ("open".equals(plas.get(position).getDistanceObj().getMarker().getType())) {
                type = "  |  路侧泊位";
            } else if ("closed_off".equals(plas.get(position).getDistanceObj().getMarker()
                    .getType())) {
                type = "  |  停车场";
            }

            // Marker coordinates are strings, parsed once per bind and captured for both click
            // handlers; non-numeric text makes parseDouble throw.
            final double la = Double.parseDouble(plas.get(position).getDistanceObj().getMarker()
                    .getLatitude());
            final double lo = Double.parseDouble(plas.get(position).getDistanceObj().getMarker()
                    .getLongitude());

            // Green default, kept for any status the switch below does not list.
            holder.mCapacity.setTextColor(Color.parseColor("#69CA65"));

            holder.mName.setText(plas.get(position).getDistanceObj().getMarker()
                    .getParking_lot_name_str());
            holder.mCapacity.setText("余位 " + plas.get(position).getDistanceObj().getMarker()
                    .getEnable_empty_space());
            // The cast truncates the distance, so 152.8 is passed to getDistance as 152.
            holder.mReference.setText(type + "  |  距离" + MapUtil.getDistance((int) plas.get
                    (position).getDistanceObj().getDistance()));
            holder.mDistance.setText(MapUtil.getDistance((int) plas.get(position).getDistanceObj()
                    .getDistance()));

            //设置listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lisener.onMarkerItemClick(la, lo);
                }
            });

            holder.mNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lisener.onMarkerNavClick(la, lo);
                }
            });

            // Runs after the default color is set, so the four known statuses override the green.
            switch (plas.get(position).getDistanceObj().getMarker().getParking_space_status()) {
                case "full":
                    holder.mCapacity.setTextColor(mContext.getResources().getColor(R.color
                            .bt2_rc_item_cap_full));
                    break;
                case "crowded":
                    holder.mCapacity.setTextColor(mContext.getResources().getColor(R.color
                            .bt2_rc_item_cap_crowded));
                    break;
                case "almost_full":
                    holder.mCapacity.setTextColor(mContext.getResources().getColor(R.color
                            .bt2_rc_item_cap_almost_full));
                    break;
                case "enough":
                    holder.mCapacity.setTextColor(mContext.getResources().getColor(R.color
                            .bt2_rc_item_cap_enough));
                    break;
            }
        }


    }

    @Override
    public int getItemCount() {
        return plas.size();
    }

    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

}
