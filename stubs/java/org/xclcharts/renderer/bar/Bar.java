// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: how the bars' value labels look.
package org.xclcharts.renderer.bar;

import android.graphics.Color;
import android.graphics.Paint;

public class Bar {

	private boolean mItemLabelVisible = false;
	private final Paint mItemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Bar() {
		mItemLabelPaint.setColor(Color.BLACK);
		mItemLabelPaint.setTextSize(18);
		mItemLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Whether each bar shows its value above it. */
	public void setItemLabelVisible(boolean visible) {
		mItemLabelVisible = visible;
	}

	public boolean getItemLabelVisible() {
		return mItemLabelVisible;
	}

	public Paint getItemLabelPaint() {
		return mItemLabelPaint;
	}
}
