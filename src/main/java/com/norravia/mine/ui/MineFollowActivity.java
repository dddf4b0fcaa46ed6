package com.norravia.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;

public class MineFollowActivity extends BaseActivity {

    public static void launch (Context mContext) {
        mContext.startActivity(new Intent(mContext, MineFollowActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_follow);

        addBackHeaderView(this, R.id.bhv_nav, "我的关注");

        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of that change possibly not being restored. A recreated screen gets its fragment
        // back from the saved state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.follow_container, MineFollowFragment.newInstance());
            ft.commitAllowingStateLoss();
        }
    }
}
