/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry serves.
 * The nearby search answers from the stand-in's list of places (search/core/places.tsv): those
 * within the radius whose name contains the keyword, nearest first, one page of them
 * (RESULT_NOT_FOUND when the page is empty). The result reaches the listener on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		List<Places.Place> found = Places.near(option.location, option.radius, option.keyword);
		int size = Math.max(1, option.pageCapacity);
		int from = (Math.max(1, option.pageNum) - 1) * size;
		List<PoiInfo> page = new ArrayList<PoiInfo>();
		for (int i = from; i < found.size() && i < from + size; i++) {
			page.add(found.get(i).toPoi());
		}
		final PoiResult result = new PoiResult();
		if (page.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.pois = page;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
