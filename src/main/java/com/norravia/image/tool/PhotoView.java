/*
 * Shows an image in matrix mode. fit() sets mMatrix to a centred fit and records that scale as
 * fitScale. Pinch, double tap and drag post scale or translation onto mMatrix, and then
 * applyMatrix() centres or clamps the result. Touches reach the detectors only while zoomable and
 * a drawable is set, and canScrollHorizontally tells a ViewPager parent whether the image can
 * still pan.
 */
package com.norravia.image.tool;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre and, while zoomable, zooms by pinch or double tap
 * and pans the zoomed image.
 */
public class PhotoView extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    public interface OnViewTapListener {
        void onViewTap(View v, float x, float y);
    }

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private float fitScale = 1f;
    private boolean zoomable = true;
    private OnViewTapListener onViewTapListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX is required for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming onDown lets the detector go on to report scrolls and taps for the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image goes back to fit; a fitted one zooms in around the tap.
                if (getScale() > fitScale * 1.01f) {
                    fit();
                } else {
                    // A fitted image doubles around the tap point, for example fitScale 0.5
                    // becomes 1.0, which stays under the MAX_ZOOM limit.
                    mMatrix.postScale(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are old minus new positions, so they are negated to move the
                // image with the finger.
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The target scale is clamped between fitScale and fitScale times 3. For example,
                // fitScale 0.5, scale 1.4 and factor 1.2 give 1.68, which is capped to 1.5, so
                // postScale applies 1.5/1.4 around the focus.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                mMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Turning zoom off also drops any current zoom or pan.
        if (!zoomable) fit();
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Each new drawable starts at the fit scale.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits, because the fit depends on the view's width and height.
        fit();
    }

    /**
     * Scales the image to fit the view, centred.
     */
    private void fit() {
        Drawable d = getDrawable();
        // mMatrix is still null while ImageView's constructor sets an src drawable.
        if (mMatrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // CENTER keeps the aspect ratio. For example, a 1000x500 image in a 500x500 view gets
        // scale 0.5 and is shown 500x250, offset 125 from the top.
        mMatrix.setRectToRect(mRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // fitScale is the lower bound for pinching and the baseline that onDoubleTap compares
        // against.
        fitScale = getScale();
        setImageMatrix(mMatrix);
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only uniform scales are posted, so the X scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /**
     * The image's current bounds in view coordinates.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        // mRect is shared with fit(), so the returned rect is overwritten by the next call to
        // either method.
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Keeps the image on screen: centred on an axis where it is smaller than the view, otherwise
     * with no gap at either edge.
     */
    private void applyMatrix() {
        RectF r = getDisplayRect();
        float dx = 0, dy = 0;
        int w = getWidth(), h = getHeight();
        // For example, with w 500, a 300-wide image at left 50 gets dx 50 and is centred at left
        // 100; a wider image with left 20 gets dx -20.
        if (r.width() <= w) dx = (w - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < w) dx = w - r.right;
        if (r.height() <= h) dy = (h - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < h) dy = h - r.bottom;
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so a pinch and a drag can mix within one gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * A ViewPager parent pages only once the zoomed image has reached its edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // An image that is not zoomable never claims the swipe, so the pager always pages.
        if (!zoomable || getDrawable() == null) return false;
        RectF r = getDisplayRect();
        // The 1 px tolerance keeps rounding at an edge from blocking paging. A negative direction
        // asks whether the image's left edge is still beyond the view's left edge.
        return direction < 0 ? r.left < -1 : r.right > getWidth() + 1;
    }
}
