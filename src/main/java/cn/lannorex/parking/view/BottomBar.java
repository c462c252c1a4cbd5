/*
 * A three-tab bottom bar inflated from a layout into itself, where each tab has a label and an
 * underline view. A click on a tab gives its label the selected colour and its underline the
 * active drawable. It then resets the other two labels to the unselected colour and their
 * underlines to the plain background, and reports the index 0, 1 or 2 to the listener.
 * setCurrentTab applies the same three states without notifying the listener, so callers can set
 * the bar from code. setTabEnable switches click handling for all tabs together.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.listener.OnBottomBarClickLisenter;

public class BottomBar extends LinearLayout {

    private LinearLayout mTab1;
    private LinearLayout mTab2;
    private LinearLayout mTab3;

    private TextView mTab1Text;
    private TextView mTab2Text;
    private TextView mTab3Text;

    /**
     * One underline view per tab. The active one shows a drawable, and the inactive ones are
     * filled with the plain bg_color.
     */
    private View mTab1Line;
    private View mTab2Line;
    private View mTab3Line;

    /**
     * Color.parseColor parses these at each state change, so they must stay valid colour strings
     * such as #RRGGBB, or the click handler throws.
     */
    private String select_color = "#0F69FF";
    private String unselect_color = "#000000";
    private String bg_color = "#ffffff";

    /**
     * Required before the first click: each handler calls it after updating the visuals, with no
     * null check.
     */
    private OnBottomBarClickLisenter lisenter;

    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnTabClickListener(OnBottomBarClickLisenter lisenter){
        this.lisenter = lisenter;
    }

    private void init(Context cxt){
        View bar = LayoutInflater.from(cxt).inflate(R.layout.bottom_bar,this);
        mTab1 = bar.findViewById(R.id.bottom_bar_tab1);
        mTab2 = bar.findViewById(R.id.bottom_bar_tab2);
        mTab3 = bar.findViewById(R.id.bottom_bar_tab3);

        mTab1Text = bar.findViewById(R.id.bottom_bar_tab1_text);
        mTab2Text = bar.findViewById(R.id.bottom_bar_tab2_text);
        mTab3Text = bar.findViewById(R.id.bottom_bar_tab3_text);

        mTab1Line = bar.findViewById(R.id.bottom_bar_tab1_line);
        mTab2Line = bar.findViewById(R.id.bottom_bar_tab2_line);
        mTab3Line = bar.findViewById(R.id.bottom_bar_tab3_line);

        // Each handler restyles all three tabs, not only the one that was selected before, so the
        // bar keeps no record of the old selection. Repeated clicks on the same tab reapply the
        // same state and notify the listener again.
        mTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTab1Text.setTextColor(Color.parseColor(select_color));
                mTab1Line.setBackgroundResource(R.drawable.bottom_bar_active_bg);
                mTab2Text.setTextColor(Color.parseColor(unselect_color));
                mTab2Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab3Text.setTextColor(Color.parseColor(unselect_color));
                mTab3Line.setBackgroundColor(Color.parseColor(bg_color));
                // The listener runs after the visuals change, so it sees the bar already showing
                // tab 0 as selected.
                lisenter.onBottomBarTabClick(0);
            }
        });

        mTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab2Text.setTextColor(Color.parseColor(select_color));
                mTab2Line.setBackgroundResource(R.drawable.bottom_bar_active_bg);
                mTab3Text.setTextColor(Color.parseColor(unselect_color));
                mTab3Line.setBackgroundColor(Color.parseColor(bg_color));
                lisenter.onBottomBarTabClick(1);
            }
        });

        mTab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab2Text.setTextColor(Color.parseColor(unselect_color));
                mTab2Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab3Text.setTextColor(Color.parseColor(select_color));
                mTab3Line.setBackgroundResource(R.drawable.bottom_bar_active_bg);
                lisenter.onBottomBarTabClick(2);
            }
        });
    }

    /**
     * Applies the same per-tab styling as the click handlers but never notifies the listener. Only
     * 0, 1 and 2 are handled, and any other value, such as 3, leaves the bar unchanged.
     */
    public void setCurrentTab(int i){
        switch (i){
            case 0:
                mTab1Text.setTextColor(Color.parseColor(select_color));
                mTab1Line.setBackgroundResource(R.drawable.bottom_bar_active_bg);
                mTab2Text.setTextColor(Color.parseColor(unselect_color));
                mTab2Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab3Text.setTextColor(Color.parseColor(unselect_color));
                mTab3Line.setBackgroundColor(Color.parseColor(bg_color));
                break;
            case 1:
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab2Text.setTextColor(Color.parseColor(select_color));
                mTab2Line.setBackgroundResource(R.drawable.bottom_bar_active_bg);
                mTab3Text.setTextColor(Color.parseColor(unselect_color));
                mTab3Line.setBackgroundColor(Color.parseColor(bg_color));
                break;
            case 2:
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab2Text.setTextColor(Color.parseColor(unselect_color));
                mTab2Line.setBackgroundColor(Color.parseColor(bg_color));
                mTab3Text.setTextColor(Color.parseColor(select_color));
                mTab3Line.setBackgroundResource(R.drawable.bottom_bar_active_bg);
                break;
        }
    }

    /**
     * Disabled tabs keep their current colours and only stop firing their click listeners, so
     * setCurrentTab can still change the selection.
     */
    public void setTabEnable(boolean enable){
        mTab1.setEnabled(enable);
        mTab2.setEnabled(enable);
        mTab3.setEnabled(enable);
    }
}
