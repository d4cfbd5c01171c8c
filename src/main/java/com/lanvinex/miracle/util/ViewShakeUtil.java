/*
 * Shakes a view sideways, moving translationX between 10 and -10 pixels three times over 500 ms,
 * ending at 0.
 */
package com.lanvinex.miracle.util;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class ViewShakeUtil {

	public static void shake(View view) {
		ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(view, "translationX", new float[] { 0, 10, -10, 0, 10, -10, 0, 10, -10, 0 });
		shakeAnim.setDuration(500).start();
	}
}
