/*
 * Converts dp to pixels with the context's display metrics: 16 dp at density 2.0 gives 32.0.
 */
package com.zendatra.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayMetricsUtil {

	public static float dpToPixels(final Context context_, final int dp_) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp_, context_.getResources().getDisplayMetrics());
	}
}
