/*
 * Shows map-service place search results (PoiItem) in a RecyclerView, followed by one footer row
 * after the last result. Each result row shows the title with the first match of the user's query
 * coloured, an address line and a formatted distance. setList swaps the list and the query
 * together and then rebinds every row. A row click passes the row's adapter position to the
 * registered listener, which must look the item up in the same list. A null or empty list yields
 * zero rows, so the footer also disappears.
 */
package cn.lannorex.parking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.listener.OnPoiItemClickLisenter;
import cn.lannorex.parking.map.MapUtil;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<PoiItem> mList;
    private OnPoiItemClickLisenter mOnPoiItemClickLisenter;
    /**
     * Starts empty, so titles are shown plain until setList supplies a query.
     */
    private String userInput = "";
    /**
     * These two codes only need to differ from each other; getItemViewType returns them and
     * onCreateViewHolder branches on them.
     */
    private int VIEW_TYPE_ITEM = 101;
    private int VIEW_TYPE_FOOTER = 102;

    public PoiAdapter(Context context, List<PoiItem> list) {
        mContext = context;
        mList = list;
    }

    /**
     * A null or empty input turns highlighting off, because TextUtils.isEmpty treats both the same
     * way.
     */
    public void setList(List<PoiItem> list, String input) {
        userInput = input;
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickLisenter(OnPoiItemClickLisenter onItemClickLisenter) {
        this.mOnPoiItemClickLisenter = onItemClickLisenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_search_location_item, parent, false));
        } else {
            return new FooterHolder(LayoutInflater.from(mContext).inflate(R.layout.activity_search_location_footer, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer sits at position mList.size() and is skipped here, so a FooterHolder is never
        // cast to MyHolder.
        if (position < mList.size()) {
            MyHolder myHolder = (MyHolder) holder;
            // The position is stored on the view so the shared click listener can read it; each
            // rebind overwrites it, which keeps it right when views are recycled.
            myHolder.itemView.setTag(position);
            PoiItem item = mList.get(position);
            String title = item.getTitle();
            if (TextUtils.isEmpty(userInput)) {
                myHolder.mTitle.setText(title);
            } else {
                try {
                    // Example: title "Central Park Garage" and input "Park" give startIndex 8 and
                    // length 4, which renders "Central " + coloured "Park" + " Garage". Only the
                    // first occurrence is coloured. Any exception falls back to the plain title.
                    if (title != null && title.contains(userInput)) {
                        int startIndex = title.indexOf(userInput);
                        int inputLength = userInput.length();
                        Spanned htmlStr = Html.fromHtml(title.substring(0, startIndex) + "<font color=#0F69FF>" + title.substring(startIndex, startIndex + inputLength) + "</font>" + title.substring(startIndex + inputLength, title.length()));
                        myHolder.mTitle.setText(htmlStr);
                    } else {
                        myHolder.mTitle.setText(title);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    myHolder.mTitle.setText(title);
                }
            }
            // The four address parts are joined with no separator between them.
            myHolder.mMessage.setText(item.getProvinceName() + item.getCityName() + item.getAdName() + item.getSnippet());
            int distance = mList.get(position).getDistance();
            // The raw integer distance from the PoiItem is turned into display text by
            // MapUtil.getDistance.
            myHolder.mDistance.setText(MapUtil.getDistance(distance));
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    // If no listener has been set, clicks are ignored.
                    if (mOnPoiItemClickLisenter != null) {
                        mOnPoiItemClickLisenter.onItemClick(tag);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //如果mlist是空的，则不显示任何item
        if (mList == null || mList.size() == 0) {
            return 0;
        }
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This dereferences mList. It is safe only because RecyclerView asks for view types just
        // when getItemCount is above zero, which requires a non-null list.
        if (position < mList.size()) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }

    /**
     * Holds the three text views found once at inflation, so binding does not search the layout
     * again.
     */
    static class MyHolder extends RecyclerView.ViewHolder {
        TextView mTitle;
        TextView mMessage;
        TextView mDistance;

        public MyHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.activity_search_location_item_title);
            mMessage = itemView.findViewById(R.id.activity_search_location_item_message);
            mDistance = itemView.findViewById(R.id.activity_search_location_item_distance);
        }
    }

    /**
     * Wraps the inflated footer layout only; onBindViewHolder binds nothing into it.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);

        }
    }

}
