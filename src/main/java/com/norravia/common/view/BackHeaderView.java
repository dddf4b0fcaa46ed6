/*
 * A header bar that inflates back_header_view into itself, holding a back icon, a title, a right
 * text and a right icon. The setters fill the texts and show or hide the icon, and the getters
 * hand out the child views so callers such as HeaderBuilder can attach click listeners.
 */
package com.norravia.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravia.haopifu.R;

public class BackHeaderView extends LinearLayout {

    private ImageView mImageViewBack;

    private TextView mTextViewTitle;
    private ImageView mImageViewRight;
    private TextView mTextViewExtra;

    public BackHeaderView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // With this view as root, the layout's views are added as children here, so the lookups
        // below find them. Every constructor runs this before any setter can run.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.back_header_view, this);
        mTextViewTitle = view.findViewById(R.id.tv_header_title);
        mTextViewExtra = view.findViewById(R.id.tv_header_extra);
        mImageViewBack = view.findViewById(R.id.iv_header_back);
        mImageViewRight = view.findViewById(R.id.iv_header_extra);
    }

    public BackHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BackHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setTitle(CharSequence s) {
        // Null or empty input shows an empty string, which also clears text left by an earlier
        // call.
        if (TextUtils.isEmpty(s)) mTextViewTitle.setText("");
        else mTextViewTitle.setText(s);
    }

    public void setExtra(CharSequence s) {
        if (TextUtils.isEmpty(s)) mTextViewExtra.setText("");
        else mTextViewExtra.setText(s);
    }

    public void setExtraRes(int id) {
        // -1 sets the icon GONE so it takes no space. Any other value is loaded as a drawable and
        // made visible.
        if (id != -1) {
            mImageViewRight.setImageResource(id);
            mImageViewRight.setVisibility(VISIBLE);
        } else {
            mImageViewRight.setVisibility(GONE);
        }
    }

    public TextView getTextViewExtra() {
        return mTextViewExtra;
    }

    public ImageView getImageViewBack() {
        return mImageViewBack;
    }

    public ImageView getImageViewRight() {
        return mImageViewRight;
    }
}
