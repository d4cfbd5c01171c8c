/*
 * Part of the stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which no registry
 * serves; not an SDK class. The places that the stand-in's reverse geocoding and POI search
 * answer from: places.tsv next to this file (class path), one place a line: name, latitude,
 * longitude (bd09ll degrees), province, city, separated by tabs.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
	/** One place of the list. */
	public static final class Place {
		public final String name;
		public final LatLng location;
		public final String province;
		public final String city;

		Place(String[] f) {
			name = f[0];
			location = new LatLng(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
			province = f[3];
			city = f[4];
		}

		public PoiInfo toPoi() {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.location = location;
			return poi;
		}
	}

	private static List<Place> all;

	private Places() {
	}

	/** The places within radius metres of the point whose name contains keyword (any when empty), nearest first. */
	public static List<Place> near(final LatLng point, double radius, String keyword) {
		List<Place> out = new ArrayList<Place>();
		for (Place p : load()) {
			if (DistanceUtil.getDistance(point, p.location) <= radius
					&& (keyword == null || keyword.isEmpty() || p.name.contains(keyword))) {
				out.add(p);
			}
		}
		Collections.sort(out, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(DistanceUtil.getDistance(point, a.location),
						DistanceUtil.getDistance(point, b.location));
			}
		});
		return out;
	}

	private static synchronized List<Place> load() {
		if (all != null) {
			return all;
		}
		List<Place> list = new ArrayList<Place>();
		InputStream in = Places.class.getResourceAsStream("places.tsv");
		if (in != null) {
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				for (String line = r.readLine(); line != null; line = r.readLine()) {
					if (!line.trim().isEmpty() && !line.startsWith("#")) {
						list.add(new Place(line.split("\t")));
					}
				}
				r.close();
			} catch (IOException e) {
				throw new IllegalStateException("places.tsv: " + e, e);
			}
		}
		all = list;
		return all;
	}
}
