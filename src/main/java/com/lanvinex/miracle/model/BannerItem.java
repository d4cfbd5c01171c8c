package com.lanvinex.miracle.model;

/**
 * A banner page: the image shown and the link opened on a tap.
 */
public class BannerItem {

	private final String imageUrl;
	private final String linkUrl;

	public BannerItem(String imageUrl, String linkUrl) {
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
