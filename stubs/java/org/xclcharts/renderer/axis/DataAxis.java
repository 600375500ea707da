// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: the value (vertical) axis.
package org.xclcharts.renderer.axis;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis extends Axis {

	private double mAxisMin = 0;
	private double mAxisMax = 100;
	private double mAxisSteps = 10;
	private double mDetailModeSteps = 1;
	private Paint.Align mHorizontalTickAlign = Paint.Align.LEFT;
	private IFormatterTextCallBack mLabelFormatter = null;

	public DataAxis() {
		getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
	}

	public void setAxisMin(double min) {
		mAxisMin = min;
	}

	public double getAxisMin() {
		return mAxisMin;
	}

	public void setAxisMax(double max) {
		mAxisMax = max;
	}

	public double getAxisMax() {
		return mAxisMax;
	}

	/** Value between two ticks. */
	public void setAxisSteps(double steps) {
		mAxisSteps = steps;
	}

	public double getAxisSteps() {
		return mAxisSteps;
	}

	/** Number of parts each tick interval is split into by finer ticks. */
	public void setDetailModeSteps(double steps) {
		mDetailModeSteps = steps;
	}

	public double getDetailModeSteps() {
		return mDetailModeSteps;
	}

	/** Side of the axis line the tick marks stand on. */
	public void setHorizontalTickAlign(Paint.Align align) {
		mHorizontalTickAlign = align;
	}

	public Paint.Align getHorizontalTickAlign() {
		return mHorizontalTickAlign;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		mLabelFormatter = formatter;
	}

	public IFormatterTextCallBack getLabelFormatter() {
		return mLabelFormatter;
	}

	/** Tick values from the minimum to the maximum, one step apart. */
	public List<Double> getTickValues() {
		List<Double> values = new ArrayList<Double>();
		if (mAxisSteps <= 0) {
			return values;
		}
		for (int i = 0; mAxisMin + i * mAxisSteps <= mAxisMax + mAxisSteps / 1000; i++) {
			values.add(mAxisMin + i * mAxisSteps);
		}
		return values;
	}

	/** The label of a tick: the value as text, passed through the label formatter when one is set. */
	public String getTickLabel(double value) {
		String text = Double.toString(value);
		return mLabelFormatter == null ? text : mLabelFormatter.textFormatter(text);
	}
}
