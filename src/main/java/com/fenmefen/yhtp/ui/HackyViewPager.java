/*
 * Lets ViewPager's two touch handlers fail on an IllegalArgumentException without ending the
 * gesture handling.
 */
package com.fenmefen.yhtp.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：拦截触摸时出现的异常(多点触控下pointer index越界)被忽略，不让页面崩溃
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// False leaves the event to the child view instead of the pager taking it over.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// False reports the event as not consumed.
			return false;
		}
	}
}
