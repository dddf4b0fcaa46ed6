/*
 * Draws a circular masked avatar ringed twice. The parent's mask border, drawn through the
 * overridden drawCircle, becomes the inner ring, and onDraw adds a thin outer ring after the
 * parent's drawing. init and the inner-ring setters pass the inner width and colour to the parent
 * through setMaskBorderWidth and setMaskBorderColor. Both rings share one centre computed from
 * padding, ring widths and the gap, and the outer radius is gapWidth larger than the inner one.
 */
package com.norravia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norravia.widget.CircleMaskImageView;

/**
 * 带两层圆环的头像
 */
public class DoubleCirclePhotoView extends CircleMaskImageView {

    private Paint mOuterPaint; // 外圈画笔
    /**
     * Widths and gap are in pixels, with defaults of 1, 2 and 4 px.
     */
    private int outerCircleWidth = 1; // 外圈厚度
    private int innerCircleWidth = 2; // 内圈厚度
    private int outerCircleColor = Color.parseColor("#dddddd"); // 外圈颜色
    private int innerCircleColor = Color.WHITE; // 内圈颜色
    private int gapWidth = 4; // 两圈间隔宽度

    public DoubleCirclePhotoView(Context context) {
        super(context);

        init();
    }

    public DoubleCirclePhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DoubleCirclePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Runs from every constructor after super. It pushes the default inner width and colour into
     * the parent, so the mask border matches them before the first draw.
     */
    private void init() {
        setShowMaskBorder(true);
        setInnerCircleWidth(innerCircleWidth);
        setInnerCircleColor(innerCircleColor);

        mOuterPaint = new Paint();
        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer ring is drawn after the parent's drawing, so it sits on top of what the parent
        // painted.
        super.onDraw(canvas);

        // 画外圆
        mOuterPaint.setColor(outerCircleColor);
        // Colour and stroke width are applied on each draw, so values from setOuterCircleWidth and
        // setOuterCircleColor are used at the next redraw.
        mOuterPaint.setStrokeWidth(outerCircleWidth);
        mOuterPaint.setStyle(android.graphics.Paint.Style.STROKE);
        drawOuterCircle(canvas, mOuterPaint);
    }

    /**
     * The radius is half the smaller of getRealWidth and getRealHeight, minus the gap. The centre
     * is offset from the padding by both ring widths plus the gap. For example, with a real size
     * of 100 by 80, default values and zero padding, the radius is 40 - 4 = 36, the centre is 2 +
     * 1 + 4 + 36 = 43 on both axes, and the ring is drawn at radius 40.
     */
    private void drawOuterCircle(Canvas canvas, Paint outPaint) {
        float radius = (getRealWidth() > getRealHeight()
                ? getRealHeight()
                : getRealWidth()) / 2.0f;
        radius -= gapWidth;
        float outerCircleX = getPaddingLeft()
                + (getInnerCircleWidth() + getOuterCircleWidth()
                + gapWidth)
                + radius;
        float outerCircleY = getPaddingTop()
                + (getInnerCircleWidth() + getOuterCircleWidth()
                + gapWidth)
                + radius;
        canvas.drawCircle(outerCircleX, outerCircleY,
                radius + gapWidth, outPaint);
    }

    /**
     * 画内边缘
     */
    @Override
    protected void drawCircle(Canvas canvas, Paint paint) {
        // Replaces the parent's border drawing. It uses the same centre as the outer ring but a
        // radius gapWidth smaller, which leaves the gap between the two rings.
        float radius = (getRealWidth() > getRealHeight()
                ? getRealHeight()
                : getRealWidth()) / 2.0f;
        radius -= gapWidth;
        float innerCircleX = getPaddingLeft()
                + (getInnerCircleWidth() + getOuterCircleWidth()
                + gapWidth)
                + radius;
        float innerCircleY = getPaddingTop()
                + (getInnerCircleWidth() + getOuterCircleWidth()
                + gapWidth)
                + radius;
        canvas.drawCircle(innerCircleX, innerCircleY, radius, paint);
    }

    /**
     * 获取外圈厚度
     */
    public int getOuterCircleWidth() {
        return outerCircleWidth;
    }

    /**
     * 设置外圈厚度
     *
     * @param outerCircleWidth px
     */
    public void setOuterCircleWidth(int outerCircleWidth) {
        this.outerCircleWidth = outerCircleWidth;
    }

    /**
     * 获取内圈厚度
     */
    public int getInnerCircleWidth() {
        return innerCircleWidth;
    }

    /**
     * 设置内圈厚度
     *
     * @param innerCircleWidth px
     */
    public void setInnerCircleWidth(int innerCircleWidth) {
        this.innerCircleWidth = innerCircleWidth;
        // Keeps the parent's mask border width equal to the stored inner width.
        setMaskBorderWidth(innerCircleWidth);
    }

    /**
     * 获取外圈颜色
     */
    public int getOuterCircleColor() {
        return outerCircleColor;
    }

    /**
     * 设置外圈颜色
     */
    public void setOuterCircleColor(int outerCircleColor) {
        this.outerCircleColor = outerCircleColor;
    }

    /**
     * 获取内圈颜色
     */
    public int getInnerCircleColor() {
        return innerCircleColor;
    }

    /**
     * 设置内圈颜色
     */
    public void setInnerCircleColor(int innerCircleColor) {
        this.innerCircleColor = innerCircleColor;
        // Keeps the parent's mask border colour equal to the stored inner colour.
        setMaskBorderColor(innerCircleColor);
    }

    /**
     * 获取间隔宽度
     */
    public int getGapWidth() {
        return gapWidth;
    }

    /**
     * 设置间隔宽度
     *
     * @param gapWidth px
     */
    public void setGapWidth(int gapWidth) {
        // Moves both rings' shared centre and shrinks or grows their radii from the next draw on.
        this.gapWidth = gapWidth;
    }
}
