/*
 * Shows an on/off setting as a checked or unchecked icon beside a text label. Each constructor
 * inflates the row layout into this view and caches the icon and text views, which setData then
 * fills on each call.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannorex.parking.R;

public class UnsensePay extends LinearLayout {

    private ImageView iv;
    private TextView tv;

    public UnsensePay(Context context) {
        super(context);
        init(context);
    }

    public UnsensePay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnsensePay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_unsense_pay,this);
        iv = view.findViewById(R.id.view_unsense_pay_iv);
        tv = view.findViewById(R.id.view_unsense_pay_tv);
    }

    //填充数据
    public void setData(String content, boolean isOpen) {
        // isOpen only chooses the icon. For example, setData(label, false) shows the unchecked
        // drawable next to the given label.
        if (isOpen) {
            iv.setImageResource(R.drawable.checked);
        }else {
            iv.setImageResource(R.drawable.unchecked);
        }
        tv.setText(content);
    }
}
