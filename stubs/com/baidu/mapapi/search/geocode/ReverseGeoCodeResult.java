/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves:
 * the address of a point and the places around it.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	/** The administrative parts of an address. */
	public static class AddressComponent {
		public String province;
		public String city;
	}

	AddressComponent addressDetail;
	List<PoiInfo> poiList;

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	/** The places around the point, nearest first; null when there are none. */
	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
