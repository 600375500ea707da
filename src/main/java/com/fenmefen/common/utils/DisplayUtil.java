/*
 * Converts between dp, sp and pixels using the display density or font scale taken from the given
 * context.
 */
package com.fenmefen.common.utils;

import android.content.Context;

/**
 * dp、sp与px的换算
 */
public class DisplayUtil {

	/**
	 * dp转为px，四舍五入
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5, which gives 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * px转为dp，四舍五入
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * sp转为px，四舍五入
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
