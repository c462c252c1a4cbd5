/*
 * A compound view. init inflates view_loading into this layout and keeps the spinner, the mark and
 * the label. showLoading, showSuccess and showFail switch between spinner and mark and recolour
 * the label, while setText only changes the label's text. The show methods may be called in any
 * order and more than once.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lannorex.parking.R;

/**
 * Loading state with a label under it: a spinner while loading, then a green tick on success or
 * a red cross on failure.
 */
public class LoadingView extends LinearLayout {

    private ProgressBar mProgress;
    private TextView mMark;
    private TextView mText;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        mProgress = findViewById(R.id.view_loading_progress);
        mMark = findViewById(R.id.view_loading_mark);
        mText = findViewById(R.id.view_loading_text);
    }

    public void showLoading() {
        mProgress.setVisibility(VISIBLE);
        mMark.setVisibility(GONE);
        // Restores the label colour that showMark may have changed. The mark keeps its text and
        // colour but is hidden.
        mText.setTextColor(getResources().getColor(R.color.loading_text));
    }

    public void showSuccess() {
        showMark("\u2713", R.color.loading_success);
    }

    public void showFail() {
        showMark("\u2715", R.color.loading_fail);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * Hides the spinner and shows the mark. The label takes the same colour as the mark; for
     * example, showFail colours both with loading_fail.
     */
    private void showMark(String mark, int colorId) {
        int color = getResources().getColor(colorId);
        mProgress.setVisibility(GONE);
        mMark.setVisibility(VISIBLE);
        mMark.setText(mark);
        mMark.setTextColor(color);
        mText.setTextColor(color);
    }
}
