/*
 * Static numeric helpers: clamping a float, a Gaussian density value, rounding up to an alignment,
 * and the sign of a long.
 */
package com.duanqu.qupai.common;

public class MathUtils {

    public static float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double gaussian(double sigma, double t) {
        final double powerOf = t * t / (2 * sigma * sigma);

        return 1 / (Math.sqrt(2 * Math.PI) * sigma) * Math.exp(-powerOf);
    }

    public static int align2(int size, int align) {
        // Rounds up to a multiple of align, which must be a power of two: align2(13, 8) is (13 +
        // 7) & ~7 = 16.
        return (size + (align - 1)) & ~(align - 1);
    }

    public static int signum(final long x) {
        return x == 0 ? 0 : x < 0 ? -1 : 1;
    }
}
