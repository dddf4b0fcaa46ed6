/*
 * A LinearLayoutManager built from a context only, so it lays items out vertically and unreversed.
 */
package com.norravia.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The LinearLayoutManager used by SpecialRecyclerView.
 */
public class SpecialLayoutManager extends LinearLayoutManager {

    public SpecialLayoutManager(Context context) {
        super(context);
    }
}
