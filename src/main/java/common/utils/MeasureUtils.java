package common.utils;

import android.content.res.Resources;

public class MeasureUtils {
	/**
	 * Density-independent pixels to whole pixels at the display's density.
	 */
	public static int dipToPixel(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
