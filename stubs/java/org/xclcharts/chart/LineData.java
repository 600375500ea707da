// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: one series of a line chart.
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.XEnum;

public class LineData {

	private final String mKey;
	private final List<Double> mDataSet;
	private final int mColor;
	private XEnum.DotStyle mDotStyle = XEnum.DotStyle.DOT;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * @param key     name of the series (shown in the legend when not empty)
	 * @param dataSet one value per category, kept as handed in
	 * @param color   colour of the line
	 */
	public LineData(String key, List<Double> dataSet, int color) {
		mKey = key;
		mDataSet = dataSet;
		mColor = color;
		mLinePaint.setColor(color);
		mLinePaint.setStrokeWidth(2);
		mLinePaint.setStyle(Paint.Style.STROKE);
	}

	public String getKey() {
		return mKey;
	}

	public List<Double> getDataSet() {
		return mDataSet;
	}

	public int getColor() {
		return mColor;
	}

	public void setDotStyle(XEnum.DotStyle style) {
		mDotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return mDotStyle;
	}

	public Paint getLinePaint() {
		return mLinePaint;
	}
}
