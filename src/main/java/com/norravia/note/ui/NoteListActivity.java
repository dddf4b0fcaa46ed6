/*
 * Shows one diary: a header card with the order number and doctor, and a NoteListFragment that
 * loads the entries. bindData, bindFragment, onExtraClicked and finish each read the launch extras
 * again, so they all need those extras in the intent. Whether the logged-in user owns the diary
 * decides if the card and the edit action appear and where closing the screen leads.
 */
package com.norravia.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.login.AccountManager;
import com.norravia.order.ui.OrderDetailActivity;

public class NoteListActivity extends BaseActivity {
    private TextView mTextViewNum;
    private TextView mTextViewName;
    private LinearLayout mLayoutNotice;
    private ImageView mImageViewRight;


    /**
     * Every argument is stored as an extra; orderNum is also passed on to NoteEditActivity, and
     * doctorName is used only for the card.
     */
    public static void launch(Context mContext, String uid, String bookid, String orderNum, String doctorName) {
        Intent intent = new Intent(mContext, NoteListActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("bookid", bookid);
        intent.putExtra("orderNum", orderNum);
        intent.putExtra("doctorName", doctorName);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_list);
        addBackHeaderView(this, R.id.bhv_nav, "生发日记");
        initViews();
        bindData();
        bindFragment();
    }

    private void bindData() {
        String orderNum = getIntent().getStringExtra("orderNum");
        String doctorName = getIntent().getStringExtra("doctorName");
        String uid = getIntent().getStringExtra("uid");
        // Three cases: with no doctor name the card is hidden. The owner sees the order and
        // doctor, an edit icon in the header and a tap-through to order details. Anyone else sees
        // neither the card nor the icon.
        if (TextUtils.isEmpty(doctorName)) {
            mLayoutNotice.setVisibility(View.GONE);
        }else if (isMineNote(uid)) {
            mTextViewNum.setText("订单编号：" + orderNum);
            mTextViewName.setText(doctorName);
            // Adds the header again with an icon so the extra action becomes available, and
            // onExtraClicked handles its taps.
            addBackHeaderView(this, R.id.bhv_nav, "生发日记",R.drawable.icon_edit);
            mImageViewRight.setVisibility(View.VISIBLE);
            mLayoutNotice.setOnClickListener(view -> OrderDetailActivity.launch(this, orderNum,"1"));
        }else {
            mLayoutNotice.setVisibility(View.GONE);
            mImageViewRight.setVisibility(View.GONE);
        }
    }

    /**
     * True only when someone is logged in and the uid extra equals that account's id.
     */
    private boolean isMineNote(String uid) {
        return AccountManager.getAccountManager().isAccountLogin()
                && uid.equals(AccountManager.getAccountManager().getUser().u_id);
    }

    @Override
    public void onExtraClicked() {
        super.onExtraClicked();
        // The edit icon shows on the owner's diary only: it writes a new entry for this order.
        NoteEditActivity.launch(this, getIntent().getStringExtra("orderNum"));
    }

    private void initViews() {
        mTextViewNum = findView(this, R.id.tv_nl_num);
        mTextViewName = findView(this, R.id.tv_nl_name);
        mLayoutNotice = findView(this, R.id.ll_nl_notice);
        mImageViewRight = findView(this, R.id.iv_nl);
    }

    private void bindFragment() {

        String uid = getIntent().getStringExtra("uid");
        String bookid = getIntent().getStringExtra("bookid");
        String orderNum = getIntent().getStringExtra("orderNum");

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_container, NoteListFragment.newInstance(uid, bookid, orderNum));
        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        ft.commitAllowingStateLoss();

    }

    @Override
    public void finish() {
        // When the owner leaves the list, NoteBookActivity is started before this screen closes;
        // other viewers just go back.
        String uid = getIntent().getStringExtra("uid");
        if (isMineNote(uid)) {
            NoteBookActivity.launch(this);
        }
        super.finish();
    }
}
