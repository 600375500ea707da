/*
 * Bar-chart view like HealthBarView, but with wider padding, thicker axes, whole-number tick and
 * item labels, a hidden legend and two caller-set strings painted over the chart. The constructors
 * keep the Context for drawing those strings and run chartRender once. setDataSet, setTitleText
 * and setAxisMax store state that later calls read. render draws the chart and then the titles,
 * and onSizeChanged passes the view size to the chart as its range.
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
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XEnum;

public class HealthBarViewNoMove extends BaseChartView {

    private String TAG = "HealthBarViewNoMove";
    private BarChart mChart = new BarChart();
    private List<String> chartLabels = new LinkedList<>();
    private List<BarData> chartDatas = new LinkedList<>();
    private String mXTitle="";
    private String mYTitle="";
    private double mAxisMax = 30;
    /**
     * Kept from the constructor so drawTitle can convert sp and dp sizes through DisplayUtil on
     * every frame.
     */
    private Context mContext;

    public HealthBarViewNoMove(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HealthBarViewNoMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HealthBarViewNoMove(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Every inner list turns into one unnamed BarData series in the same colour, so two inner
     * lists give two series.
     */
    public void setDataSet(List<String> labels , List<List<Double>> dataSet){
        // Labels and bar series are replaced on each call.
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

    /**
     * Only stores the strings; they appear when the next render reaches drawTitle.
     */
    public void setTitleText(String xTitle,String yTitle){
        mXTitle = xTitle;
        mYTitle = yTitle;
    }

    /**
     * Positions come from the chart's own bounds, not the view's. xTitle goes 45dp right and 25dp
     * down from the top-left corner, and yTitle 80dp left and 20dp up from the bottom-right
     * corner. A new red monospace Paint of 12sp is built on every call.
     */
    private void drawTitle(Canvas canvas) {
        float left = mChart.getLeft();
        float top = mChart.getTop();
        float right = mChart.getRight();
        float bottom = mChart.getBottom();

        int textSize = DisplayUtil.sp2px(mContext, 12);
        Paint titlePaint = new Paint();
        titlePaint.setTypeface(Typeface.MONOSPACE );
        titlePaint.setColor( Color.RED );
        titlePaint.setTextSize( textSize);

        int leftFlow = DisplayUtil.dip2px(mContext,45);
        int topFlow = DisplayUtil.dip2px(mContext,25);
        int rightFlow = DisplayUtil.dip2px(mContext,80);
        int bottomFlow = DisplayUtil.dip2px(mContext,20);

        canvas.drawText(mXTitle , left + leftFlow, top + topFlow, titlePaint);
        canvas.drawText(mYTitle, right - rightFlow, bottom-bottomFlow, titlePaint);
    }

    /**
     * The stored value is read only inside chartRender, which the constructors have already run.
     * It reaches the data axis only when chartRender (or initView) is called again after this
     * setter.
     */
    public void setAxisMax(double axisMax){
        mAxisMax = axisMax;
    }

    public void chartRender() {
        try {
            int padding = DensityUtil.dip2px(getContext(), 40);

            mChart.setPadding(padding, padding,  padding,  padding);

            //设定Y轴
            mChart.getDataAxis().setAxisMax( mAxisMax);
            mChart.getDataAxis().setAxisMin( 0 );
            // With the default maximum of 30, steps of 7.5 mark 0, 7.5, 15, 22.5 and 30.
            mChart.getDataAxis().setAxisSteps( 7.5);
            mChart.getDataAxis().getAxisPaint().setStrokeWidth( 8f );
            mChart.getDataAxis().setAxisLinxCapWH(20, 60);
            mChart.getDataAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);
            mChart.getDataAxis().hideTickMarks();

            //设定X轴
            mChart.getCategoryAxis().setAxisLinxCapWH(20, 60);
            mChart.getCategoryAxis().setAxisLineStyle(XEnum.AxisLineStyle.FILLCAP);
            mChart.getCategoryAxis().hideTickMarks();
            mChart.getCategoryAxis().getAxisPaint().setStrokeWidth( 8f );
            mChart.getCategoryAxis().setTickLabelMargin(30);

            // Tick labels arrive as strings and are parsed back to double, so a non-numeric string
            // makes parseDouble throw. "#0" rounds half-even, so 7.5 shows as 8 and 22.5 as 22.
            mChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack()
            {
                @Override
                public String textFormatter(String value) {
                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df= new DecimalFormat("#0");
                    String label = df.format(tmp).toString();
                    return label;
                }
            });

            mChart.getBar().setItemLabelVisible( true );
            mChart.getBar().getItemLabelPaint().setColor( Color.rgb( 72, 61, 139 ));
            mChart.getBar().getItemLabelPaint().setFakeBoldText( true );
            // Bar values print as whole numbers by the same half-even rule, so 4.5 shows as 4 and
            // 5.5 as 6.
            mChart.setItemLabelFormatter(  new IFormatterDoubleCallBack(){

                @Override
                public String doubleFormatter(Double value) {
                    DecimalFormat df= new DecimalFormat("#0");
                    String label = df.format(value).toString();
                    return label;
                }});


            mChart.DeactiveListenItemClick();
            mChart.getPlotLegend().hide();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void render(Canvas canvas) {
        try{
            mChart.render( canvas );
            // Titles are drawn after the chart so they lie on top of it; if the chart throws, that
            // frame's titles are skipped too.
            drawTitle(canvas);
        } catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }
}
