/*
 * A RadioButton subclass that adds no behaviour; its three constructors pass straight through, so
 * it can be inflated from layout XML with or without attributes and a default style.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 主界面底部的标签按钮，放在SegmentedRadioGroup中
 */
public class MyRadioButton extends RadioButton {

	public MyRadioButton(Context context) {
		super(context);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
