/*
 * A three-tab bar inflated from a layout into itself, where only the first tab has a visible
 * selected state (label colour and icon) and the second and third tabs only clear it. A click on
 * any tab first updates that state, then reports the tab index 0, 1 or 2 to the registered
 * listener. setCurrentTab applies the same look without notifying anyone. setTabEnable switches
 * click handling for all three tabs together.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;
import cn.lannorex.parking.listener.AwesomeBarClickLisenter;

public class AwesomeBar extends LinearLayout{

    private LinearLayout mTab1;
    /**
     * The middle tab is a bare image with no label or selected look of its own, so clicking it
     * only resets the first tab.
     */
    private ImageView mTab2;
    private LinearLayout mTab3;

    private TextView mTab1Text;
    private ImageView mTab1Image;

    /**
     * Color.parseColor parses these strings on every click, so they must stay valid colour strings
     * such as #RRGGBB, or parsing throws.
     */
    private String select_color = "#0F69FF";
    private String unselect_color = "#999999";
    private String bg_color = "#ffffff";

    /**
     * Set this before the first tab click, because every click handler calls it with no null
     * check.
     */
    private AwesomeBarClickLisenter lisenter;

    public AwesomeBar(Context context) {
        super(context);
        init(context);
    }

    public AwesomeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AwesomeBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnTabClickListener(AwesomeBarClickLisenter lisenter){
        this.lisenter = lisenter;
    }

    private void init(Context cxt){
        // Inflating with this view as root attaches the layout's children to the bar, so the
        // findViewById lookups below search those children.
        View bar = LayoutInflater.from(cxt).inflate(R.layout.awesome_bar,this);
        mTab1 = bar.findViewById(R.id.awesome_bar_tab1);
        mTab2 = bar.findViewById(R.id.awesome_bar_tab2);
        mTab3 = bar.findViewById(R.id.awesome_bar_tab3);

        mTab1Text = bar.findViewById(R.id.awesome_bar_tab1_tv);
        mTab1Image = bar.findViewById(R.id.awesome_bar_tab1_iv);

        mTab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTab1Text.setTextColor(Color.parseColor(select_color));
                mTab1Image.setImageResource(R.drawable.home_selected);
                lisenter.onTabClick(0);
            }
        });

        mTab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Image.setImageResource(R.drawable.home_unselected);
                lisenter.onTabClick(1);
            }
        });

        mTab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Image.setImageResource(R.drawable.home_unselected);
                lisenter.onTabClick(2);
            }
        });
    }

    /**
     * Changes only the first tab's look and never calls the listener. 0 selects it, and any other
     * value, such as 2 or -1, unselects it.
     */
    public void setCurrentTab(int i){
        switch (i){
            case 0:
                mTab1Text.setTextColor(Color.parseColor(select_color));
                mTab1Image.setImageResource(R.drawable.home_selected);
                break;
            default:
                mTab1Text.setTextColor(Color.parseColor(unselect_color));
                mTab1Image.setImageResource(R.drawable.home_unselected);
                break;
        }
    }

    public void setTabEnable(boolean enable){
        mTab1.setEnabled(enable);
        mTab2.setEnabled(enable);
        mTab3.setEnabled(enable);
    }
}
