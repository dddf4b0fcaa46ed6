/*
 * Sets up a BackHeaderView in a BaseActivity: the constructor fixes the view id and title,
 * rightText and rightImage add an optional right label or icon and return the builder for
 * chaining, and build copies these into the view and sends its clicks back to the activity.
 */
package com.norravia.common;

import com.norravia.common.view.BackHeaderView;
import com.norravia.haopifu.BaseActivity;

public class HeaderBuilder {
    private BaseActivity activity;
    private CharSequence right = null;
    private int layoutId;
    private CharSequence title;
    /**
     * -1 means no right image, and setExtraRes hides the icon when it gets it.
     */
    private int resId = -1;
    BackHeaderView backHeaderView;

    public HeaderBuilder(BaseActivity ctx, int id, CharSequence title) {
        activity = ctx;
        layoutId = id;
        this.title = title;
    }

    public HeaderBuilder rightText(CharSequence right) {
        this.right = right;
        return this;
    }

    public HeaderBuilder rightImage(int id) {
        resId = id;
        return this;
    }

    public void build() {
        if (backHeaderView == null) {
            // The view is looked up on the first build only, and later build calls reuse it.
            backHeaderView = activity.findViewById(layoutId);
        }
        backHeaderView.setTitle(title);
        backHeaderView.setExtra(right);
        backHeaderView.setExtraRes(resId);
        backHeaderView.getImageViewBack().setOnClickListener(v -> {
            activity.onBackClicked();
        });
        backHeaderView.getTextViewExtra().setOnClickListener(v -> {
            activity.onExtraClicked();
        });
        // Both the right icon and the right text call onExtraClicked, so the activity gets one
        // action for either.
        backHeaderView.getImageViewRight().setOnClickListener(v -> {
            activity.onExtraClicked();
        });
    }
}
