/*
 * Builds a three-tab selector bar. Each constructor inflates the tab layout into this LinearLayout
 * and gives each tab its own click handler. A click restyles all three tabs: the clicked tab gets
 * the tabbar_item_bg background and white text, and the other two get white backgrounds and
 * maincolor text. The handler then reports the tab's zero-based index to the listener stored by
 * setOnTabClickListener. No selected-index field is kept, so the highlighted tab is simply
 * whatever the last click painted. The listener must be set before the first click, because each
 * handler calls it with no null check.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.listener.OnTabBarItemClickLisenter;

public class TabBar extends LinearLayout {

    /**
     * Tabs at indices 0, 1 and 2, assigned once in init and read by every click handler.
     */
    private TextView mTab1, mTab2, mTab3;

    /**
     * Receives the index of the clicked tab; it is replaced, not added to, on each
     * setOnTabClickListener call.
     */
    private OnTabBarItemClickLisenter lisenter;

    public TabBar(Context context) {
        super(context);
        init(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public void setOnTabClickListener(OnTabBarItemClickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout's children to the bar itself, so the tab
        // lookups below search the bar's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tab_bar, this);
        mTab1 = view.findViewById(R.id.view_tab_bar_1);
        mTab2 = view.findViewById(R.id.view_tab_bar_2);
        mTab3 = view.findViewById(R.id.view_tab_bar_3);

        mTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The middle tab is reset with a plain white color, while the outer tabs are reset
                // with the white_l and white_r drawables.
                mTab2.setBackgroundColor(getResources().getColor(R.color.white));
                mTab3.setBackgroundResource(R.drawable.tabbar_item_bg_white_r);
                mTab1.setBackgroundResource(R.drawable.tabbar_item_bg);

                mTab1.setTextColor(getResources().getColor(R.color.white));
                mTab2.setTextColor(getResources().getColor(R.color.maincolor));
                mTab3.setTextColor(getResources().getColor(R.color.maincolor));

                // The first tab reports index 0, and the second and third report 1 and 2.
                lisenter.onTabBarClick(0);
            }
        });
        mTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTab1.setBackgroundResource(R.drawable.tabbar_item_bg_white_l);
                mTab3.setBackgroundResource(R.drawable.tabbar_item_bg_white_r);
                mTab2.setBackgroundResource(R.drawable.tabbar_item_bg);

                mTab2.setTextColor(getResources().getColor(R.color.white));
                mTab1.setTextColor(getResources().getColor(R.color.maincolor));
                mTab3.setTextColor(getResources().getColor(R.color.maincolor));

                lisenter.onTabBarClick(1);
            }
        });
        mTab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTab2.setBackgroundColor(getResources().getColor(R.color.white));
                mTab1.setBackgroundResource(R.drawable.tabbar_item_bg_white_l);
                mTab3.setBackgroundResource(R.drawable.tabbar_item_bg);

                mTab3.setTextColor(getResources().getColor(R.color.white));
                mTab2.setTextColor(getResources().getColor(R.color.maincolor));
                mTab1.setTextColor(getResources().getColor(R.color.maincolor));

                lisenter.onTabBarClick(2);
            }
        });

    }
}
