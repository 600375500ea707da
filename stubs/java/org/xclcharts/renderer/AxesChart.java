// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: what the line and bar charts
// share: the value and category axes, the category labels, the item label formatter and the axis titles.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.AxisTitle;

public abstract class AxesChart extends XChart {

	private final DataAxis mDataAxis = new DataAxis();
	private final CategoryAxis mCategoryAxis = new CategoryAxis();
	private final AxisTitle mAxisTitle = new AxisTitle();
	private List<String> mCategories = new ArrayList<String>();
	private IFormatterDoubleCallBack mItemLabelFormatter = null;
	private boolean mAxesClosed = true;

	public DataAxis getDataAxis() {
		return mDataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return mCategoryAxis;
	}

	public AxisTitle getAxisTitle() {
		return mAxisTitle;
	}

	/** The labels along the category axis; the list handed in is kept, not copied. */
	public void setCategories(List<String> categories) {
		mCategories = categories;
	}

	public List<String> getCategories() {
		return mCategories;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		mItemLabelFormatter = formatter;
	}

	public IFormatterDoubleCallBack getItemLabelFormatter() {
		return mItemLabelFormatter;
	}

	/** Whether the plot area is closed by lines at its top and right. */
	public void setAxesClosed(boolean closed) {
		mAxesClosed = closed;
	}

	public boolean isAxesClosed() {
		return mAxesClosed;
	}

	/** The label of an item value: the value as text, passed through the item label formatter when one is set. */
	public String getItemLabel(Double value) {
		return mItemLabelFormatter == null ? String.valueOf(value) : mItemLabelFormatter.doubleFormatter(value);
	}

	/** Y of a value on the value axis. */
	protected float valueToY(double value) {
		double min = mDataAxis.getAxisMin();
		double range = mDataAxis.getAxisMax() - min;
		if (range == 0) {
			return getPlotBottom();
		}
		return (float) (getPlotBottom() - (value - min) / range * (getPlotBottom() - getPlotTop()));
	}

	/** X of the index-th of count categories. */
	protected abstract float categoryX(int index, int count);

	/** Number of category places: the labels, or the longest series when it is longer. */
	protected abstract int categoryCount();

	/** Draws the series of the chart. */
	protected abstract void renderData(Canvas canvas);

	@Override
	protected void renderPlot(Canvas canvas) {
		renderCategoryAxis(canvas);
		renderDataAxis(canvas);
		if (mAxesClosed) {
			Paint paint = mDataAxis.getAxisPaint();
			canvas.drawLine(getPlotLeft(), getPlotTop(), getPlotRight(), getPlotTop(), paint);
			canvas.drawLine(getPlotRight(), getPlotTop(), getPlotRight(), getPlotBottom(), paint);
		}
		renderData(canvas);
		renderAxisTitle(canvas);
	}

	private void renderDataAxis(Canvas canvas) {
		float x = getPlotLeft();
		Paint labelPaint = mDataAxis.getTickLabelPaint();
		for (Double value : mDataAxis.getTickValues()) {
			float y = valueToY(value);
			if (mDataAxis.isTickMarksVisible()) {
				float side = mDataAxis.getHorizontalTickAlign() == Paint.Align.RIGHT ? 8 : -8;
				canvas.drawLine(x, y, x + side, y, mDataAxis.getTickMarksPaint());
			}
			if (mDataAxis.isAxisLabelsVisible()) {
				canvas.drawText(mDataAxis.getTickLabel(value), x - mDataAxis.getTickLabelMargin(),
						y + labelPaint.getTextSize() / 3, labelPaint);
			}
		}
		if (mDataAxis.isVisible()) {
			mDataAxis.renderAxisLine(canvas, x, getPlotBottom(), x, getPlotTop());
		}
	}

	private void renderCategoryAxis(Canvas canvas) {
		float y = getPlotBottom();
		Paint labelPaint = mCategoryAxis.getTickLabelPaint();
		int count = categoryCount();
		for (int i = 0; i < count; i++) {
			float x = categoryX(i, count);
			if (mCategoryAxis.isTickMarksVisible()) {
				canvas.drawLine(x, y, x, y + 8, mCategoryAxis.getTickMarksPaint());
			}
			if (mCategoryAxis.isAxisLabelsVisible() && i < mCategories.size()) {
				float labelY = mCategoryAxis.getVerticalTickPosition() == XEnum.VerticalAlign.TOP
						? y - mCategoryAxis.getTickLabelMargin()
						: y + mCategoryAxis.getTickLabelMargin() + labelPaint.getTextSize();
				canvas.drawText(mCategories.get(i), x, labelY, labelPaint);
			}
		}
		if (mCategoryAxis.isVisible()) {
			mCategoryAxis.renderAxisLine(canvas, getPlotLeft(), y, getPlotRight(), y);
		}
	}

	/**
	 * Only the left title is drawn here; XCL-Charts also draws the lower and right axis titles.
	 */
	private void renderAxisTitle(Canvas canvas) {
		String title = mAxisTitle.getLeftTitle();
		if (title == null || title.length() == 0) {
			return;
		}
		Paint paint = mAxisTitle.getLeftTitlePaint();
		float x = getLeft() + paint.getTextSize();
		float y = (getPlotTop() + getPlotBottom()) / 2;
		canvas.save();
		canvas.rotate(-90, x, y);
		canvas.drawText(title, x, y, paint);
		canvas.restore();
	}
}
