package com.norravia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that steps to the next page every interval while auto-scroll is on.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private boolean cycle = true;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 0) {
                int next = getCurrentItem() + 1;
                if (next >= count) {
                    // Without cycle the scrolling ends at the last page.
                    if (!cycle) return;
                    next = 0;
                }
                setCurrentItem(next, true);
            }
            mHandler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void startAutoScroll() {
        // Restarting drops any pending step, so repeated starts never double the pace.
        mHandler.removeCallbacks(mStep);
        mHandler.postDelayed(mStep, interval);
    }

    public void stopAutoScroll() {
        mHandler.removeCallbacks(mStep);
    }
}
