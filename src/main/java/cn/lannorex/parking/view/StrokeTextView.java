package cn.lannorex.parking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * TextView whose text has a dark outline, so it stays readable over the map. The outline is drawn
 * first with the text's own layout, then the normal text is drawn over it.
 */
public class StrokeTextView extends AppCompatTextView {

    private int mStrokeColor = Color.parseColor("#333333");
    private float mStrokeWidth;

    public StrokeTextView(Context context) {
        super(context);
        init(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mStrokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            float oldWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);

            // Same place as TextView puts the text: inside the padding, moved down for
            // bottom or centre vertical gravity.
            int boxHeight = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int textHeight = layout.getHeight();
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int offset = 0;
            if (textHeight < boxHeight) {
                if (gravity == Gravity.BOTTOM) {
                    offset = boxHeight - textHeight;
                } else if (gravity == Gravity.CENTER_VERTICAL) {
                    offset = (boxHeight - textHeight) / 2;
                }
            }
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + offset);
            layout.draw(canvas);
            canvas.restore();

            // TextView sets the paint's colour from the text colour itself.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(oldWidth);
        }
        super.onDraw(canvas);
    }
}
