/*
 * Serializable record of an image ID, URL, height and width, stored as given through getters and
 * setters, with no check that height or width is positive. Its serialVersionUID must stay the same
 * for earlier serialized data to load.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class ImageList implements Serializable{

	private static final long serialVersionUID = 1049813873597253334L;

	private int nImageID;
	
	private String strImageUrl;

	private int nImagePhotoHeight;

	private int nImagePhotoWidth;
	
	public int getnImageID() {
		return nImageID;
	}

	public void setnImageID(int nImageID) {
		this.nImageID = nImageID;
	}

	public String getStrImageUrl() {
		return strImageUrl;
	}

	public void setStrImageUrl(String strImageUrl) {
		this.strImageUrl = strImageUrl;
	}

	public int getnImagePhotoHeight() {
		return nImagePhotoHeight;
	}

	public void setnImagePhotoHeight(int nImagePhotoHeight) {
		this.nImagePhotoHeight = nImagePhotoHeight;
	}

	public int getnImagePhotoWidth() {
		return nImagePhotoWidth;
	}

	public void setnImagePhotoWidth(int nImagePhotoWidth) {
		this.nImagePhotoWidth = nImagePhotoWidth;
	}
}
