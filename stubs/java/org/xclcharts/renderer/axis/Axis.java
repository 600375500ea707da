// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: what both axes keep.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;

public class Axis {

	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mVisible = true;
	private boolean mTickMarksVisible = true;
	private boolean mAxisLabelsVisible = true;
	private float mTickLabelMargin = 10;
	private float mCapWidth = 0;
	private float mCapHeight = 0;
	private XEnum.AxisLineStyle mAxisLineStyle = XEnum.AxisLineStyle.NONE;

	public Axis() {
		mAxisPaint.setColor(Color.BLACK);
		mAxisPaint.setStrokeWidth(2);
		mTickMarksPaint.setColor(Color.BLACK);
		mTickMarksPaint.setStrokeWidth(1);
		mTickLabelPaint.setColor(Color.BLACK);
		mTickLabelPaint.setTextSize(18);
	}

	public void show() {
		mVisible = true;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void hideTickMarks() {
		mTickMarksVisible = false;
	}

	public boolean isTickMarksVisible() {
		return mTickMarksVisible;
	}

	public void showAxisLabels() {
		mAxisLabelsVisible = true;
	}

	public void hideAxisLabels() {
		mAxisLabelsVisible = false;
	}

	public boolean isAxisLabelsVisible() {
		return mAxisLabelsVisible;
	}

	public Paint getAxisPaint() {
		return mAxisPaint;
	}

	public Paint getTickMarksPaint() {
		return mTickMarksPaint;
	}

	public Paint getTickLabelPaint() {
		return mTickLabelPaint;
	}

	/** Distance between the axis line and its tick labels. */
	public void setTickLabelMargin(float margin) {
		mTickLabelMargin = margin;
	}

	public float getTickLabelMargin() {
		return mTickLabelMargin;
	}

	/** Width and height of the cap drawn at the far end of the axis line (FILLCAP style). */
	public void setAxisLinxCapWH(float width, float height) {
		mCapWidth = width;
		mCapHeight = height;
	}

	public float getAxisCapWidth() {
		return mCapWidth;
	}

	public float getAxisCapHeight() {
		return mCapHeight;
	}

	public void setAxisLineStyle(XEnum.AxisLineStyle style) {
		mAxisLineStyle = style;
	}

	public XEnum.AxisLineStyle getAxisLineStyle() {
		return mAxisLineStyle;
	}

	/**
	 * Draws the axis line from (startX, startY) to (endX, endY), with a filled arrow at the end
	 * when the style is FILLCAP.
	 */
	public void renderAxisLine(Canvas canvas, float startX, float startY, float endX, float endY) {
		canvas.drawLine(startX, startY, endX, endY, mAxisPaint);
		if (mAxisLineStyle != XEnum.AxisLineStyle.FILLCAP || mCapHeight <= 0) {
			return;
		}
		float length = (float) Math.hypot(endX - startX, endY - startY);
		if (length == 0) {
			return;
		}
		float ux = (endX - startX) / length;
		float uy = (endY - startY) / length;
		float half = mCapWidth / 2;
		Path cap = new Path();
		cap.moveTo(endX + ux * mCapHeight, endY + uy * mCapHeight);
		cap.lineTo(endX - uy * half, endY + ux * half);
		cap.lineTo(endX + uy * half, endY - ux * half);
		cap.close();
		Paint capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		capPaint.setColor(mAxisPaint.getColor());
		capPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(cap, capPaint);
	}
}
