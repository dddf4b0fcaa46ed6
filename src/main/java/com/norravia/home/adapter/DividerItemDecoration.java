/*
 * getItemOffsets reserves the gap after each row, and onDraw paints a rectangle into that reserved
 * space; both use isLast so that the final adapter position gets neither space nor paint.
 */
package com.norravia.home.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of itemSize px after each row and fills it with one colour: under rows for
 * orientation 1 (vertical), right of them for 0. The last row gets none, because in a
 * SpecialRecyclerAdapter it is the footer, which must stay 0 high while hidden.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int itemSize = 1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setItemSize(int px) {
        itemSize = px;
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // The row is compared with the adapter item count. For example, with 10 rows plus a
        // footer, position 10 is the last one.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent, state)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // A vertical list reserves the gap below the row; the other branch reserves it to the
            // right.
            outRect.set(0, 0, 0, itemSize);
        } else {
            outRect.set(0, 0, itemSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The bottom margin and the rounded translation are added so that the bar follows
                // a row while it is animating. For example, a bottom of 200 with itemSize 1 paints
                // y from 200 to 201.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The bar spans the parent's width between its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + itemSize, paint);
            } else {
                // In a horizontal list the bar begins at the child's right edge plus its margin
                // and translation, and spans the padded height.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, parent.getPaddingTop(), left + itemSize, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
