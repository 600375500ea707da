/*
 * Draws a two-slice pie that grows one degree per frame. setCount turns the normal and abnormal
 * counts into target angles in humidity and zeroes mSweep. onDraw draws each slice up to its
 * current sweep, advances it and asks for another frame. The abnormal slice starts at 0 degrees,
 * and the normal slice starts where the abnormal angle ends.
 */
package com.fenmefen.yhtp.ui.health.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenmefen.common.utils.DisplayUtil;

/**
 * Pie view that animates two slices: the abnormal share first, starting at 0 degrees, then the
 * normal share. Slice angles come from the humidity array of each instance.
 */
public class HealthPieChartView extends View {

	private static final float SWEEP_INC = 1;
	static Canvas c;
	/**
	 * Target angle in degrees per slice, index 0 abnormal and index 1 normal; after setCount the
	 * two sum to 360.
	 */
	public float[] humidity = { 360f, 0f };
	public static int[] colors = { 0xFFFF7C09, 0xFF68BD62 };

	private RectF mBigOval;
	private Paint mTextPaint;
	private Paint[] mPaints;
	/**
	 * Current drawn sweep per slice; only the first humidity.length entries are read or advanced.
	 */
	float[] mSweep = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

	private double mNomalCount = 0;
	private double mUnnomalCount = 0;

	public HealthPieChartView(Context context) {
		super(context);
	}

	public HealthPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(double nomalDataCount, double unnomalCount) {
		mNomalCount = nomalDataCount;
		mUnnomalCount = unnomalCount;
		Log.e("Park", "mNomalCount=" + mNomalCount);
		Log.e("Park", "mUnnomalCount=" + mUnnomalCount);
		double total = mNomalCount + mUnnomalCount;
		// Example: normal 3 and abnormal 1 give a total of 4 and 1/4 of 360, so 90 degrees
		// abnormal and 270 normal.
		double unnomalPercent = (mUnnomalCount / total) * 360;
		Log.e("Park", "unnomalPercent=" + unnomalPercent);
		Log.e("Park", "total=" + total);
		humidity[0] = (float) unnomalPercent;
		humidity[1] = (float) (360 - unnomalPercent);
		// Zeroing the sweeps restarts the grow animation from nothing on the next frame.
		for (int i = 0; i < mSweep.length; i++) {
			mSweep[i] = 0f;
		}
	}

	public void chartRender() {
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		mPaints = new Paint[humidity.length];
		for (int i = 0; i < humidity.length; i++) {
			mPaints[i] = new Paint();
			mPaints[i].setAntiAlias(true);
			mPaints[i].setStyle(Paint.Style.FILL);
			mPaints[i].setColor(colors[i]);
		}

		float start = 0f;
		for (int i = 0; i < humidity.length; i++) {
			String info = "20px=" + DisplayUtil.px2dip(getContext(), 20)
					+ ";10px=" + DisplayUtil.px2dip(getContext(), 10)
					+ ";320px=" + DisplayUtil.px2dip(getContext(), 320)
					+ ";300px=" + DisplayUtil.px2dip(getContext(), 300) + ";";
			Log.e("Park", info);
			// Each later slice uses an oval inset by a further 3dp per side: slice 0 spans 7dp to
			// 150dp, and slice 1 spans 10dp to 147dp.
			float x1 = DisplayUtil
					.dip2px(getContext(), 7) + (DisplayUtil.dip2px(getContext(), 3) * (i));
			float y1 = DisplayUtil
					.dip2px(getContext(), 7) + (DisplayUtil.dip2px(getContext(), 3) * (i));
			float x2 = DisplayUtil.dip2px(getContext(), 150)
					- (DisplayUtil.dip2px(getContext(), 3) * (i));
			float y2 = DisplayUtil.dip2px(getContext(), 150)
					- (DisplayUtil.dip2px(getContext(), 3) * (i));
			mBigOval = new RectF(x1, y1, x2, y2);
			canvas.drawArc(mBigOval, start, mSweep[i], true, mPaints[i]);
			start += humidity[i];
			// A 90 degree slice needs 90 frames, and a fractional target such as 90.5 ends at 91.
			if (mSweep[i] < humidity[i]) {
				mSweep[i] += SWEEP_INC;
			}
		}
		// Requesting the next frame here is what drives the animation.
		invalidate();
	}
}
