/*
 * A marker view built by inflating a layout into itself, with setters for a number label, a
 * distance label and the background of an inner container.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;

public class BigMarker extends LinearLayout{

    private TextView mNum;
    private TextView mDistance;
    private LinearLayout mView;

    public BigMarker(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_big_marker,this);
        mNum = view.findViewById(R.id.view_big_marker_num);
        mDistance = view.findViewById(R.id.view_big_marker_distance);
        mView = view.findViewById(R.id.big_marker_view);
    }

    public void setNumText(String t){
        mNum.setText(t);
    }

    public void setNumTextSize(int t){
        mNum.setTextSize(TypedValue.COMPLEX_UNIT_SP,t);
    }

    /**
     * Replaces the number label's layout params with new wrap-content params, so any other params
     * from the layout XML are lost. Margins are in pixels, in left, top, right, bottom order.
     */
    public void setNumMargin(int x,int y,int z,int j){
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(x,y,z,j);
        mNum.setLayoutParams(lp);
    }

    public void setDistanceMargin(int x,int y,int z,int j){
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp.setMargins(x,y,z,j);
        mDistance.setLayoutParams(lp);
    }

    /**
     * Takes a colour resource ID, not a colour value, and resolves it through this view's
     * resources.
     */
    public void setDistanceColor(int t){
        mDistance.setTextColor(this.getResources().getColor(t));
    }

    public void setDistanceText(String t){
        mDistance.setText(t);
    }

    /**
     * Sends the background to the inner container instead of this view, and does not call super.
     */
    @Override
    public void setBackgroundResource(int res) {
        mView.setBackgroundResource(res);
    }
}
