/*
 * Base for chart views. onDraw runs the View's own drawing and then the subclass's render(Canvas),
 * so every redraw repaints the chart. Helpers give subclasses default margins for bar and line
 * charts and a list of bound charts, which is empty here.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;

/**
 * 图表View的基类：onDraw时调用子类的render(Canvas)画出图表。
 * Subclasses keep their own chart, size it in onSizeChanged and draw it in render.
 */
public abstract class BaseChartView extends View {

	public BaseChartView(Context context) {
		super(context);
	}

	public BaseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 柱形图、折线图的默认边距
	 * @return 左、上、右、下边距(像素)
	 */
	protected int[] getBarLnDefaultSpadding() {
		// The dp values 20, 30, 20, 30 are converted to pixels for the device density, in left,
		// top, right, bottom order.
		int[] ltrb = new int[4];
		ltrb[0] = DensityUtil.dip2px(getContext(), 20); //left
		ltrb[1] = DensityUtil.dip2px(getContext(), 30); //top
		ltrb[2] = DensityUtil.dip2px(getContext(), 20); //right
		ltrb[3] = DensityUtil.dip2px(getContext(), 30); //bottom
		return ltrb;
	}

	/**
	 * 本View所画的图表；子类返回自己的图表，基类不绑定任何图表
	 */
	public List<XChart> bindChart() {
		// Returns a new empty list on every call, so callers can add to it without affecting the
		// view.
		return new ArrayList<XChart>();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}

	/**
	 * 画出图表
	 */
	public abstract void render(Canvas canvas);
}
