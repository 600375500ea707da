// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the titles beside the axes.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class AxisTitle {

	private String mLeftTitle = "";
	private final Paint mLeftTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AxisTitle() {
		mLeftTitlePaint.setColor(Color.BLACK);
		mLeftTitlePaint.setTextSize(18);
		mLeftTitlePaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Title of the value axis, drawn upright along the left edge. */
	public void setLeftTitle(String title) {
		mLeftTitle = title;
	}

	public String getLeftTitle() {
		return mLeftTitle;
	}

	public Paint getLeftTitlePaint() {
		return mLeftTitlePaint;
	}
}
