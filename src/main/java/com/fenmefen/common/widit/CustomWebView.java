/*
 * A WebView that hands every scroll-position change to one optional listener, set through
 * setOnCustomScroolChangeListener, with the same new and old offsets the framework passes to
 * onScrollChanged.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以监听滚动的WebView
 */
public class CustomWebView extends WebView {

	/**
	 * 滚动监听
	 */
	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollInterface mScrollInterface;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first so WebView finishes its own scroll handling before the
		// listener sees the offsets; with no listener set the callback is skipped.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollInterface != null) {
			mScrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}
}
