/*
 * Serializable description of a shake activity, read and written through plain getters and
 * setters. It holds the activity's ID, name, text content and a URL. It also holds four image
 * strings, integer start and end times, and a status.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a member changes that ID, and instances serialized before the change then fail to
 * deserialize.
 */
public class ShakeActivityInfo implements Serializable {

	private int nActivityID;

	private String strActivityName;

	private String strPhoto;

	private String strBgPhoto;

	private String strContent;

	/**
	 * Start and end times are held as plain ints. The class performs no check on their order or
	 * range.
	 */
	private int nStartTime;

	private int nEndTime;

	private int nStatus;

	private String strUrl;

	private String strRockphoto;

	private String strRockEndphoto;

	public int getnActivityID() {
		return nActivityID;
	}

	public void setnActivityID(int nActivityID) {
		this.nActivityID = nActivityID;
	}

	public String getStrActivityName() {
		return strActivityName;
	}

	public void setStrActivityName(String strActivityName) {
		this.strActivityName = strActivityName;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public String getStrBgPhoto() {
		return strBgPhoto;
	}

	public void setStrBgPhoto(String strBgPhoto) {
		this.strBgPhoto = strBgPhoto;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public int getnStartTime() {
		return nStartTime;
	}

	public void setnStartTime(int nStartTime) {
		this.nStartTime = nStartTime;
	}

	public int getnEndTime() {
		return nEndTime;
	}

	public void setnEndTime(int nEndTime) {
		this.nEndTime = nEndTime;
	}

	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}

	public String getStrUrl() {
		return strUrl;
	}

	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}

	public String getStrRockphoto() {
		return strRockphoto;
	}

	public void setStrRockphoto(String strRockphoto) {
		this.strRockphoto = strRockphoto;
	}

	public String getStrRockEndphoto() {
		return strRockEndphoto;
	}

	public void setStrRockEndphoto(String strRockEndphoto) {
		this.strRockEndphoto = strRockEndphoto;
	}

}
