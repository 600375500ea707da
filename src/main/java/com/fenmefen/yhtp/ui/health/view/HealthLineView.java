/*
 * Shows up to three line series (maximum, minimum, average) on an XCLCharts LineChart whose data
 * axis tops out at 120, with a title aligned to the bottom. Unlike the bar views, the constructors
 * leave the chart unconfigured, so initView must be called to run chartRender. setLineDataSet and
 * setLineLabels feed the data, onSizeChanged sets the chart range, and render draws it. As a
 * Runnable, run reveals the series one at a time on whichever thread executes it, asking for
 * redraws through postInvalidate.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

public class HealthLineView extends BaseChartView implements Runnable
{

    private String TAG = "ParkLineView" ;
    private LineChart chart = new LineChart();
    /**
     * Empty list used only as the first categories in chartRender; setLineLabels later hands the
     * chart the caller's list instead.
     */
    private LinkedList<String> labels = new LinkedList<String>();
    /**
     * chartRender and setLineDataSet both pass this same list to the chart, and chartAnimation
     * reads from it by index.
     */
    private LinkedList<LineData> chartData = new LinkedList<LineData>();
    private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

    List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();

    public HealthLineView(Context context)
    {
        super(context);
    }

    public HealthLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HealthLineView(Context context, AttributeSet attrs , int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public void initView(){
        chartRender();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh); //调用父类函数
        //图所占范围大小
        chart.setChartRange(w, h);
    }

    /**
     * Series replace those of the call before, in max, min, avg order. The animation also relies on
     * this order.
     */
    public void setLineDataSet(List<Double> maxDatas,List<Double> minDatas,List<Double> avgDatas){
        // Every series hides its dots, and the full list is passed to the chart here, so the lines
        // are set even if the animation never runs.
        chartData.clear();
        LineData maxLineDatas = new LineData("最大值",  maxDatas, Color.rgb(81, 255, 100));
        maxLineDatas.setDotStyle(XEnum.DotStyle.HIDE);

        chartData.add( maxLineDatas );
        LineData minLineDatas = new LineData("最小值",  minDatas, Color.rgb(255, 61, 61));
        minLineDatas.setDotStyle(XEnum.DotStyle.HIDE);
        chartData.add( minLineDatas );

        LineData avgLineDatas  = new LineData("平均值", avgDatas, Color.rgb(107, 143, 209));
        avgLineDatas.setDotStyle(XEnum.DotStyle.HIDE);
        chartData.add( avgLineDatas );
        chart.setDataSource(chartData);
    }

    /**
     * The caller's list goes to the chart as is; the labels field is not changed.
     */
    public void setLineLabels(List<String> labels){
        chart.setCategories( labels );
    }


    private void chartRender()
    {
        try
        {
            //获取图的标签内的一些属性
            getBarLnDefaultSpadding();
            int padding = DensityUtil.dip2px(getContext(), 25);
            // The second padding argument is twice the others, 50dp against 25dp.
            chart.setPadding(padding, padding*2, padding, padding * 1);
            chart.setPlotPanMode(XEnum.PanMode.FREE);
            chart.setCategories( labels );
            //数据轴最大值
            chart.getDataAxis().setAxisMax( 120);
            //数据轴刻度间隔
            chart.getDataAxis().setAxisSteps(20);
            chart.getDataAxis().setDetailModeSteps(2);

            //标题
            chart.setTitle( "心率记录" );
            chart.setTitleVerticalAlign( XEnum.VerticalAlign.BOTTOM );
            chart.getPlotTitle().
            getTitlePaint().
                    setColor(
                            Color.rgb( 123, 89, 168 ));
            chart.getPlotTitle().
                    getTitlePaint().setTextSize(30);
            chart.getAxisTitle().setLeftTitle("心率(次/分钟)");
            chart.disablePanMode();
            chart.getDataAxis().hideTickMarks();

            chart.getDataAxis().getAxisPaint().setStrokeWidth( 5f );
            chart.getDataAxis().getTickMarksPaint().setStrokeWidth( 2f );

            chart.getDataAxis().setTickLabelMargin( 20 );//数据轴坐标值标签与坐标轴的距离, 避免遮住坐标轴
            chart.getDataAxis().getTickLabelPaint().setTextAlign( Paint.Align.LEFT );//数据轴坐标值标签显示在左边

            chart.getDataAxis().setAxisLinxCapWH(20, 40);
            chart.getDataAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);

            chart.getCategoryAxis().hideTickMarks(); //隐藏刻度线
            chart.getCategoryAxis().getAxisPaint().setStrokeWidth( 5f );
            chart.getCategoryAxis().getTickMarksPaint().setStrokeWidth( 2f );
            chart.getCategoryAxis().showAxisLabels();
            chart.getCategoryAxis().setVerticalTickPosition( XEnum.VerticalAlign.BOTTOM );
            chart.getCategoryAxis().setAxisLinxCapWH(20, 40);
            chart.getCategoryAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);

            chart.setLineAxisIntersectVisible( false );//取消折线数据轴的交叉点的显示

            // Either order of initView and setLineDataSet ends with the chart holding the filled
            // chartData list, since both pass it to setDataSource.
            chart.setDataSource(chartData);
            chart.showDyLine();
            chart.setAxesClosed( false );
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void render(Canvas canvas) {
        try{
            chart.render( canvas );
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Each call builds a new one-element list holding this view's chart.
        List<XChart> lst = new ArrayList<XChart>();
        lst.add( chart );
        return lst;
    }

    @Override
    public void run()
    {
        // Any exception that escapes the animation sets the thread's interrupt flag and ends the
        // run.
        try {
            chartAnimation();
        }catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Gives the chart a growing prefix of chartData every 150 ms: with three series it gets [max]
     * after 150 ms, [max, min] after 300 ms and all three after 450 ms. The last step also shows
     * the data axis and its labels and sets the custom lines. An empty chartData means no steps,
     * so none of this happens. An interrupt during sleep lands in the catch, which restores the
     * flag and stops the loop.
     */
    private void chartAnimation()
    {
        try {
            int count = chartData.size() * 1 ;
            for( int i = 0 ; i < count ; i++ )
            {
                //定时更新数据
                Thread.sleep( 150 );

                LinkedList<LineData> animationData
                                    = new LinkedList<LineData>();
                for( int j = 0 ; j <= i ; j++ )
                {
                    // Each step copies the prefix into a new list instead of trimming chartData,
                    // so the full data stays available for the next step.
                    animationData.add(chartData.get(j));

                }

                chart.setDataSource( animationData );
                if( i == count - 1 ){
                    chart.getDataAxis().show();
                    chart.getDataAxis().showAxisLabels();
                    chart.setCustomLines(mCustomLineDataset);
                }
                // postInvalidate may be called from a thread other than the UI thread, which this
                // sleeping loop needs unless it is to block the UI thread.
                this.postInvalidate();
            }
        }catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }
}
