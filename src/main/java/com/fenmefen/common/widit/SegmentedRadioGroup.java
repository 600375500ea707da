/*
 * A RadioGroup subclass with only pass-through constructors; exclusive selection comes from
 * RadioGroup's own handling of its RadioButton children.
 */
package com.fenmefen.common.widit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段选择的RadioGroup，每段为一个(My)RadioButton，同时只有一段选中
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
