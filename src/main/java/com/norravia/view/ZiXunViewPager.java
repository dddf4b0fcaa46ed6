/*
 * A ViewPager that adds nothing: both constructors pass straight through, so it behaves as its
 * superclass.
 */
package com.norravia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ZiXunViewPager extends ViewPager {

    public ZiXunViewPager(Context context) {
        super(context);
    }

    public ZiXunViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
