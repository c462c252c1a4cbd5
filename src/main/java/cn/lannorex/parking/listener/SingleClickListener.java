package cn.lannorex.parking.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated taps: a tap less than MIN_CLICK_DELAY_TIME ms after the last
 * accepted one is ignored. The first tap is always accepted.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private long mLastClickTime;
    private boolean mClicked = false;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (!mClicked || now - mLastClickTime >= MIN_CLICK_DELAY_TIME) {
            mClicked = true;
            mLastClickTime = now;
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();
}
