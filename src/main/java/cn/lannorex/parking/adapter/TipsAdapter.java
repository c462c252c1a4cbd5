/*
 * Shows map-service input tips (Tip) in a RecyclerView, followed by one footer row after the last
 * tip. It uses the same item and footer layouts as the place results adapter. Each tip row shows
 * the tip name, with the first match of the user's query coloured, and the tip address. setList
 * replaces the list and the query together and rebinds everything. A click passes the row position
 * to the registered OnTipsItemClickLisenter. A null or empty list produces no rows, not even the
 * footer.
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
import cn.lannorex.parking.listener.OnTipsItemClickLisenter;

import com.amap.api.services.help.Tip;

import java.util.List;

public class TipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Tip> mList;
    /**
     * Starts empty, so names stay uncoloured until setList passes a non-empty query.
     */
    private String userInput = "";
    private OnTipsItemClickLisenter onTipsItemClickLisenter;
    /**
     * Paired with VIEW_TYPE_FOOTER below; getItemViewType and onCreateViewHolder must use the same
     * two codes.
     */
    private int VIEW_TYPE_ITEM = 101;

    /**
     * A null or empty input disables highlighting, because TextUtils.isEmpty covers both cases.
     */
    public void setList(List<Tip> list, String input) {
        userInput = input;
        mList = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickLisenter(OnTipsItemClickLisenter onItemClickLisenter) {
        this.onTipsItemClickLisenter = onItemClickLisenter;
    }

    private int VIEW_TYPE_FOOTER = 102;


    public TipsAdapter(Context context, List<Tip> list) {
        mContext = context;
        mList = list;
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
        // Position mList.size() is the footer and binds nothing, so the cast to MyHolder only
        // happens for real tips.
        if (position < mList.size()) {
            MyHolder myHolder = (MyHolder) holder;
            // The tag carries the bound position to the click listener; rebinding a recycled view
            // replaces it.
            myHolder.itemView.setTag(position);
            Tip item = mList.get(position);
            String title = item.getName();
            if (TextUtils.isEmpty(userInput)) {
                myHolder.mTitle.setText(title);
            } else {
                try {
                    // Example: name "North Station" with input "Station" gives startIndex 6 and
                    // length 7, which renders "North " + coloured "Station" + "". Only the first
                    // match is coloured. A failure while building the markup falls back to the
                    // plain name.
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
            // The message line shows only the tip address; this adapter binds no distance.
            myHolder.mMessage.setText(item.getAddress());
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    // With no listener registered, the click does nothing.
                    if (onTipsItemClickLisenter != null) {
                        onTipsItemClickLisenter.onItemClick(tag);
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
        // This dereferences mList; that is reached only when getItemCount is above zero, so the
        // list is non-null there.
        if (position < mList.size()) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_FOOTER;
        }
    }

    /**
     * Caches the item layout's text views. The same ids as in the place adapter are used because
     * the layout is shared.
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
     * Holds the footer layout without binding any data into it.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {
            super(itemView);

        }
    }

}
