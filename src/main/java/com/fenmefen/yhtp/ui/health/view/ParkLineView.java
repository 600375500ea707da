/*
 * Wraps a library LineChart as a heart-rate line chart view with one series. setLineDataSet loads
 * category labels and a single purple series into the chart. initView applies the fixed axis,
 * title and style setup, and onSizeChanged sizes the chart to the whole view. render draws the
 * chart on the canvas the base view passes in, and bindChart hands that same chart object to the
 * base view.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

public class ParkLineView extends BaseChartView {

	private String TAG = "ParkLineView";

	private LineChart chart = new LineChart();
	/**
	 * The labels of the latest accepted setLineDataSet call.
	 */
	private LinkedList<String> labels = new LinkedList<String>();
	/**
	 * Holds the series list given to the chart as its data source; setLineDataSet clears and
	 * refills it in place.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();

	public ParkLineView(Context context) {
		super(context);
	}

	public ParkLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParkLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLineDataSet(List<String> labels, List<Double> datas) {
		// Input with fewer labels than values is only logged, and the earlier data stays; equal or
		// more labels are accepted.
		if (labels.size() < datas.size()) {
			Log.e(TAG, "setLineDataSet() =>标签个数必须大于等于数据个数");
		} else {
			// Each accepted call replaces the labels and the line series of the one before.
			this.labels.clear();
			chartData.clear();
			this.labels.addAll(labels);
			// The single series has an empty name, a purple colour and hidden dots, so only the
			// line shows.
			LineData lineDatas = new LineData("", datas,
					Color.rgb(123, 89, 168));
			lineDatas.setDotStyle(XEnum.DotStyle.HIDE);
			chartData.add(lineDatas);
			// Categories come from the argument list itself, not from the labels field.
			chart.setCategories(labels);
			chart.setDataSource(chartData);
			Log.e("LineChart", "chartData" + chartData.size());
		}
	}

	public void initView() {
		// Setup runs again on each call.
		chartRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 图所占范围大小
		chart.setChartRange(w, h);
	}

	private void chartRender() {
		try {
			// Keeps the base view's default top, right and bottom padding and sets the left
			// padding to 45dp.
			int[] ltrb = getBarLnDefaultSpadding();
			chart.setPadding(DensityUtil.dip2px(getContext(), 45), ltrb[1],
					ltrb[2], ltrb[3]);
			// Three reference values, 50, 60 and 90, each with its own colour and a width of 3,
			// are appended to the list on every call.
			mCustomLineDataset.add(new CustomLineData("",
					(Double) 50.0, Color.rgb(35, 172, 57), 3));
			mCustomLineDataset.add(new CustomLineData("", (Double) 60.0,
					Color.rgb(69, 181, 248), 3));
			mCustomLineDataset.add(new CustomLineData("",
					(Double) 90.0, Color.rgb(251, 79, 128), 3));
			// 数据轴最大值
			chart.getDataAxis().setAxisMax(120);
			// 数据轴刻度间隔
			chart.getDataAxis().setAxisSteps(20);
			// 设置细化刻度线的间隔个数，比如两条刻度线多划分出个2等份(可选)
			// 如果不需要显示细刻度值，则可以忽略本项设置
			chart.getDataAxis().setDetailModeSteps(2);

			chart.setTitle("心率记录");
			chart.setTitleVerticalAlign(XEnum.VerticalAlign.BOTTOM);
			chart.getPlotTitle().getTitlePaint()
					.setColor(Color.rgb(123, 89, 168));
			chart.getPlotTitle().getTitlePaint().setTextSize(30);

			// 禁止平移，可避免平移的手滑
			chart.disablePanMode();

			// 设置轴、标签线的效果
			chart.getDataAxis().getAxisPaint().setStrokeWidth(5);
			chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
			// 不保留原来的数值
			chart.getDataAxis().hideAxisLabels();
			// 设置原来数据的间隔
			chart.getDataAxis().setTickLabelMargin(-30);
			// 新的数据
			chart.getDataAxis().getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
			chart.getDataAxis().setHorizontalTickAlign(Paint.Align.RIGHT);
			// 设置箭头的效果
			chart.getDataAxis().setAxisLinxCapWH(20, 40);
			chart.getDataAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);
			// 设置新来的数据生效
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {

				@Override
				public String textFormatter(String value) {
					// Tick values arrive as text, and parseDouble throws on non-numeric input. The
					// pattern #0 drops decimals with half-even rounding, so 60.0 shows as 60 and
					// 62.5 as 62.
					Double tmp = Double.parseDouble(value);
					// 格式化刻度值
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return (label);
				}
			});
			// category轴
			chart.getCategoryAxis().hideTickMarks();// 隐藏标注线
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(5);
			chart.getCategoryAxis().getTickMarksPaint().setStrokeWidth(2);
			chart.getCategoryAxis().showAxisLabels();//显示底部数值
			chart.getCategoryAxis()
					.setVerticalTickPosition(
							XEnum.VerticalAlign
									.BOTTOM);
			chart.getCategoryAxis().setAxisLinxCapWH(20, 40);
			chart.getCategoryAxis().setAxisLineStyle(
					XEnum.AxisLineStyle.FILLCAP);
			chart.setLineAxisIntersectVisible(false);
			chart.showDyLine();
			chart.setAxesClosed(false);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void render(Canvas canvas) {
		try {
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public List<XChart> bindChart() {
		// A new list is built on each call, holding the one chart.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(chart);
		return lst;
	}

}
