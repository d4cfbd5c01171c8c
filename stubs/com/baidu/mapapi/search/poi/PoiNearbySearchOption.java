/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves:
 * a search for places around a point.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	LatLng location;
	String keyword;
	int pageNum;
	int pageCapacity = 10;
	int radius = 1000;

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** The page to return, counted from 1 as the callers do (0 also gives the first). */
	public PoiNearbySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}

	public PoiNearbySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}

	/** Metres. */
	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}
}
