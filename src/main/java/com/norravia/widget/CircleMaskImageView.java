package com.norravia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView shown inside a circle, optionally with a ring border. The circle comes from
 * drawCircle, so a subclass that overrides it moves both the mask and the border.
 */
public class CircleMaskImageView extends ImageView {

    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showMaskBorder = false;
    private int maskBorderWidth = 2;
    private int maskBorderColor = Color.WHITE;

    public CircleMaskImageView(Context context) {
        this(context, null);
    }

    public CircleMaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMaskImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The circle is filled on a layer that is laid over the image with DST_IN, so only the
        // image pixels inside it stay.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShowMaskBorder(boolean showMaskBorder) {
        this.showMaskBorder = showMaskBorder;
        invalidate();
    }

    public void setMaskBorderWidth(int maskBorderWidth) {
        this.maskBorderWidth = maskBorderWidth;
        invalidate();
    }

    public void setMaskBorderColor(int maskBorderColor) {
        this.maskBorderColor = maskBorderColor;
        invalidate();
    }

    public int getRealWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public int getRealHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mMaskPaint, Canvas.ALL_SAVE_FLAG);
        drawCircle(canvas, mCirclePaint);
        canvas.restoreToCount(saved);

        if (showMaskBorder) {
            mBorderPaint.setColor(maskBorderColor);
            mBorderPaint.setStrokeWidth(maskBorderWidth);
            drawCircle(canvas, mBorderPaint);
        }
    }

    /**
     * Draws the circle with the given paint: once filled as the mask, once stroked as the border.
     * The border ring lies inside the padded area.
     */
    protected void drawCircle(Canvas canvas, Paint paint) {
        float radius = Math.min(getRealWidth(), getRealHeight()) / 2.0f - maskBorderWidth / 2.0f;
        canvas.drawCircle(getPaddingLeft() + getRealWidth() / 2.0f,
                getPaddingTop() + getRealHeight() / 2.0f, radius, paint);
    }
}
