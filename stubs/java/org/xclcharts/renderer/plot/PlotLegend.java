// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the legend (series keys).
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotLegend {

	private boolean mVisible = true;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PlotLegend() {
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(18);
	}

	public void hide() {
		mVisible = false;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public Paint getPaint() {
		return mPaint;
	}
}
