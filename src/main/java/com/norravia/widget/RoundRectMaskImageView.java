/*
 * Clips an ImageView's drawing to a rounded rectangle that covers the whole view, with separate x
 * and y corner radii. onDraw rebuilds the path from the current size on every frame, clips the
 * canvas to it, lets ImageView draw, then restores the canvas.
 */
package com.norravia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners.
 */
public class RoundRectMaskImageView extends ImageView {

    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private int roundRectRadiusX;
    /**
     * Both radii start at 0, which gives square corners until a setter runs.
     */
    private int roundRectRadiusY;

    public RoundRectMaskImageView(Context context) {
        super(context);
    }

    public RoundRectMaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundRectRadiusX(int roundRectRadiusX) {
        this.roundRectRadiusX = roundRectRadiusX;
        invalidate();
    }

    public void setRoundRectRadiusY(int roundRectRadiusY) {
        this.roundRectRadiusY = roundRectRadiusY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, roundRectRadiusX, roundRectRadiusY, Path.Direction.CW);
        // Saving before the clip and restoring to that count keeps the clip from applying to
        // anything the view draws after onDraw.
        int saved = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
