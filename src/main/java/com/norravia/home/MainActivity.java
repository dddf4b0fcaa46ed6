/*
 * Main screen that hosts three fragments in a JazzyViewPager and switches between them with a
 * JazzyNavGroup tab bar. onCreate must call initViews before bindFragments, because binding uses
 * both views. The selected tab lives in the static lastIndex. launch, tab clicks, page swipes and
 * restored state all write it, and onResume applies it to the nav group each time the activity
 * comes to the foreground.
 */
package com.norravia.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.navgation.NavItemBean;
import com.norravia.home.ui.HomeFragment;
import com.norravia.home.ui.MineFragment;
import com.norravia.home.ui.ZiXunFragment;
import com.norravia.login.AccountManager;
import com.norravia.util.KeyboardUtil;
import com.norravia.view.JazzyNavGroup;
import com.norravia.view.JazzyViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private ArrayList<Fragment> fragments;
    private ArrayList<NavItemBean> itemBeans;
    private JazzyViewPager mJazzyViewPager;
    private JazzyNavGroup mJazzyNavGroup;
    /**
     * Static, so it is shared by every instance and outlives recreation of the activity; launch
     * sets it before starting the activity.
     */
    private static int lastIndex = 0;

    public static void  launch(@NonNull Context mContext,int index) {
        Intent intent = new Intent(mContext,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tab travels through this static field rather than an intent extra, so it is applied
        // in onResume whether the activity is recreated or reused.
        lastIndex = index;

        mContext.startActivity(intent);
    }

    public MainActivity() {
        fragments = new ArrayList<>();
        itemBeans = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setSwipeBackEnable(false);
        initViews();
        bindFragments(savedInstanceState);

    }

    private void bindFragments(Bundle savedInstanceState) {
        fragments.add(HomeFragment.newInstance());
        fragments.add(ZiXunFragment.newInstance());
        fragments.add(MineFragment.newInstance());

        // Order must match the fragments list above, because tab index and page position are the
        // same number.
        itemBeans.add(new NavItemBean(R.drawable.tab_home_icon, R.drawable.tab_home_icon_pre, "首页"));
        itemBeans.add(new NavItemBean(R.drawable.tab_zixun_icon, R.drawable.tab_zixun_icon_pre, "问诊"));
        itemBeans.add(new NavItemBean(R.drawable.tab_wpde_icon, R.drawable.tab_wpde_icon_pre, "我的"));

        mJazzyNavGroup.setNavItems(itemBeans);

        // A saved index overrides any value set by launch.
        if (savedInstanceState != null) {
            lastIndex = savedInstanceState.getInt("index");
        }
        mJazzyNavGroup.setCheckedIndex(lastIndex);
        // Tab clicks move the pager without animation and record the tab so it survives save and
        // resume.
        mJazzyNavGroup.setOnItemChangedListener(index -> {
            mJazzyViewPager.setCurrentItem(index, false);
            lastIndex = index;
        });

        mJazzyViewPager.setAdapter(new NavPagerAdapter(getSupportFragmentManager()));
        mJazzyViewPager.setJazzyNavGroup(mJazzyNavGroup);
        // A limit of 4 exceeds the three pages, so every fragment is kept once created instead of
        // being destroyed off screen.
        mJazzyViewPager.setOffscreenPageLimit(4);
        mJazzyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep lastIndex in step with the visible page, so onResume does not
                // re-check a stale tab.
                lastIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public JazzyNavGroup getJazzyNavGroup() {
        return mJazzyNavGroup;
    }

    private void initViews() {
        mJazzyViewPager = findView(this,R.id.jvp_nav);
        mJazzyNavGroup = findView(this,R.id.jng_nav);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index",lastIndex);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent rather than the one that first created the
        // activity.
        setIntent(intent);
    }

    private class NavPagerAdapter extends FragmentStatePagerAdapter {

        private NavPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in bindFragments rather than new ones, and registers
            // each with the pager by position.
            Fragment fragment = fragments.get(position);
            mJazzyViewPager.setObjectForPosition(fragment, position);
            return fragment;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLoginToken();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

         // Runs after onCreate and before onResume, so checkLoginToken applies this value.
         lastIndex = savedInstanceState.getInt("index");

    }

    private void checkLoginToken() {
        KeyboardUtil.hideKeyboard(this);

        // Re-checks the recorded tab, which launch may have changed while the activity was in the
        // background.
        mJazzyNavGroup.setCheckedIndex(lastIndex);

        AccountManager.getAccountManager().update();
    }

}
