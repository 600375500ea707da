// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the base of every chart.
// It keeps the chart's range, padding, title, legend and pan settings and draws the title.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.xclcharts.renderer.plot.PlotLegend;
import org.xclcharts.renderer.plot.PlotTitle;

public abstract class XChart {

	private float mLeft = 0;
	private float mTop = 0;
	private float mRight = 0;
	private float mBottom = 0;
	private float mPaddingLeft = 0;
	private float mPaddingTop = 0;
	private float mPaddingRight = 0;
	private float mPaddingBottom = 0;
	private String mTitle = "";
	private XEnum.VerticalAlign mTitleAlign = XEnum.VerticalAlign.TOP;
	private final PlotTitle mPlotTitle = new PlotTitle();
	private final PlotLegend mPlotLegend = new PlotLegend();
	private XEnum.PanMode mPanMode = XEnum.PanMode.FREE;
	private boolean mPanEnabled = true;

	/** The chart covers (0, 0) to (width, height) of the canvas. */
	public void setChartRange(float width, float height) {
		mLeft = 0;
		mTop = 0;
		mRight = width;
		mBottom = height;
	}

	public float getLeft() {
		return mLeft;
	}

	public float getTop() {
		return mTop;
	}

	public float getRight() {
		return mRight;
	}

	public float getBottom() {
		return mBottom;
	}

	/** Space between the chart range and the plot area, in pixels. */
	public void setPadding(float left, float top, float right, float bottom) {
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	public float getPaddingLeft() {
		return mPaddingLeft;
	}

	public float getPaddingTop() {
		return mPaddingTop;
	}

	public float getPaddingRight() {
		return mPaddingRight;
	}

	public float getPaddingBottom() {
		return mPaddingBottom;
	}

	/** Plot area: the chart range less the padding. */
	public float getPlotLeft() {
		return mLeft + mPaddingLeft;
	}

	public float getPlotTop() {
		return mTop + mPaddingTop;
	}

	public float getPlotRight() {
		return mRight - mPaddingRight;
	}

	public float getPlotBottom() {
		return mBottom - mPaddingBottom;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	/** Place of the title in the title area (the top padding): TOP at its top, BOTTOM just above the plot. */
	public void setTitleVerticalAlign(XEnum.VerticalAlign align) {
		mTitleAlign = align;
	}

	public XEnum.VerticalAlign getTitleVerticalAlign() {
		return mTitleAlign;
	}

	public PlotTitle getPlotTitle() {
		return mPlotTitle;
	}

	public PlotLegend getPlotLegend() {
		return mPlotLegend;
	}

	public void setPlotPanMode(XEnum.PanMode mode) {
		mPanMode = mode;
	}

	public XEnum.PanMode getPlotPanMode() {
		return mPanMode;
	}

	public void disablePanMode() {
		mPanEnabled = false;
	}

	public boolean isPanEnabled() {
		return mPanEnabled;
	}

	/** Draws the chart; nothing before the chart range is set. */
	public void render(Canvas canvas) {
		if (mRight <= mLeft || mBottom <= mTop) {
			return;
		}
		renderPlot(canvas);
		renderTitle(canvas);
	}

	/** Draws what lies in and around the plot area. */
	protected abstract void renderPlot(Canvas canvas);

	private void renderTitle(Canvas canvas) {
		if (mTitle == null || mTitle.length() == 0) {
			return;
		}
		Paint paint = mPlotTitle.getTitlePaint();
		float y;
		if (mTitleAlign == XEnum.VerticalAlign.BOTTOM) {
			y = getPlotTop() - paint.descent() - 4;
		} else {
			y = mTop - paint.ascent() + 4;
		}
		canvas.drawText(mTitle, (mLeft + mRight) / 2, y, paint);
	}

	/** Draws the legend at the top right of the plot: a colour square and the key of each keyed series. */
	protected void renderLegend(Canvas canvas, List<String> keys, List<Integer> colors) {
		if (!mPlotLegend.isVisible()) {
			return;
		}
		Paint textPaint = mPlotLegend.getPaint();
		Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boxPaint.setStyle(Paint.Style.FILL);
		float size = textPaint.getTextSize();
		float y = getPlotTop() + size;
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			if (key == null || key.length() == 0) {
				continue;
			}
			float x = getPlotRight() - textPaint.measureText(key);
			boxPaint.setColor(colors.get(i));
			canvas.drawRect(x - size * 1.5f, y - size, x - size * 0.5f, y, boxPaint);
			canvas.drawText(key, x, y, textPaint);
			y += size * 1.5f;
		}
	}
}
