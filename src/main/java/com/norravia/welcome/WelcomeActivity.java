/*
 * Shows three welcome pages in a ViewPager, each a WelcomeFragment built from a WelBean, while
 * home data is fetched in the background and cached on success. The adapter reads the shared
 * fragments list by position, so the order pages are added is the order they appear.
 */
package com.norravia.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.norravia.haopifu.BaseActivity;
import com.norravia.haopifu.R;
import com.norravia.home.HomeCacheProxy;
import com.norravia.home.HomeHttpProxy;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WelcomeActivity extends BaseActivity {

	private ViewPager mViewPager;
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public WelcomeActivity() {
		super();
	}

	private HomeCacheProxy homeCacheProxy;

	public static void launch(Context mContext) {
		mContext.startActivity(new Intent(mContext, WelcomeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		setSwipeBackEnable(false);
		// Must run before bindFragments, which sets the adapter on mViewPager.
		initViews();
		bindFragments();
		loadHomeData();
	}

	private void loadHomeData() {
		// The request runs on a new thread and its result is handled on the main thread; errors
		// are ignored, and data is cached only when status is "1" and data is non-null.
		asyncRequest(() -> {
			return getHomeHttpProxy().home()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.newThread())
					.subscribe(r -> {
						if ("1".equals(r.status)) {
							if (r.data != null) {
								getHomeCacheProxy().cacheHome(r.data);
							}
						}
					}, th -> {
					});
		});
	}

	private void bindFragments() {
		fragments.add(WelcomeFragment.newInstance(new WelBean(
				R.drawable.wel1,
				R.drawable.wel_nav1, false)));
		fragments.add(WelcomeFragment.newInstance(new WelBean(
				R.drawable.wel2,
				R.drawable.wel_nav2, false)));
		// Only this third bean has isEnd true, so only the last page shows the end button.
		fragments.add(WelcomeFragment.newInstance(new WelBean(
				R.drawable.wel3,
				R.drawable.wel_nav3, true)));
		mViewPager.setAdapter(new WelPageAdapter(getSupportFragmentManager()));
	}

	private void initViews() {
		mViewPager = findView(this, R.id.vp_welcome);
	}

	private class WelPageAdapter extends FragmentPagerAdapter {

		public WelPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**
	 * Both proxies below are created once on first use and reused afterwards.
	 */
	public HomeCacheProxy getHomeCacheProxy() {
		if (homeCacheProxy == null) {
			homeCacheProxy = createCacheProxy(HomeCacheProxy.class);
		}
		return homeCacheProxy;
	}

	private HomeHttpProxy homeHttpProxy;

	public HomeHttpProxy getHomeHttpProxy() {
		if (homeHttpProxy == null) {
			homeHttpProxy = createHttpProxy(HomeHttpProxy.class);
		}
		return homeHttpProxy;
	}
}
