/*
 * Draws everything in onDraw from two fields: mDownloading chooses between the arrow and the ring,
 * and mProgress sets the arc sweep and the label. startAnimating, setProgress and reset only
 * change these fields and call invalidate, so they belong on the UI thread. A download callback
 * from another thread therefore has to post to a Handler first. The view asks for a 120dp square.
 */
package cn.lannorex.parking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round download button. Idle it shows a white down arrow on a blue disc; once downloading it
 * shows a ring that fills with the progress (0 to 100) and the percentage in the middle.
 */
public class ArrowDownloadButton extends View {

    /**
     * Preferred side length, converted to pixels with mDensity in onMeasure.
     */
    private static final int DEFAULT_SIZE_DP = 120;

    private int mColor = Color.parseColor("#0F69FF");
    private int mTrackColor = Color.parseColor("#DDDDDD");

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();
    /**
     * Display density taken in init. The stroke, the radius and therefore the text size all scale
     * with it.
     */
    private float mDensity;

    private boolean mDownloading = false;
    /**
     * Percent, expected from 0 to 100. It is not clamped here.
     */
    private float mProgress = 0;

    public ArrowDownloadButton(Context context) {
        super(context);
        init(context);
    }

    public ArrowDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArrowDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Switches from the idle arrow to the progress ring, starting at 0.
     */
    public void startAnimating() {
        mDownloading = true;
        mProgress = 0;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Back to the idle arrow.
     */
    public void reset() {
        mDownloading = false;
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the preferred size unless the spec limits it. For example, density 2
        // gives 240px, and an AT_MOST 200 spec yields 200.
        int size = (int) (DEFAULT_SIZE_DP * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = 6 * mDensity;
        // The stroke is subtracted so the ring, which is stroked on the radius, stays inside the
        // view. For example, 240px at density 2 gives a stroke of 12 and a radius of 108.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        // A view too small to hold the stroke draws nothing.
        if (radius <= 0) {
            return;
        }

        if (!mDownloading) {
            // Disc with an arrow pointing down.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mColor);
            canvas.drawCircle(cx, cy, radius, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.WHITE);
            // The shaft half-length and both head arms are 0.45 of the radius, so the arrow scales
            // with the view. The arms meet the shaft tip at 45 degrees.
            float arm = radius * 0.45f;
            float top = cy - radius * 0.45f;
            float bottom = cy + radius * 0.45f;
            canvas.drawLine(cx, top, cx, bottom, mPaint);
            canvas.drawLine(cx - arm, bottom - arm, cx, bottom, mPaint);
            canvas.drawLine(cx + arm, bottom - arm, cx, bottom, mPaint);
            return;
        }

        // Track ring, then the progress arc from the top, clockwise.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mTrackColor);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mPaint.setColor(mColor);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts the arc at 12 o'clock, and the sweep is 3.6 degrees per percent, so 25 draws
        // a quarter ring of 90 degrees.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(radius * 0.4f);
        // The cast truncates, so 99.9 shows as 99%.
        String text = (int) mProgress + "%";
        // Centre the text vertically on cy.
        float baseline = cy - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(text, cx, baseline, mPaint);
    }
}
