/*
 * Lays out a horizontal navigation bar of NavItem views, one per NavItemBean, where an item's
 * position in navItems is the index every other method takes. A click calls setCheckedIndex, which
 * recolours every label and notifies the OnItemChangedListener. While a pager scrolls,
 * changeNavItemChecked blends icon alpha and label colour between two items. navItems and the
 * child views are kept in the same order, so adding and clearing update both together.
 */
package com.norravia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norravia.home.navgation.NavItem;
import com.norravia.home.navgation.NavItemBean;

import java.util.ArrayList;
import java.util.List;

public class JazzyNavGroup extends LinearLayout {
    // 未选中，文字显示，暗淡色
    private static final int TEXT_START_COLOR = Color.parseColor("#333333");
    // 选中，文字显示，高亮色
    private static final int END_COLOR = Color.parseColor("#46A3DB");

    /**
     * The start channels and each channel's difference to END_COLOR are computed once, so
     * getNewColor only has to scale and add.
     */
    private static final int TEXT_START_R = Color.red(TEXT_START_COLOR);
    private static final int TEXT_START_G = Color.green(TEXT_START_COLOR);
    private static final int TEXT_START_B = Color.blue(TEXT_START_COLOR);

    private static final int TEXT_DIF_R = Color.red(END_COLOR) - TEXT_START_R;
    private static final int TEXT_DIF_G = Color.green(END_COLOR) - TEXT_START_G;
    private static final int TEXT_DIF_B = Color.blue(END_COLOR) - TEXT_START_B;

    private ArrayList<NavItem> navItems = new ArrayList<>();
    private int checkedIndex = 0;
    private OnItemChangedListener onItemChangedListener;
    private OnInterceptorClickListener onInterceptorClickListener;

    public JazzyNavGroup(Context context) {
        super(context);
        initNavGroup();
    }

