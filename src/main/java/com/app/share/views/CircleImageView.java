/*
 * Draws the image clipped to the largest circle centred in the view, then strokes a ring over its
 * edge when the border width is above zero. The setters change the shared paint and invalidate, so
 * the next onDraw picks the change up.
 */
package com.app.share.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image cut to a circle, with an optional ring around it.
 */
public class CircleImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // With a width of zero no ring is drawn, so a ring appears only after setBorderWidth.
        mBorderPaint.setStrokeWidth(0);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPath.reset();
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring around the clip keeps the ring, which is drawn afterwards, from
        // being clipped as well.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
        float border = mBorderPaint.getStrokeWidth();
        if (border > 0) {
            // The stroke is centred on its radius, so pulling it in by half the width keeps it
            // inside the image circle: radius 50 and width 4 draw at 48, covering 46 to 50.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border / 2f, mBorderPaint);
        }
    }
}
