/*
 * Extends ScrollView to hand each change of its vertical scroll offset to a single listener, which
 * can be replaced at any time.
 */
package com.norravia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position.
 */
public class SpecialScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int y);
    }

    /**
     * Null until set; changes are then scrolled but not reported.
     */
    private OnScrollListener onScrollListener;

    public SpecialScrollView(Context context) {
        super(context);
    }

    public SpecialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // Only the new top offset is passed on; horizontal and old values are dropped.
            onScrollListener.onScroll(t);
        }
    }
}
