/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.common), which no
 * registry serves and which the shipped part of the SDK calls: display unit conversion.
 */
package com.duanqu.qupai.common;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DisplayUtils {
	private DisplayUtils() {
	}

	/** A length of px pixels expressed in unit (a TypedValue.COMPLEX_UNIT_*), e.g. pixels to dp. */
	public static float getPixelValue(int unit, DisplayMetrics metrics, int px) {
		return px / TypedValue.applyDimension(unit, 1, metrics);
	}
}
