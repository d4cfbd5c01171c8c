/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.media), which no registry serves:
 * time unit conversion.
 */
package com.duanqu.qupai.media;

public final class TimeUtil {
	private TimeUtil() {
	}

	public static double nanosToMilliseconds(long nanos) {
		return nanos / 1e6;
	}
}
