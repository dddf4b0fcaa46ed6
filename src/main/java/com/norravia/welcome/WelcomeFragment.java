/*
 * Shows one welcome page from the WelBean passed in its arguments: background and nav images, and
 * on the last page an end image that opens the main screen and closes the activity. Fragments
 * should come from newInstance so the bean is stored under "wel"; bindData reads it back after the
 * views are found.
 */
package com.norravia.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norravia.haopifu.BaseFragment;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;

public class WelcomeFragment extends BaseFragment {
	private ImageView mImageViewBG;
	private ImageView mImageViewNav;
	private ImageView mImageViewEnd;

	public WelcomeFragment() {
	}

	/**
	 * The bean is kept in the arguments Bundle, which Android keeps when it recreates the
	 * fragment.
	 */
	public static WelcomeFragment newInstance(WelBean welBean) {
		WelcomeFragment welFragment = new WelcomeFragment();
		Bundle b = new Bundle();
		b.putSerializable("wel", welBean);
		welFragment.setArguments(b);
		return welFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_welcome, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		// initViews must run first, because bindData sets images on the views it finds.
		bindData();
	}

	private void bindData() {
		WelBean welBean = (WelBean) getArguments().getSerializable("wel");
		// A null bean leaves the inflated views unchanged.
		if (welBean != null) {
			mImageViewBG.setImageResource(welBean.backGroundId);
			mImageViewNav.setImageResource(welBean.navId);
			if (welBean.isEnd) {
				mImageViewEnd.setVisibility(View.VISIBLE);
				mImageViewEnd.setImageResource(R.drawable.wel_end);
				// Opens the main screen with 0, then finishes the host activity so Back does not
				// return to the welcome pages.
				mImageViewEnd.setOnClickListener(v -> {
					MainActivity.launch(getActivity(), 0);
					getActivity().finish();
				});
			} else {
				// GONE on earlier pages so the hidden end image takes no space.
				mImageViewEnd.setVisibility(View.GONE);
			}
		}
	}

	private void initViews(View view) {
		mImageViewBG = findView(view, R.id.iv_wel_bg);
		mImageViewEnd = findView(view, R.id.iv_wel_end);
		mImageViewNav = findView(view, R.id.iv_wel_nav);
	}

}
