/*
 * Dims the view everywhere outside a centred square and outlines that square in white. The
 * square's side is fixed at construction from the display width less a margin, so a caller can
 * read it through getBorderLength before layout. onDraw then centres the square in whatever size
 * the view ends up with.
 */
package com.norravia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims everything except a centred square, the crop frame of ClipImageView.
 */
public class ClipView extends View {

    /**
     * Margin kept on each side of the square, in dp. borderLength converts it to pixels and rounds
     * it.
     */
    private static final int MARGIN_DP = 20;

    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final int borderLength;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderLength = borderLength(context);
        mMaskPaint.setColor(0xaa000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
    }

    /**
     * The display width minus a margin on each side; known before layout.
     */
    static int borderLength(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // With density 2 and widthPixels 1080, the margin is (int)(20 * 2 + 0.5) = 40 px, so the
        // side is 1080 - 80 = 1000.
        return context.getResources().getDisplayMetrics().widthPixels - 2 * (int) (MARGIN_DP * density + 0.5f);
    }

    public int getBorderLength() {
        return borderLength;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int left = (w - borderLength) / 2;
        // On a 1080x1920 view with side 1000, this gives left 40 and top 460, so right is 1040 and
        // bottom is 1460.
        int top = (h - borderLength) / 2;
        int right = left + borderLength;
        int bottom = top + borderLength;
        // Four bands around the hole: above, below, left and right.
        canvas.drawRect(0, 0, w, top, mMaskPaint);
        canvas.drawRect(0, bottom, w, h, mMaskPaint);
        // The side bands run only from top to bottom, so they don't overlap the full-width bands;
        // an overlap would double the translucent dim at the corners.
        canvas.drawRect(0, top, left, bottom, mMaskPaint);
        canvas.drawRect(right, top, w, bottom, mMaskPaint);
        // The stroke is centred on the square's edge, so half of its 2 px falls on the dimmed
        // side.
        canvas.drawRect(left, top, right, bottom, mBorderPaint);
    }
}
