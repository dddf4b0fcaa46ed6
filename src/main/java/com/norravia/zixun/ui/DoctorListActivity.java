/*
 * Shows a doctor list screen: onCreate hosts a DoctorListFragment in doctor_container, and the
 * header's extra button opens a popup of five sort options. Choosing an option stores its key in
 * lastType, restyles the options, asks the fragment to reload with that key, logs an analytics
 * event and sets the header's right-hand text to the option's label. lastType is the only sort
 * state, and it decides which option is highlighted each time the popup opens. The fragment field
 * must be set by onCreate before any option is clicked.
 */
package com.norravia.zixun.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.umeng.analytics.MobclickAgent;

public class DoctorListActivity extends BaseActivity {

    /**
     * Sort keys passed to DoctorListFragment.reload; TYPE_ZIXUN belongs to the tv_max option
     * labelled 接诊, not to a price sort.
     */
    public final static String TYPE_ZIXUN = "zixun";
    public final static String TYPE_PD = "price_desc";
    public final static String TYPE_PA = "price_asc";
    public final static String TYPE_SCORE = "score";
    public final static String TYPE_ZH = "zonghe";
    DoctorListFragment fragment;
    /**
     * Starts at TYPE_ZH to match the 综合 text given to the header in onCreate; it is not saved in
     * the instance state, so a recreated activity starts from this default again.
     */
    private String lastType = TYPE_ZH;

