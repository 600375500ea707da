// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: a bar chart. It keeps the
// series and category labels it is handed and draws the series of each category as bars side by side.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.bar.Bar;

public class BarChart extends AxesChart {

	private List<BarData> mDataSet = new ArrayList<BarData>();
	private final Bar mBar = new Bar();
	private boolean mListenItemClick = true;

	/** The series to draw; the list handed in is kept, not copied. */
	public void setDataSource(List<BarData> dataSet) {
		mDataSet = dataSet;
	}

	public List<BarData> getDataSource() {
		return mDataSet;
	}

	public Bar getBar() {
		return mBar;
	}

	/** Stops reporting taps on bars. */
	public void DeactiveListenItemClick() {
		// Only the flag is stored: nothing in this stub records bars or reports taps, so clearing
		// it changes no behaviour, unlike XCL-Charts.
		mListenItemClick = false;
	}

	public boolean isListenItemClick() {
		return mListenItemClick;
	}

	@Override
	protected int categoryCount() {
		int count = getCategories().size();
		for (BarData bar : mDataSet) {
			count = Math.max(count, bar.getDataSet().size());
		}
		return count;
	}

	@Override
	protected float categoryX(int index, int count) {
		return getPlotLeft() + (index + 0.5f) * (getPlotRight() - getPlotLeft()) / count;
	}

	@Override
	protected void renderData(Canvas canvas) {
		int count = categoryCount();
		if (count == 0 || mDataSet.isEmpty()) {
			return;
		}
		float slot = (getPlotRight() - getPlotLeft()) / count;
		float barWidth = slot * 0.6f / mDataSet.size();
		float base = getPlotBottom();
		Paint labelPaint = mBar.getItemLabelPaint();
		List<String> keys = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		for (int s = 0; s < mDataSet.size(); s++) {
			BarData bar = mDataSet.get(s);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(bar.getColor());
			paint.setStyle(Paint.Style.FILL);
			List<Double> values = bar.getDataSet();
			for (int i = 0; i < values.size(); i++) {
				float left = categoryX(i, count) - slot * 0.3f + s * barWidth;
				float top = valueToY(values.get(i));
				canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
				if (mBar.getItemLabelVisible()) {
					canvas.drawText(getItemLabel(values.get(i)), left + barWidth / 2, top - 4, labelPaint);
				}
			}
			keys.add(bar.getKey());
			colors.add(bar.getColor());
		}
		renderLegend(canvas, keys, colors);
	}
}
