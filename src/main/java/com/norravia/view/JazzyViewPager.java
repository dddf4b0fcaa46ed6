/*
 * A ViewPager that, on every scroll step, finds the page views on either side of the scroll
 * position and can cross-fade them and report the offset to a nav group. Views are matched to
 * pages through the adapter objects registered with setObjectForPosition, so fading and lookup
 * find nothing for positions never registered. mState records the scroll direction against the
 * page that was current when scrolling began, and returns to IDLE once the offset settles at zero.
 */
package com.norravia.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class JazzyViewPager extends ViewPager {

	private boolean fadeAble = false;
	private JazzyNavGroup jazzyNavGroup;

	/**
	 * Keys are page positions and values are the adapter's page objects, later matched to child
	 * views with isViewFromObject.
	 */
	private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();
	private int oldPage;
	private View mLeft;
	private View mRight;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private enum State {
		IDLE, GOING_LEFT, GOING_RIGHT
	}

	private State mState;

	@Override
	protected void onPageScrolled(int position, float positionOffset,
			int offsetPixels) {
		// Direction is fixed on the first non-zero offset after idle: position equal to the
		// current item means the page on its right is coming in.
		if (mState == State.IDLE && positionOffset > 0) {
			oldPage = getCurrentItem();
			mState = position == oldPage ? State.GOING_RIGHT : State.GOING_LEFT;
		}

		boolean goingRight = position == oldPage;

		if (mState == State.GOING_RIGHT && !goingRight) {
			mState = State.GOING_LEFT;
		} else if (mState == State.GOING_LEFT && goingRight) {
			mState = State.GOING_RIGHT;
		}

		// Offsets below 0.0001 count as 0, so a settled page gets full alpha and the state resets
		// to IDLE below.
		float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;

		mLeft = findViewFromObject(position);
		// Null when position is the last page or no object was registered for position + 1, and
		// animateFade then skips that side.
		mRight = findViewFromObject(position + 1);

		if (fadeAble) {
			animateFade(mLeft, mRight, effectOffset);
		}

		if (jazzyNavGroup != null) {
			jazzyNavGroup.changeNavItemChecked(position, position + 1,
					effectOffset);
		}

		super.onPageScrolled(position, positionOffset, offsetPixels);

		if (effectOffset == 0) {
			mState = State.IDLE;
		}
	}

	/**
	 * Example: offset 0.3 sets the left view's alpha to 0.7 and the right view's to 0.3, so the
	 * two always add up to 1.
	 */
	protected void animateFade(View left, View right, float positionOffset) {
		if (left != null) {
			alphaView(left, 1.0f - positionOffset);
		}
		if (right != null) {
			alphaView(right, positionOffset);
		}
	}

	private void alphaView(View view, float alpha) {
		view.setAlpha(alpha);
	}

	private boolean isSmall(float positionOffset) {
		return Math.abs(positionOffset) < 0.0001;
	}

	public JazzyNavGroup getJazzyNavGroup() {
		return jazzyNavGroup;
	}

	public void setJazzyNavGroup(JazzyNavGroup jazzyNavGroup) {
		this.jazzyNavGroup = jazzyNavGroup;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/**
	 * Scans the current child views in order and returns the first the adapter claims for the
	 * registered object, or null if there is no object or no match.
	 */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		if (o != null) {
			PagerAdapter a = getAdapter();
			View v;
			for (int i = 0; i < getChildCount(); i++) {
				v = getChildAt(i);
				if (a.isViewFromObject(v, o)) {
					return v;
				}
			}
		}
		return null;
	}

	public void setFadeEnable(boolean fadeAble) {
		this.fadeAble = fadeAble;
	}

	private boolean isScrollAble() {
		return true;
	}

	/**
	 * Touch events reach ViewPager only while isScrollAble returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isScrollAble() ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isScrollAble() ? super.onInterceptTouchEvent(ev) : false;
	}

}
