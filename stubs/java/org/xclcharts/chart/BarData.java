// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: one series of a bar chart.
package org.xclcharts.chart;

import java.util.List;

public class BarData {

	private final String mKey;
	private final List<Double> mDataSet;
	private final int mColor;

	/**
	 * @param key     name of the series (shown in the legend when not empty)
	 * @param dataSet one value per category, kept as handed in
	 * @param color   colour of the bars
	 */
	public BarData(String key, List<Double> dataSet, int color) {
		mKey = key;
		mDataSet = dataSet;
		mColor = color;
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
}