    public JazzyNavGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavGroup();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public JazzyNavGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNavGroup();
    }

    private void initNavGroup() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Blends linearly from TEXT_START_COLOR at 0 to END_COLOR at 1, truncating each channel toward
     * zero. At 0.5 red goes 51 + (int)(19 * 0.5) = 60, since 0x33 is 51 and 0x46 is 70.
     */
    private static int getNewColor(float percent) {
        int newR = (int) (TEXT_DIF_R * percent) + TEXT_START_R;
        int newG = (int) (TEXT_DIF_G * percent) + TEXT_START_G;
        int newB = (int) (TEXT_DIF_B * percent) + TEXT_START_B;

        return Color.rgb(newR, newG, newB);
    }

    public void addNavItem(final NavItemBean itemBean) {
        final NavItem item = new NavItem(getContext());
        item.setup(itemBean);
        // The item's index is its position at the end of the list when added, and the click
        // handler keeps this value fixed.
        final int index = navItems.size();

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click goes to the interceptor listener only when isNeedInterceptor says so;
                // otherwise the clicked item becomes checked.
                if (isNeedInterceptor(index)) {
                    if (onInterceptorClickListener != null) {
                        onInterceptorClickListener.onClicked(index);
                    }
                } else {
                    setCheckedIndex(index);
                }
            }
        });
        // The view is added before the item is stored, which keeps child order and navItems order
        // equal.
        addView(item.mView);
        navItems.add(item);
    }

    /**
     * Inserts at index in both the view hierarchy and the list. The list insert throws
     * IndexOutOfBoundsException when index is below 0 or above the current size, and the click
     * handler keeps this index rather than any later position.
     */
    public void addNavItem(final int index, final NavItemBean itemBean) {
        final NavItem item = new NavItem(getContext());
        item.setup(itemBean);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNeedInterceptor(index)) {
                    if (onInterceptorClickListener != null) {
                        onInterceptorClickListener.onClicked(index);
                    }
                } else {
                    setCheckedIndex(index);
                }
            }
        });
        addView(item.mView, index);
        navItems.add(index, item);
    }

    public void addNavItems(List<NavItemBean> itemBeans) {
        // A null or empty list is ignored; otherwise items are appended in list order.
        if (itemBeans == null || itemBeans.size() == 0) {
            return;
        }
        for (NavItemBean itemBean : itemBeans) {
            addNavItem(itemBean);
        }
    }

    public void setNavItems(List<NavItemBean> itemBeans) {
        // A null or empty list leaves the current items in place instead of clearing them.
        // Otherwise all items and views are replaced, and checkedIndex keeps its old value.
        if (itemBeans == null || itemBeans.size() == 0) {
            return;
        }
        navItems.clear();
        this.removeAllViews();

        addNavItems(itemBeans);
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * 0.0 - 1.0
     */
    public void changeNavItemChecked(int oldIndex, int index, float percent) {
        // 使得滑动时能够完全显示当前页面设定的颜色
        if (percent >= 0.9) {
            percent = 1;
        } else if (percent <= 0.1) {
            percent = 0;
        }

        // An out-of-range index makes the method return without changing any item.
        if (oldIndex < 0 || oldIndex >= navItems.size()
                || index < 0 || index >= navItems.size()) {
            return;
        }
        // percent is the progress from oldIndex toward index: the old item's above image fades in
        // and its behind image fades out, the new item does the reverse, and the two labels swap
        // colours. For example, 0.95 snaps to 1, which leaves the old label at TEXT_START_COLOR
        // and the new one at END_COLOR. Neither checkedIndex nor setChecked is touched here.
        NavItem oldItem = navItems.get(oldIndex);
        NavItem item = navItems.get(index);

        oldItem.mImageViewAbove.setAlpha(percent);
        oldItem.mImageViewBehind.setAlpha(1.0f - percent);

        item.mImageViewAbove.setAlpha(1.0f - percent);
        item.mImageViewBehind.setAlpha(percent);

        int oldColor = getNewColor(1.0f - percent);
        int newColor = getNewColor(percent);

        oldItem.mTextViewNavName.setTextColor(oldColor);
        item.mTextViewNavName.setTextColor(newColor);
    }

    public void setCheckedIndex(int index) {
        // Every item is reset, so exactly one item is checked when index is in range and none
        // otherwise. checkedIndex takes the given value either way, and the listener fires even
        // when the index was already checked.
        for (int i = 0; i < navItems.size(); i++) {
            if (i == index) {
                navItems.get(i).setChecked(true);
                navItems.get(i).mTextViewNavName.setTextColor(END_COLOR);
            } else {
                navItems.get(i).setChecked(false);
                navItems.get(i).mTextViewNavName.setTextColor(TEXT_START_COLOR);
            }
        }

        checkedIndex = index;
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(getCheckedIndex());
        }
    }

    public void setNavItemNewsCount(int index, int count) {
        // An index outside navItems throws IndexOutOfBoundsException; setNavItemRedPointVisible
        // behaves the same.
        navItems.get(index).setNewsCount(count);
    }

    public void clearAllNavItemNewsCount() {
        for (int i = 0; i < navItems.size(); i++) {
            // Sets every item's count to zero.
            navItems.get(i).setNewsCount(0);
        }
    }

    public void setNavItemRedPointVisible(int index, boolean visible) {
        navItems.get(index).setRedPointVisible(visible);
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /**
     * whether a click is passed to the interceptor listener instead of checking the item
     */
    private boolean isNeedInterceptor(int index) {
        return false;
    }

    public void setOnInterceptorClickListener(OnInterceptorClickListener onInterceptorClickListener) {
        this.onInterceptorClickListener = onInterceptorClickListener;
    }

    /**
     * Receives the index of a click routed away from setCheckedIndex.
     */
    public interface OnInterceptorClickListener {
        void onClicked(int position);
    }

    /**
     * Called by setCheckedIndex with the newly checked index.
     */
    public interface OnItemChangedListener {
        void onItemChanged(int position);
    }
}