    public static void launch(Context mContext) {
        mContext.startActivity(new Intent(mContext, DoctorListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list);

        // The header's extra text starts as 综合 so it agrees with the default lastType until
        // updateTitle replaces it.
        addBackHeaderView(this, R.id.bhv_nav, "找医生", "综合");

        // 重建时沿用恢复的列表，不再添加第二个
        fragment = (DoctorListFragment) getSupportFragmentManager().findFragmentById(R.id.doctor_container);
        if (fragment != null) {
            return;
        }
        fragment = DoctorListFragment.newInstance();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.doctor_container, fragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved; in that
        // case the add can be lost instead.
        fragmentTransaction.commitAllowingStateLoss();


    }

    @Override
    public void onExtraClicked() {
        // The parent handler runs first, then a new popup is built on every click rather than
        // reusing one.
        super.onExtraClicked();

        showPopWindow();
    }

    /**
     * Inflates a fresh popup as wide as the screen, drops it below the header, highlights the
     * option matching lastType and wires a click handler for each option and the placeholder.
     */
    private void showPopWindow() {
        View view = View.inflate(this, R.layout.pop_layout_doctor, null);

        PopupWindow window = new PopupWindow(this);
        final int w = getResources().getDisplayMetrics().widthPixels;

        window.setContentView(view);
        window.setWidth(w);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take input focus, so key events such as back go to it.
        window.setFocusable(true);
        final int color = 100000000;
        ColorDrawable dw = new ColorDrawable(color);
        window.setBackgroundDrawable(dw);
        // Anchored under the header view with no x or y offset, so its left edge lines up with the
        // header's.
        window.showAsDropDown(findViewById(R.id.bhv_nav), 0, 0);

        TextView mTextViewZonghe = findView(view, R.id.tv_zonghe);
        TextView mTextViewScore = findView(view, R.id.tv_score);
        TextView mTextViewMax = findView(view, R.id.tv_max);
        TextView mTextViewDown = findView(view, R.id.tv_down);
        TextView mTextViewUp = findView(view, R.id.tv_up);

        // Exactly one option is highlighted; lastType is only ever assigned these five constants,
        // so one case always matches. For example, after choosing 评分 the next popup opens with
        // tv_score highlighted.
        switch (lastType) {
            case TYPE_ZH:
                showSelectedStyle(mTextViewZonghe, true);
                showSelectedStyle(mTextViewScore, false);
                showSelectedStyle(mTextViewMax, false);
                showSelectedStyle(mTextViewDown, false);
                showSelectedStyle(mTextViewUp, false);
                break;
            case TYPE_SCORE:
                showSelectedStyle(mTextViewZonghe, false);
                showSelectedStyle(mTextViewScore, true);
                showSelectedStyle(mTextViewMax, false);
                showSelectedStyle(mTextViewDown, false);
                showSelectedStyle(mTextViewUp, false);
                break;
            case TYPE_ZIXUN:
                showSelectedStyle(mTextViewZonghe, false);
                showSelectedStyle(mTextViewScore, false);
                showSelectedStyle(mTextViewMax, true);
                showSelectedStyle(mTextViewDown, false);
                showSelectedStyle(mTextViewUp, false);
                break;
            case TYPE_PD:
                showSelectedStyle(mTextViewZonghe, false);
                showSelectedStyle(mTextViewScore, false);
                showSelectedStyle(mTextViewMax, false);
                showSelectedStyle(mTextViewDown, true);
                showSelectedStyle(mTextViewUp, false);
                break;
            case TYPE_PA:
                showSelectedStyle(mTextViewZonghe, false);
                showSelectedStyle(mTextViewScore, false);
                showSelectedStyle(mTextViewMax, false);
                showSelectedStyle(mTextViewDown, false);
                showSelectedStyle(mTextViewUp, true);
                break;
        }

        // Each handler follows the same steps: store the key, close the popup, restyle, reload the
        // fragment with the key, log an event and update the header text. The restyle does not
        // show on the next opening, because that popup is rebuilt and styled from lastType.
        mTextViewZonghe.setOnClickListener(v -> {
            lastType = TYPE_ZH;
            window.dismiss();
            showSelectedStyle(mTextViewZonghe, true);
            showSelectedStyle(mTextViewScore, false);
            showSelectedStyle(mTextViewMax, false);
            showSelectedStyle(mTextViewDown, false);
            showSelectedStyle(mTextViewUp, false);

            // Relies on fragment being set in onCreate, either the one restored on recreation or
            // the one newly added.
            fragment.reload(lastType);

            MobclickAgent.onEvent(this, "ClickSortBySynthesizeInDocListPage");

            updateTitle("综合");
        });

        mTextViewScore.setOnClickListener(v -> {
            window.dismiss();
            lastType = TYPE_SCORE;
            showSelectedStyle(mTextViewZonghe, false);
            showSelectedStyle(mTextViewScore, true);
            showSelectedStyle(mTextViewMax, false);
            showSelectedStyle(mTextViewDown, false);
            showSelectedStyle(mTextViewUp, false);

            fragment.reload(lastType);
            MobclickAgent.onEvent(this, "ClickSortByGradeInDocListPage");

            updateTitle("评分");
        });

        // tv_max selects TYPE_ZIXUN and the 接诊 label.
        mTextViewMax.setOnClickListener(v -> {
            window.dismiss();
            lastType = TYPE_ZIXUN;
            showSelectedStyle(mTextViewZonghe, false);
            showSelectedStyle(mTextViewScore, false);
            showSelectedStyle(mTextViewMax, true);
            showSelectedStyle(mTextViewDown, false);
            showSelectedStyle(mTextViewUp, false);

            fragment.reload(lastType);
            MobclickAgent.onEvent(this, "ClickSortByConsultTimesInDocListPage");

            updateTitle("接诊");
        });

        // tv_down selects price_desc (价格↓); tv_up below selects price_asc (价格↑).
        mTextViewDown.setOnClickListener(v -> {
            window.dismiss();
            lastType = TYPE_PD;
            showSelectedStyle(mTextViewZonghe, false);
            showSelectedStyle(mTextViewScore, false);
            showSelectedStyle(mTextViewMax, false);
            showSelectedStyle(mTextViewDown, true);
            showSelectedStyle(mTextViewUp, false);

            fragment.reload(lastType);
            MobclickAgent.onEvent(this, "ClickSortByPriceDescendingInDocListPage");

            updateTitle("价格↓");
        });

        mTextViewUp.setOnClickListener(v -> {
            window.dismiss();
            lastType = TYPE_PA;
            showSelectedStyle(mTextViewZonghe, false);
            showSelectedStyle(mTextViewScore, false);
            showSelectedStyle(mTextViewMax, false);
            showSelectedStyle(mTextViewDown, false);
            showSelectedStyle(mTextViewUp, true);

            fragment.reload(lastType);
            MobclickAgent.onEvent(this, "ClickSortByPriceAscendingInDocListPage");

            updateTitle("价格↑");
        });

        View placeHolder = findView(view, R.id.v_placeholder);
        // Tapping the placeholder only closes the popup; lastType, the list and the header text
        // stay as they were.
        placeHolder.setOnClickListener(v -> window.dismiss());
    }

    /**
     * Goes through the header builder to set the right-hand text to the chosen sort label, keeping
     * the header in step with lastType.
     */
    private void updateTitle(String title) {
        getHeaderBuilder()
                .rightText(title)
                .build();
    }

    /**
     * A selected option gets the app background colour with primary-coloured text; the others get
     * white with colorText3 text, so every option has to be restyled to clear the old highlight.
     */
    private void showSelectedStyle(TextView mTextView, boolean selected) {
        mTextView.setBackgroundColor(selected ? getResources().getColor(R.color.colorAppBackGround) : getResources().getColor(R.color.colorWhite));
        mTextView.setTextColor(selected ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorText3));
    }
}
