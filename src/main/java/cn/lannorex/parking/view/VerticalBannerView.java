package cn.lannorex.parking.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one item of its adapter at a time. While started, and when there is more than one item,
 * it scrolls up to the next item every few seconds and starts over after the last one. Two rows
 * are reused: the shown one and the next one, which slides in from below.
 */
public class VerticalBannerView extends FrameLayout implements BaseBannerAdapter.OnDataChangedListener {

    // Time between two scrolls and length of one scroll, in ms.
    private static final int GAP = 4000;
    private static final int ANIM_DURATION = 800;

    private BaseBannerAdapter mAdapter;
    private View mFirstView;
    private View mSecondView;
    // Item shown in mFirstView.
    private int mPosition;
    private boolean mIsStarted;
    private AnimatorSet mAnimator;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
            mHandler.postDelayed(this, GAP);
        }
    };

    public VerticalBannerView(Context context) {
        super(context);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        mAdapter = adapter;
        mAdapter.setOnDataChangedListener(this);
        setupRows();
    }

    public void start() {
        if (mAdapter == null || mIsStarted || mAdapter.getCount() <= 1) {
            return;
        }
        mIsStarted = true;
        mHandler.postDelayed(mScrollRunnable, GAP);
    }

    public void stop() {
        mHandler.removeCallbacks(mScrollRunnable);
        mIsStarted = false;
    }

    @Override
    public void onChanged() {
        setupRows();
    }

    // Builds the two rows again and shows the first item.
    @SuppressWarnings("unchecked")
    private void setupRows() {
        if (mAnimator != null) {
            // Cleared before cancel, so the end callback below does not swap the old rows.
            AnimatorSet running = mAnimator;
            mAnimator = null;
            running.cancel();
        }
        removeAllViews();
        mPosition = 0;
        if (mAdapter.getCount() == 0) {
            mFirstView = null;
            mSecondView = null;
            return;
        }
        mFirstView = mAdapter.getView(this);
        mSecondView = mAdapter.getView(this);
        mAdapter.setItem(mFirstView, mAdapter.getItem(0));
        mSecondView.setVisibility(INVISIBLE);
        addView(mFirstView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mSecondView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Fills the hidden row with the next item and slides both rows up by one row.
    @SuppressWarnings("unchecked")
    private void scrollToNext() {
        if (mAdapter == null || mAdapter.getCount() <= 1 || mAnimator != null) {
            return;
        }
        mPosition = (mPosition + 1) % mAdapter.getCount();
        mAdapter.setItem(mSecondView, mAdapter.getItem(mPosition));
        int height = getHeight();
        mSecondView.setTranslationY(height);
        mSecondView.setVisibility(VISIBLE);

        mAnimator = new AnimatorSet();
        mAnimator.playTogether(
                ObjectAnimator.ofFloat(mFirstView, "translationY", 0, -height),
                ObjectAnimator.ofFloat(mSecondView, "translationY", height, 0));
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator != animation) {
                    return;
                }
                mAnimator = null;
                View shown = mSecondView;
                mSecondView = mFirstView;
                mFirstView = shown;
                mSecondView.setVisibility(INVISIBLE);
                mSecondView.setTranslationY(0);
            }
        });
        mAnimator.start();
    }
}
