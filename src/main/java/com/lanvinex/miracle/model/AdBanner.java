package com.lanvinex.miracle.model;

/**
 * A job ad shown as a banner: its image and its link.
 */
public class AdBanner extends BannerItem {

	public AdBanner(String imageUrl, String linkUrl) {
		super(imageUrl, linkUrl);
	}
}
