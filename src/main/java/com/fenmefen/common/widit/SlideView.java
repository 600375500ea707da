/*
 * A LinearLayout subclass with only pass-through constructors, adding nothing to how LinearLayout
 * arranges its children.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 列表的一行(MessageItem.slideView)
 */
public class SlideView extends LinearLayout {

	public SlideView(Context context) {
		super(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
