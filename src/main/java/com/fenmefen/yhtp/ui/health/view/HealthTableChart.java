/*
 * Draws a bordered grid of row by col cells, with a grey band on alternate rows, a label row on
 * top and data text centred in each cell below it. The constructors start with 2 rows and 5
 * columns. setDataSet supplies the text and resets the column count to the number of labels.
 * onSizeChanged derives the cell size from the view size minus a 25px margin on each side, and
 * onDraw places fills, lines and text by multiplying that cell size.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenmefen.common.utils.DisplayUtil;

/**
 * 网格表格类
 * 功能：画出网格表格、数据显示在网格中
 * 用法：用initView设置网格行列数、setDataSet设置表格第一行具体字段，网格数据，填充数据
 */
public class HealthTableChart extends View {

    private static final int STARTX = 25;
    private static final int STARTY = 25;
    // 网格的宽度、高度，单位为像素
    private static float gridWidth;
    private static float gridHeight;
    // 网格的行列数
    private int row;
    private int col;
    // 表格第一行标签
    private String[] labels = {"", "", "", "", ""};
    // 表格数据
    private String[] datas = {"", "", "", "", ""};

    // 默认构造函数
    public HealthTableChart(Context context) {
        super(context);
        initView(2, 5);
    }

    public HealthTableChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(2, 5);
    }

    public HealthTableChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(2, 5);
    }

    /**
     * @param row
     * @param col 初始化view 网格的行数、列数
     */
    public void initView(int row, int col) {
        this.row = row;
        this.col = col;
        // This is checked only when Java assertions are enabled; otherwise a zero row or column
        // count passes through.
        assert this.row != 0 && this.col != 0 : "行数和列数为0，不符合";
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * @param labelList 表格第一行标签
     * @param dataList  表格数据
     */
    public void setDataSet(String[] labelList, String[] dataList) {
        this.labels = labelList;
        this.datas = dataList;
        // Only one data row follows the labels. onDraw reads labels[i] and datas[i] for every i
        // below col, so dataList must hold at least as many entries as labelList.
        row = 2;
        col = labelList.length;//列数设置为标签个数
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onSizeChanged(int, int, int, int) 改变view大小时候
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 根据传进来的参数大小，先计算出网络格的高和宽，在后面画表格、填内容关联大小直接用网格数*高或宽计算位置即可。
        gridWidth = (w - 2 * STARTX) / (col * 1.0f);
        // The width example is w 550 with 5 columns, giving (550 - 50) / 5 = 100px. The height
        // divides in integers because h, STARTY and row are ints: h 250 with 2 rows gives 100px,
        // and h 251 also gives 100px.
        gridHeight = (h - 2 * STARTY) / row;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onDraw(android.graphics.Canvas) 绘制事件
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制行背景
        Paint paintColor = new Paint();
        paintColor.setStyle(Paint.Style.FILL);// 画笔样式：填充
        // 表格背景：红、绿、蓝结合
        paintColor.setColor(Color.rgb(255, 255, 255));
        canvas.drawRect(STARTX, STARTY, STARTX + gridWidth * col, STARTY + gridHeight * row, paintColor);
        paintColor.setColor(Color.rgb(230, 230, 230));
        for (int i = 0; i < row; i++) {
            // Rows with an even index get the grey band, starting with the label row; with 2 rows
            // only row 0 is shaded.
            if ((i + 1) % 2 == 1) {
                canvas.drawRect(STARTX, STARTY + i * gridHeight, STARTX + col * gridWidth, STARTY + (i + 1) * gridHeight,
                        paintColor);
            }
        }
        // 绘制网格
        Paint paintRect = new Paint();
        paintRect.setColor(Color.rgb(0, 0, 0));// 设置黑色
        paintRect.setStrokeWidth((float) 3.0);
        paintRect.setStyle(Paint.Style.STROKE);
        // The outer border and the column separators use a 3px stroke; no lines are drawn between
        // rows.
        canvas.drawRect(STARTX, STARTY, STARTX + gridWidth * col, STARTY + gridHeight * row, paintRect);
        // 绘制列分隔线
        for (int i = 0; i < col - 1; i++) {
            canvas.drawLine(STARTX + (i + 1) * gridWidth, STARTY, STARTX + (i + 1) * gridWidth, STARTY + row * gridHeight, paintRect);
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(0, 0, 0));
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextSize(DisplayUtil.sp2px(getContext(), 18));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        float mLeft;
        float mTop;
        // 填充第一行标签文字 row = 1
        for (int i = 0; i < col; i++) {
            mLeft = STARTX + i * gridWidth;
            mTop = STARTY;
            float mRight = mLeft + gridWidth;
            // The baseline sits half of cell height plus font height below the cell top, which
            // roughly centres the text: gridHeight 100 and fontHeight 40 give 70.
            float textBaseY = (int) (gridHeight + fontHeight) >> 1;
            // With centre alignment, x is the cell midpoint truncated to whole pixels.
            canvas.drawText(labels[i], ((int) (mLeft + mRight)) >> 1, textBaseY + mTop, paint);
        }
        // 填充数据文字
        for (int j = 1; j < row; j++) {
            for (int i = 0; i < col; i++) {
                mLeft = STARTX + i * gridWidth;
                mTop = STARTY + j * gridHeight;
                float mRight = mLeft + gridWidth;
                float textBaseY = (int) (gridHeight + fontHeight) >> 1;
                canvas.drawText(datas[i], ((int) (mLeft + mRight)) >> 1, textBaseY + mTop, paint);
            }
        }
    }
}
