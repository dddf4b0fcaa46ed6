/*
 * One tab of the nav bar. It inflates nav_item_layout into itself and shows a label over two
 * stacked icons, swapping their alpha to show the checked state, plus a count badge and a red dot.
 * Setting a count always hides the red dot, and showing the red dot hides the count, so the last
 * call decides which one appears.
 */
package com.norravia.home.navgation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravia.haopifu.R;

public class NavItem extends RelativeLayout {
    public ImageView mImageViewAbove;
    public ImageView mImageViewBehind;
    public TextView mTextViewNavName;
    public TextView mTextViewNewsNum;
    public ImageView mImageViewNews;
    public View mView;
    public NavItem(Context context) {
        super(context);
        initViews();
    }

    public NavItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public NavItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Because a root is given, inflate attaches the layout to this view and returns the root,
        // so mView is this NavItem itself.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.nav_item_layout,this);
        mImageViewAbove = mView.findViewById(R.id.img_nav_item_above);
        mImageViewBehind = mView.findViewById(R.id.img_nav_item_behind);
        mTextViewNavName = mView.findViewById(R.id.tv_nav_item_name);
        mTextViewNewsNum = mView.findViewById(R.id.tv_nav_item_news);
        mImageViewNews = mView.findViewById(R.id.img_nav_item_news);

    }

    public void setup(int aboveResId,int behindResId,CharSequence navName) {
        mImageViewAbove.setImageResource(aboveResId);
        mImageViewBehind.setImageResource(behindResId);
        mTextViewNavName.setText(navName);

        // Starts unchecked: the above icon is opaque and the behind icon is invisible.
        mImageViewAbove.setAlpha(1.0f);
        mImageViewBehind.setAlpha(0.0f);
        // Assumes a LinearLayout parent. Weight 1 with wrap width shares leftover space evenly, so
        // three items each get a third of the bar.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT
        );
        itemLayoutParams.weight = 1;
        mView.setLayoutParams(itemLayoutParams);
    }

    public void setup(NavItemBean itemBean) {
        setup(itemBean.aboveResId,itemBean.behindResId,itemBean.navName);
    }

    public void setChecked(boolean checked) {
        if (checked) {
            // Checked shows the behind icon; MainActivity passes the "_pre" drawable in that slot.
            mImageViewAbove.setAlpha(0.0f);
            mImageViewBehind.setAlpha(1.0f);
        } else {
            mImageViewAbove.setAlpha(1.0f);
            mImageViewBehind.setAlpha(0.0f);
        }
    }

    public void setNewsCount(int newsCount) {
        mImageViewNews.setVisibility(GONE);
        // Zero or negative hides the badge entirely.
        if (newsCount <= 0) {
            mTextViewNewsNum.setVisibility(GONE);
        } else {
            // For example, 5 shows "5" and 100 shows "99+", which keeps the badge to at most three
            // characters.
            mTextViewNewsNum.setText(newsCount > 99 ? "99+" : ""+newsCount);
            mTextViewNewsNum.setVisibility(VISIBLE);
        }
    }

    public void setRedPointVisible(boolean visible) {
        mImageViewNews.setVisibility(visible ? VISIBLE : GONE);

        // Hiding the dot leaves the count's visibility unchanged.
        if (visible) {
            mTextViewNewsNum.setVisibility(GONE);
        }
    }
}
