package com.norravia.home.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A PagerAdapter that builds pages like a ListAdapter: pages the pager drops are kept and passed
 * back to getView as convertView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private ArrayList<View> recycledViews = new ArrayList<>();

    public RecyclingPagerAdapter() {
    }

    /**
     * convertView is a page that was removed earlier, or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
