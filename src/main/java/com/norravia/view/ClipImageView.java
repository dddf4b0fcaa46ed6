/*
 * Lets the user drag and pinch an image behind a square frame and cut out what lies inside it.
 * Gestures post moves and scales onto one Matrix, a new drawable or view size resets it to centred
 * and unscaled, and clip draws the view into a frame-sized bitmap.
 */
package com.norravia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image under a ClipView: drag and pinch move the image, clip() returns the part inside the frame.
 */
public class ClipImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    /**
     * Side of the frame in pixels, taken from ClipView so the cut matches the drawn frame.
     */
    private final int borderLength;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderLength = ClipView.borderLength(context);
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are old minus new position, so they are negated to move the
                // image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float s = detector.getScaleFactor();
                // Scaling around the pinch focus keeps the point under the fingers in place.
                mMatrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        center();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // center depends on the view size, so a resize recentres and drops earlier moves.
        center();
    }

    /**
     * Places the image unscaled in the middle; the caller already sized it to cover the frame.
     */
    private void center() {
        Drawable d = getDrawable();
        // mMatrix is still null while ImageView's constructor sets an src drawable.
        if (mMatrix == null || d == null) return;
        // For a 1080-wide view and a 1200-wide image the x offset is -60, hanging 60 pixels past
        // each side.
        mMatrix.setTranslate((getWidth() - d.getIntrinsicWidth()) / 2f,
                (getHeight() - d.getIntrinsicHeight()) / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the following moves coming to this view.
        return true;
    }

    /**
     * The view's pixels inside the centred borderLength square.
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(borderLength, borderLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifts the frame's top-left to the bitmap origin: a 1080 by 1920 view with an 800 frame
        // shifts by -140 and -560.
        canvas.translate(-(getWidth() - borderLength) / 2f, -(getHeight() - borderLength) / 2f);
        draw(canvas);
        return bitmap;
    }
}
