/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves.
 * Reverse geocoding answers from the stand-in's list of places (search/core/places.tsv): the
 * address is that of the nearest place within 50 km (RESULT_NOT_FOUND when there is none), the
 * place list those within 1000 m, nearest first. The result reaches the listener on the main
 * thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private static final double ADDRESS_RADIUS = 50000;
	private static final double POI_RADIUS = 1000;
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		List<Places.Place> around = Places.near(option.location, ADDRESS_RADIUS, null);
		if (around.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.province = around.get(0).province;
			result.addressDetail.city = around.get(0).city;
			List<PoiInfo> pois = new ArrayList<PoiInfo>();
			for (Places.Place p : Places.near(option.location, POI_RADIUS, null)) {
				pois.add(p.toPoi());
			}
			result.poiList = pois.isEmpty() ? null : pois;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
