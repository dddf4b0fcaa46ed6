package com.norravia.home.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norravia.haopifu.R;
import com.norravia.home.navgation.AbsNavigationFragment;
import com.norravia.login.AccountManager;
import com.norravia.push.PushHttpProxy;
import com.norravia.view.ZiXunViewPager;
import com.norravia.zixun.ui.DoctorListActivity;
import com.norravia.zixun.ui.ZiXunListFragment;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZiXunFragment extends AbsNavigationFragment implements ZiXunListFragment.NoticeCallBack {

    private ZiXunViewPager mZiXunViewPager;
    private TextView mTextViewAll;
    private TextView mTextViewTd;
    private TextView mTextViewCompleted;
    private TextView mTextViewCancel;
    private View mViewAll;
    private View mViewTd;
    private View mViewCompleted;
    private View mViewCancel;
    private LinearLayout mLayoutLogin;

    private RelativeLayout mLayoutEmpty;
    private TextView mTextViewEmpty;
    /**
     * Dot indicator. Only the notice callbacks change its visibility.
     */
    private TextView mTextViewDot;

    /**
     * Created lazily by getPushHttpProxy; call that method instead of reading this field, which
     * may still be null.
     */
    public PushHttpProxy pushHttpProxy;

    public static ZiXunFragment newInstance() {

        return new ZiXunFragment();
    }

    @Override
    public int indexInNavigation() {

        // Fixed slot of this tab in the navigation.
        return 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_zixun, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Must run first: bindFragments calls setPosition, and that call and bindClick both use
        // the views found here.
        initViews(view);

        bindFragments();

        bindClick();
    }

    private void bindClick() {

        // A header click styles the headers directly, then jumps without animation. When the page
        // actually changes, onPageSelected calls setPosition again for the same index.
        mTextViewAll.setOnClickListener((v) -> {

            setPosition(0);

            mZiXunViewPager.setCurrentItem(0, false);
        });

        mTextViewTd.setOnClickListener((v) -> {

            setPosition(1);

            mZiXunViewPager.setCurrentItem(1, false);
        });

        mTextViewCompleted.setOnClickListener((v) -> {

            setPosition(2);

            mZiXunViewPager.setCurrentItem(2, false);
        });

        mTextViewCancel.setOnClickListener((v) -> {

            setPosition(3);

            mZiXunViewPager.setCurrentItem(3, false);
        });

        // Opens the doctor list only when isLogined() reports true; otherwise the tap does
        // nothing.
        mTextViewEmpty.setOnClickListener((v) -> {

            if (isLogined()) {

                DoctorListActivity.launch(getActivity());
            }
        });
    }

    private void initViews(View view) {

        mZiXunViewPager = findView(view, R.id.vp_zixun);
        mTextViewAll = findView(view, R.id.tv_zx_all);
        mTextViewTd = findView(view, R.id.tv_zx_td);
        mTextViewCompleted = findView(view, R.id.tv_zx_completed);
        mTextViewCancel = findView(view, R.id.tv_zx_cancel);
        mTextViewDot = findView(view, R.id.tv_zx_dot);

        mViewAll = findView(view, R.id.v_zx_all);
        mViewTd = findView(view, R.id.v_zx_td);
        mViewCompleted = findView(view, R.id.v_zx_completed);
        mViewCancel = findView(view, R.id.v_zx_cancel);

        mLayoutLogin = findView(view, R.id.ll_login);

        mLayoutEmpty = findView(view, R.id.ll_empty);
        mTextViewEmpty = findView(view, R.id.tv_empty_zixun);
    }

    /**
     * true gives the header text and its underline view the primary color; false gives grey text
     * (colorText9) and a white underline.
     */
    private void setStyleBlue(TextView mTextView, View mView, boolean isChange) {

        mTextView.setTextColor(isChange ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorText9));

        mView.setBackgroundColor(isChange ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.colorWhite));
    }

    public void setPosition(final int position) {

        // For 0 to 3 exactly one header is highlighted; any other value leaves every header as it
        // was.
        switch (position) {

            case 0:

                setStyleBlue(mTextViewAll, mViewAll, true);
                setStyleBlue(mTextViewTd, mViewTd, false);
                setStyleBlue(mTextViewCompleted, mViewCompleted, false);
                setStyleBlue(mTextViewCancel, mViewCancel, false);

                break;

            case 1:

                setStyleBlue(mTextViewAll, mViewAll, false);
                setStyleBlue(mTextViewTd, mViewTd, true);
                setStyleBlue(mTextViewCompleted, mViewCompleted, false);
                setStyleBlue(mTextViewCancel, mViewCancel, false);

                break;

            case 2:

                setStyleBlue(mTextViewAll, mViewAll, false);
                setStyleBlue(mTextViewTd, mViewTd, false);
                setStyleBlue(mTextViewCompleted, mViewCompleted, true);
                setStyleBlue(mTextViewCancel, mViewCancel, false);

                break;

            case 3:

                setStyleBlue(mTextViewAll, mViewAll, false);
                setStyleBlue(mTextViewTd, mViewTd, false);
                setStyleBlue(mTextViewCompleted, mViewCompleted, false);
                setStyleBlue(mTextViewCancel, mViewCancel, true);

                break;

            default:

                break;
        }

        if (position == 1 && AccountManager.getAccountManager().isAccountLogin()) {

            asyncRequest(() -> {

                return getPushHttpProxy()
                        .updateOrderNotice(AccountManager.getAccountManager().getUser().u_id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe((r) -> {

                        }, (e) -> {

                            handleError(e);
                        });
            });
        }
    }

    private void bindFragments() {

        ZiXunListFragment fragment = ZiXunListFragment.newInstance("todo");
        fragment.setNoticeCallBack(this);

        // The list order must match the header indices 0 to 3 used in bindClick and setPosition.
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(ZiXunListFragment.newInstance("all"));
        fragments.add(fragment);
        fragments.add(ZiXunListFragment.newInstance("completed"));
        fragments.add(ZiXunListFragment.newInstance("cancel"));

        mZiXunViewPager.setAdapter(new ZiXunPageAdapter(getChildFragmentManager(), fragments));
        // A limit of 3 keeps the other three pages alive beside any current page, so none of the
        // four is torn down while switching.
        mZiXunViewPager.setOffscreenPageLimit(3);
        mZiXunViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sets the header styling for page 0 directly rather than relying on a page-selected event
        // at startup.
        setPosition(0);
        mZiXunViewPager.setCurrentItem(0);
    }

    @Override
    public void onNoticeShow() {
        // Null check covers a callback that arrives before initViews has set the field.
        if(mTextViewDot != null){
            mTextViewDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNoticeHide() {
        if(mTextViewDot != null){
            mTextViewDot.setVisibility(View.GONE);
        }
    }

    /**
     * Pages come from the fixed list passed in. This adapter runs on the child fragment manager
     * supplied by bindFragments.
     */
    class ZiXunPageAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> fragments;

        public ZiXunPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {

            super(fm);

            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the instances built in bindFragments, not new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {

            return fragments.size();
        }
    }

    public PushHttpProxy getPushHttpProxy() {

        // Created on first use and reused after that.
        if (pushHttpProxy == null) {

            pushHttpProxy = createHttpProxy(PushHttpProxy.class);
        }

        return pushHttpProxy;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a login or logout that happened elsewhere is reflected on
        // return.
        dispatchLayout();
    }

    private void dispatchLayout() {
        // The two layouts are always set to opposite visibility: logged in shows the login layout,
        // logged out shows the empty one.
        if (AccountManager.getAccountManager().isAccountLogin()) {
            mLayoutLogin.setVisibility(View.VISIBLE);
            mLayoutEmpty.setVisibility(View.GONE);
        } else {
            mLayoutLogin.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }
}
