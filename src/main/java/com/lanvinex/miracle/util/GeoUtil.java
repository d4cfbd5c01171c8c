/*
 * Computes great-circle distance in meters between two latitude/longitude points on a sphere, from
 * degrees or from location objects.
 */
package com.lanvinex.miracle.util;

import com.baidu.location.BDLocation;

/**
 * 地理位置相关的计算工具类
 */
public class GeoUtil {

    /**
     * @param lat_a 位置A*
     * @param lng_a 位置A*
     * @param lat_b 位置B*
     * @param lng_b 位置B*
     * @return 两地间的距离, 单位：米
     */
    public static double getDistance(final double lat_a, final double lng_a, final double lat_b, final double lng_b) {
	final double resourcelat_a = Math.toRadians(lat_a);
	final double resourcelng_a = Math.toRadians(lng_a);
	final double resourcelat_b = Math.toRadians(lat_b);
	final double resourcelng_b = Math.toRadians(lng_b);

	// t1 + t2 equals cos latA·cos latB·cos(lngA − lngB); adding t3 gives the spherical law of
	// cosines.
	final double t1 = Math.cos(resourcelat_a) * Math.cos(resourcelng_a) * Math.cos(resourcelat_b) * Math.cos(resourcelng_b);
	final double t2 = Math.cos(resourcelat_a) * Math.sin(resourcelng_a) * Math.cos(resourcelat_b) * Math.sin(resourcelng_b);
	final double t3 = Math.sin(resourcelat_a) * Math.sin(resourcelat_b);
	// Rounding can push the sum slightly past 1 for nearly equal points, where acos would return
	// NaN.
	final double tt = Math.acos(Math.max(-1.0, Math.min(1.0, t1 + t2 + t3)));

	// Points one degree of latitude apart: 0.017453 rad × 6366000 ≈ 111,108 m.
	return 6366000 * tt;
    }

    public static double getDistance(final BDLocation loc0, final BDLocation loc1) {
	Double lat1 = loc0.getLatitude();
	Double lng1 = loc0.getLongitude();
	Double lat2 = loc1.getLatitude();
	Double lng2 = loc1.getLongitude();
	return getDistance(lat1, lng1, lat2, lng2);
    }
}
