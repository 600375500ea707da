/*
 * Line-chart view like HealthLineView, with thicker axes, whole-number labels, three fixed custom
 * lines at 96, 72 and 48, and two caller-set strings drawn over the chart. The constructors only
 * keep the Context, so initView must run chartRender to style the axes and build the custom lines.
 * setLineDataSet and setLineLabels feed the data, setTitleText sets the strings, onSizeChanged
 * sets the chart range, and render draws the chart and then the titles. As a Runnable it reveals
 * the series in order every 150 ms, from whatever thread runs it.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import com.fenmefen.common.utils.DisplayUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

public class HealthLineViewNoMove extends BaseChartView implements Runnable {

    private String TAG = "ParkLineView";
    private LineChart chart = new LineChart();
    private LinkedList<String> labels = new LinkedList<String>();
    private LinkedList<LineData> chartData = new LinkedList<LineData>();
    private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();

    List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();
    private String mXTitle="";
    private String mYTitle="";

    /**
     * Kept from the constructor so drawTitle can convert sp and dp sizes on every frame.
     */
    Context mContext = null;

    public HealthLineViewNoMove(Context context)
    {
        super(context);
        mContext = context;
    }

    public HealthLineViewNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public HealthLineViewNoMove(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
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

    public void setTitleText(String xTitle,String yTitle){
        mXTitle = xTitle;
        mYTitle = yTitle;
    }

    /**
     * Text is placed from the chart's bounds. xTitle goes 45dp right and 25dp down from the
     * top-left corner, and yTitle 80dp left and 30dp up from the bottom-right corner. Both use a
     * 12sp red monospace Paint made anew on each call. The 30dp bottom offset is the only
     * difference from HealthBarViewNoMove's drawTitle.
     */
    private void drawTitle(Canvas canvas) {
        float left = chart.getLeft();
        float top = chart.getTop();
        float right = chart.getRight();
        float bottom = chart.getBottom();

        int textSize = DisplayUtil.sp2px(mContext, 12);
        Paint titlePaint = new Paint();
        titlePaint.setTypeface(Typeface.MONOSPACE );
        titlePaint.setColor( Color.RED );
        titlePaint.setTextSize( textSize);

        int leftFlow = DisplayUtil.dip2px(mContext,45);
        int topFlow = DisplayUtil.dip2px(mContext,25);
        int rightFlow = DisplayUtil.dip2px(mContext,80);
        int bottomFlow = DisplayUtil.dip2px(mContext,30);

        canvas.drawText(mXTitle , left + leftFlow, top + topFlow, titlePaint);
        canvas.drawText(mYTitle, right - rightFlow, bottom-bottomFlow, titlePaint);
    }

    /**
     * Series go in as max, min and avg, each with an empty name, hidden dots and stroke width 3.
     * chartAnimation reveals them in that index order, so the max line shows first.
     */
    public void setLineDataSet(List<Double> maxDatas,List<Double> minDatas,List<Double> avgDatas){
        //清空
        chartData.clear();
        LineData maxLineDatas = new LineData("",  maxDatas, Color.rgb(81, 255, 100));
        maxLineDatas.setDotStyle(XEnum.DotStyle.HIDE);
        maxLineDatas.getLinePaint().setStrokeWidth( 3 );

        chartData.add( maxLineDatas );
        LineData minLineDatas = new LineData("",  minDatas, Color.rgb(255, 61, 61));
        minLineDatas.getLinePaint().setStrokeWidth( 3 );
        minLineDatas.setDotStyle(XEnum.DotStyle.HIDE);
        chartData.add( minLineDatas );

        LineData avgLineDatas  = new LineData("", avgDatas, Color.rgb(107, 143, 209));
        avgLineDatas.setDotStyle(XEnum.DotStyle.HIDE);
        avgLineDatas.getLinePaint().setStrokeWidth( 3 );
        chartData.add( avgLineDatas );
        chart.setDataSource(chartData);
    }

    /**
     * The caller's list goes straight to the chart; the labels field is not changed.
     */
    public void setLineLabels(List<String> labels){
        chart.setCategories( labels );
    }

    private void chartRender()
    {
        try
        {
            Log.e("LineChart","chartData"+chartData.size());
            Log.e("LineChart","chartData"+labels.size());
            int padding = DensityUtil.dip2px(getContext(), 40);
            chart.setPadding(padding, padding, padding, padding);

            //数据轴最大值
            chart.getDataAxis().setAxisMax( 120);
            //数据轴刻度间隔
            chart.getDataAxis().setAxisSteps(24);
            chart.getDataAxis().setDetailModeSteps(1);
            chart.disablePanMode();
            chart.getDataAxis().hideTickMarks();

            chart.getDataAxis().getAxisPaint().setStrokeWidth( 8f );
            chart.getDataAxis().getTickMarksPaint().setStrokeWidth( 2f );

            chart.getDataAxis().setAxisLinxCapWH(20, 60);
            chart.getDataAxis().setAxisLineStyle( XEnum.AxisLineStyle.FILLCAP );

            // Tick labels come in as strings, are parsed back to double and rounded half-even by
            // "#0", so "24.0" shows as 24 and "22.5" would show as 22. A non-numeric string makes
            // parseDouble throw.
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
                @Override
                public String textFormatter(String value) {

                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df= new DecimalFormat("#0");
                    String label = df.format(tmp).toString();
                    return label;
                }

            });

            chart.getCategoryAxis().getAxisPaint().setStrokeWidth( 8f );
            chart.getCategoryAxis().getTickMarksPaint().setStrokeWidth( 2f );
            chart.getCategoryAxis().showAxisLabels();
            chart.getCategoryAxis().setVerticalTickPosition( XEnum.VerticalAlign.BOTTOM );
            chart.getCategoryAxis().setAxisLinxCapWH(20, 60);
            chart.getCategoryAxis().setAxisLineStyle( XEnum.AxisLineStyle.FILLCAP );


            chart.getCategoryAxis().hideTickMarks(); //隐藏刻度线
            chart.getCategoryAxis().setTickLabelMargin( 30 );//坐标轴的标签与坐标轴之间的距离

            //标签在线图上显示
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){

                @Override
                public String doubleFormatter(Double value) {
                    DecimalFormat df= new DecimalFormat("##");
                    String label = df.format(value).toString();
                    return label;
                }
            });

            // Must run before setCustomLines so the chart gets a filled list. Each call appends
            // three more entries, so calling initView twice stacks duplicate lines.
            this.chartDesireLines(); //构建线条

            chart.setCustomLines(mCustomLineDataset); //使用数据

            chart.setLineAxisIntersectVisible( false );//取消折线数据轴的交叉点的显示
            chart.showDyLine();

            chart.setAxesClosed( false );
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Appends three CustomLineData entries of width 3 with values 96, 72 and 48: the outer two are
     * solid and grey, the middle one is dashed and green.
     */
    private void chartDesireLines()
    {

        CustomLineData maxCustomLine = new CustomLineData("",96d ,Color.rgb(179, 179, 179), 3);
        maxCustomLine.setLineStyle(XEnum.LineStyle.SOLID);
        mCustomLineDataset.add(maxCustomLine);

        CustomLineData avgCustomLnData = new CustomLineData("",72d ,Color.rgb(114, 193, 108), 3);
        avgCustomLnData.setLineStyle(XEnum.LineStyle.DASH);
        mCustomLineDataset.add(avgCustomLnData);

        CustomLineData minCustomLnData = new CustomLineData("",48d,Color.rgb(179, 179, 179), 3);
        minCustomLnData.setLineStyle(XEnum.LineStyle.SOLID);
        mCustomLineDataset.add(minCustomLnData);

    }

    @Override
    public void render(Canvas canvas) {
        try{
            chart.render( canvas );
            // Titles follow the chart so they sit on top; an exception from the chart skips them
            // for that frame.
            drawTitle(canvas);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Each call returns a new one-element list with this view's chart.
        List<XChart> lst = new ArrayList<XChart>();
        lst.add( chart );
        return lst;
    }

    @Override
    public void run()
    {
        // An exception from the animation sets the thread's interrupt flag and ends the run.
        try {
            chartAnimation();
        }catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Every 150 ms the chart gets a growing prefix of chartData: [max], then [max, min], then all
     * three, 450 ms in total. The last step also shows the data axis and its labels and passes the
     * custom lines again. With no series there are no steps. An interrupt during sleep jumps to
     * the catch, which re-sets the flag and stops the loop.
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
                // A new list each step keeps chartData itself complete for the later steps and for
                // any later animation.
                for( int j = 0 ; j <= i ; j++ )
                {
                    animationData.add(chartData.get(j));

                }

                chart.setDataSource( animationData );
                if( i == count - 1 ){
                    chart.getDataAxis().show();
                    chart.getDataAxis().showAxisLabels();
                    chart.setCustomLines(mCustomLineDataset);
                }
                // postInvalidate may be called off the UI thread, which lets this sleeping loop
                // run on a worker thread.
                this.postInvalidate();
            }
        }catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }
}
