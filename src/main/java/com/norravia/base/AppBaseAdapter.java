/*
 * Abstract list adapter base whose static findView delegates view lookup to HolderUtil.get.
 */
package com.norravia.base;

import android.view.View;
import android.widget.BaseAdapter;

import com.norravia.util.HolderUtil;

public abstract class AppBaseAdapter extends BaseAdapter
{
    public static <T extends View> T findView(View preView, int id)
    {
        return HolderUtil.get(preView, id);
    }
}
