/*
 * Stand-in for the RongCloud IM SDK 2.x (io.rong.message), which no registry serves: a place
 * message (coordinates, the place's name and an optional picture of it).
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
	private final double lat;
	private final double lng;
	private final String poi;
	private final String imgUri;

	private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
		this.lat = lat;
		this.lng = lng;
		this.poi = poi;
		this.imgUri = imgUri == null ? null : imgUri.toString();
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		return new LocationMessage(lat, lng, poi, imgUri);
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	public Uri getImgUri() {
		return imgUri == null ? null : Uri.parse(imgUri);
	}
}
