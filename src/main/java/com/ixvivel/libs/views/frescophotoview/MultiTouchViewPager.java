/*
 * ViewPager that keeps its own interception active while more than one pointer is down, even after
 * a child asked it not to intercept. It records the last request so it can lift it for one
 * multi-touch dispatch and then restore it.
 */
package com.ixvivel.libs.views.frescophotoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *
 * ViewPager支持多点触摸
 *
 */
public class MultiTouchViewPager extends ViewPager {
	/**
	 * Mirrors the last value passed to requestDisallowInterceptTouchEvent, since ViewGroup offers
	 * no getter for it.
	 */
	private boolean mIsDisallowIntercept = false;
	public MultiTouchViewPager(Context context) {
		super(context);
	}

	public MultiTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With two or more pointers the request is lifted for this dispatch only and set again
		// afterwards, so the child keeps its claim for later events.
		if (ev.getPointerCount() > 1 && mIsDisallowIntercept) {
			requestDisallowInterceptTouchEvent(false);
			boolean handled = super.dispatchTouchEvent(ev);
			requestDisallowInterceptTouchEvent(true);
			return handled;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Records the value before passing it on, so dispatchTouchEvent can read it.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		mIsDisallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
}
