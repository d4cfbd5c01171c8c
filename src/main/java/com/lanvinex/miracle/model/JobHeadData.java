/*
 * Carries one ad entry: its ID, name, URL, image, and the image's width and height, each with a
 * plain getter and setter.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the serialization runtime computes one from the class shape,
 * so adding or renaming a field makes copies serialized earlier fail to deserialize.
 */
public class JobHeadData implements Serializable {
	private int nAdID;
	private String strAdName;
	private String strAdUrl;
	private String strAdImage;
	private int nAdImageWidth;
	private int nAdImageheight;
	public int getnAdID() {
		return nAdID;
	}
	public void setnAdID(int nAdID) {
		this.nAdID = nAdID;
	}
	public String getStrAdName() {
		return strAdName;
	}
	public void setStrAdName(String strAdName) {
		this.strAdName = strAdName;
	}
	public String getStrAdUrl() {
		return strAdUrl;
	}
	public void setStrAdUrl(String strAdUrl) {
		this.strAdUrl = strAdUrl;
	}
	public String getStrAdImage() {
		return strAdImage;
	}
	public void setStrAdImage(String strAdImage) {
		this.strAdImage = strAdImage;
	}
	public int getnAdImageWidth() {
		return nAdImageWidth;
	}
	public void setnAdImageWidth(int nAdImageWidth) {
		this.nAdImageWidth = nAdImageWidth;
	}
	public int getnAdImageheight() {
		return nAdImageheight;
	}
	public void setnAdImageheight(int nAdImageheight) {
		this.nAdImageheight = nAdImageheight;
	}
	
	
	
}
