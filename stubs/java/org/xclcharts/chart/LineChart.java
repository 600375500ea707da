// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: a line chart. It keeps the
// series, category labels and reference lines it is handed and draws each series as a polyline.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.XEnum;

public class LineChart extends AxesChart {

	private List<LineData> mDataSet = new ArrayList<LineData>();
	private List<CustomLineData> mCustomLines = new ArrayList<CustomLineData>();
	private boolean mLineAxisIntersectVisible = true;
	private boolean mDyLineVisible = false;

	/** The series to draw; the list handed in is kept, not copied. */
	public void setDataSource(List<LineData> dataSet) {
		mDataSet = dataSet;
	}

	public List<LineData> getDataSource() {
		return mDataSet;
	}

	/** The reference lines to draw; the list handed in is kept, not copied. */
	public void setCustomLines(List<CustomLineData> customLines) {
		mCustomLines = customLines;
	}

	public List<CustomLineData> getCustomLines() {
		return mCustomLines;
	}

	/** Whether a dot marks where a line meets the value axis (its first point). */
	public void setLineAxisIntersectVisible(boolean visible) {
		mLineAxisIntersectVisible = visible;
	}

	public boolean isLineAxisIntersectVisible() {
		return mLineAxisIntersectVisible;
	}

	/** Turns on the crosshair lines that follow a touch on the plot. */
	public void showDyLine() {
		// Only the flag is set: renderData in this stub never draws crosshair lines, while
		// XCL-Charts draws them where the plot is touched.
		mDyLineVisible = true;
	}

	public boolean isDyLineVisible() {
		return mDyLineVisible;
	}

	@Override
	protected int categoryCount() {
		int count = getCategories().size();
		for (LineData line : mDataSet) {
			count = Math.max(count, line.getDataSet().size());
		}
		return count;
	}

	@Override
	protected float categoryX(int index, int count) {
		if (count <= 1) {
			return (getPlotLeft() + getPlotRight()) / 2;
		}
		return getPlotLeft() + index * (getPlotRight() - getPlotLeft()) / (count - 1);
	}

	@Override
	protected void renderData(Canvas canvas) {
		for (CustomLineData custom : mCustomLines) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(custom.getColor());
			paint.setStrokeWidth(custom.getLineStroke());
			paint.setStyle(Paint.Style.STROKE);
			if (custom.getLineStyle() == XEnum.LineStyle.DASH) {
				paint.setPathEffect(new DashPathEffect(new float[] { 10, 6 }, 0));
			}
			float y = valueToY(custom.getValue());
			Path path = new Path();
			path.moveTo(getPlotLeft(), y);
			path.lineTo(getPlotRight(), y);
			canvas.drawPath(path, paint);
			if (custom.getLabel() != null && custom.getLabel().length() > 0) {
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setColor(custom.getColor());
				textPaint.setTextSize(18);
				canvas.drawText(custom.getLabel(), getPlotRight() + 4, y, textPaint);
			}
		}

		int count = categoryCount();
		List<String> keys = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		for (LineData line : mDataSet) {
			List<Double> values = line.getDataSet();
			Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dotPaint.setColor(line.getColor());
			dotPaint.setStyle(Paint.Style.FILL);
			Path path = new Path();
			for (int i = 0; i < values.size(); i++) {
				float x = categoryX(i, count);
				float y = valueToY(values.get(i));
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				boolean dot = line.getDotStyle() != XEnum.DotStyle.HIDE || (i == 0 && mLineAxisIntersectVisible);
				if (dot) {
					canvas.drawCircle(x, y, 4, dotPaint);
				}
			}
			canvas.drawPath(path, line.getLinePaint());
			keys.add(line.getKey());
			colors.add(line.getColor());
		}
		renderLegend(canvas, keys, colors);
	}
}
