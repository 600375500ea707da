/*
 * Wraps an XCLCharts BarChart in a BaseChartView subclass that draws single-colour bars with no
 * item labels. Each constructor runs chartRender once to set the padding, a 0 to 50 data axis and
 * the styles of both axes. setDataSet later swaps in the labels and series, onSizeChanged hands
 * the view's size to the chart as its range, and render draws the chart on the canvas it is given.
 * The two list fields are reused across calls rather than rebuilt.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XEnum;

public class HealthBarView extends BaseChartView {

    private String TAG = "HealthBarView";
    private BarChart mChart = new BarChart();
    private List<String> chartLabels = new LinkedList<>();
    private List<BarData> chartDatas = new LinkedList<>();

    public HealthBarView(Context context) {
        super(context);
        initView();
    }

    public HealthBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HealthBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Each inner list of dataSet becomes one BarData series with an empty name and the same fixed
     * colour, so labels ["Mon","Tue"] with dataSet [[3.0, 5.0]] give one series of two bars. A
     * null argument throws after the clears have run, which leaves both lists empty.
     */
    public void setDataSet(List<String> labels , List<List<Double>> dataSet){
        // Labels and bars are replaced, so a second call drops what the first call put in.
        chartLabels.clear();
        chartDatas.clear();
        chartLabels.addAll( labels );
        for (int i = 0; i < dataSet.size(); i++) {
            List<Double> dataSeries = dataSet.get(i);
            BarData barData = new BarData("", dataSeries, Color.rgb(73,135,218));
            chartDatas.add( barData );
        }
        mChart.setDataSource( chartDatas );
        Log.e("BarView","chartDatas"+chartDatas.size());
        mChart.setCategories( chartLabels );
        Log.e("BarView","chartLabels="+chartLabels.size());
    }

    public void initView(){
        chartRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh); //调用父类函数

        //图所占范围大小
        mChart.setChartRange(w, h);
    }

    public void chartRender() {
        // All the setup sits in one try block, so an exception from any call is logged and every
        // setting after it stays unapplied.
        try {
            //获取图的标签内的一些属性
            getBarLnDefaultSpadding();
            int padding = DensityUtil.dip2px(getContext(), 10);

            mChart.setPadding(padding, padding,  padding,  padding);

            //设定Y轴
            mChart.getDataAxis().setAxisMax( 50);
            mChart.getDataAxis().setAxisMin( 0 );
            mChart.getDataAxis().setAxisSteps( 10 );
            mChart.getDataAxis().setAxisLinxCapWH(20, 40);
            mChart.getDataAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);
            mChart.getDataAxis().hideTickMarks();

            //设定X轴
            mChart.getCategoryAxis().setAxisLinxCapWH(20, 40);
            mChart.getCategoryAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);
            mChart.getCategoryAxis().hideTickMarks();

            // Item labels are hidden, so the paint colour and bold style set next only matter if
            // visibility is switched on later.
            mChart.getBar().setItemLabelVisible( false );
            mChart.getBar().getItemLabelPaint().setColor( Color.rgb( 72, 61, 139 ));
            mChart.getBar().getItemLabelPaint().setFakeBoldText( true );

            mChart.DeactiveListenItemClick();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void render(Canvas canvas) {
        try{
            // Drawing failures are logged under TAG instead of propagating out of render.
            mChart.render( canvas );
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
