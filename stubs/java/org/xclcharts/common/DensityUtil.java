// Stands in for the xclcharts chart renderer (org.xclcharts), which is not served: dp to pixel conversion.
package org.xclcharts.common;

import android.content.Context;

public class DensityUtil {

	/** Converts dp to pixels with the screen density, rounded. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
