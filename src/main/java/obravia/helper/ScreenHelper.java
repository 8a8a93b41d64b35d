/*
 * Scales by the display density factor; for example, at density 2.0, 16 dp is 32 px and back
 * again.
 */
package obravia.helper;

import android.content.Context;

/**
 * Converts between density-independent pixels and screen pixels.
 */
public class ScreenHelper {

	public static float dp2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float px2dp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}
}
