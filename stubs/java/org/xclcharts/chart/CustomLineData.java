// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: a horizontal reference line
// across the plot at a value of the value axis.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

public class CustomLineData {

	private final String mLabel;
	private final Double mValue;
	private final int mColor;
	private final int mLineStroke;
	private XEnum.LineStyle mLineStyle = XEnum.LineStyle.SOLID;

	/**
	 * @param label      text drawn at the right end of the line when not empty
	 * @param value      value on the value axis where the line runs
	 * @param color      colour of the line
	 * @param lineStroke stroke width in pixels
	 */
	public CustomLineData(String label, Double value, int color, int lineStroke) {
		mLabel = label;
		mValue = value;
		mColor = color;
		mLineStroke = lineStroke;
	}

	public String getLabel() {
		return mLabel;
	}

	public Double getValue() {
		return mValue;
	}

	public int getColor() {
		return mColor;
	}

	public int getLineStroke() {
		return mLineStroke;
	}

	public void setLineStyle(XEnum.LineStyle style) {
		mLineStyle = style;
	}

	public XEnum.LineStyle getLineStyle() {
		return mLineStyle;
	}
}
