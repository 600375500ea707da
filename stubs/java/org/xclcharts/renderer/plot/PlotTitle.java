// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the paint of the chart title.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotTitle {

	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotTitle() {
		mTitlePaint.setColor(Color.BLACK);
		mTitlePaint.setTextSize(24);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
	}

	public Paint getTitlePaint() {
		return mTitlePaint;
	}
}
