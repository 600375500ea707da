// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the category (horizontal) axis.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

public class CategoryAxis extends Axis {

	private XEnum.VerticalAlign mVerticalTickPosition = XEnum.VerticalAlign.BOTTOM;

	public CategoryAxis() {
		getTickLabelPaint().setTextAlign(Paint.Align.CENTER);
	}

	/** Side of the axis line the tick labels are drawn on. */
	public void setVerticalTickPosition(XEnum.VerticalAlign position) {
		mVerticalTickPosition = position;
	}

	public XEnum.VerticalAlign getVerticalTickPosition() {
		return mVerticalTickPosition;
	}
}
