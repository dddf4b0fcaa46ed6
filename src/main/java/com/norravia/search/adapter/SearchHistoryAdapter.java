/*
 * Lists past search words, one text row per string in the list it was given.
 */
package com.norravia.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravia.base.AppBaseAdapter;
import com.norravia.haopifu.R;

import java.util.ArrayList;

/**
 * Rows of past search words. Rows set no click listener, so the ListView's item click handles taps.
 */
public class SearchHistoryAdapter extends AppBaseAdapter {

    private Context mContext;
    private ArrayList<String> list;

    public SearchHistoryAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        // The list is kept, not copied, so later changes to it show once the adapter is notified.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not stay with its word when words are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is none to reuse; attachToRoot false lets the
            // ListView add it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        TextView textView = findView(convertView, R.id.tv_item_history);
        textView.setText(list.get(position));
        return convertView;
    }
}
