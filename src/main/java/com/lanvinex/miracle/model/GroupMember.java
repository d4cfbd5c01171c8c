/*
 * Serializable record of one group member's identity, agency, department and class details, photo,
 * status and time, plus a selected flag. Every value is stored and returned as given by the
 * getters and setters. Only selected has an explicit initial value; the other fields start at 0 or
 * null.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class GroupMember implements Serializable{
	
	/**
	 * Java serialization checks this value on read, so changing it makes earlier serialized
	 * GroupMember data unreadable.
	 */
	private static final long serialVersionUID = 4983782963730725073L;

	private int nUserID;
	
	private String strUserName;
	
	private String strNickName;
	
	private String strAgencyName;
	
	private int nAgencyID;
	
	/**
	 * The field and its accessors are spelled strDepartemt, getStrDepartemt and setStrDepartemt;
	 * serialization uses the field name, so renaming it breaks reading of older data.
	 */
	private String strDepartemt;
	
	private int nMajorID;
	
	private String strClass;
	
	private String strPhoto;
	
	private int nStatus;
	
	private int nTime;
	
	/**
	 * Starts false and is serialized with the other fields, because it is not transient.
	 */
	private boolean selected = false;

	public int getnTime() {
		return nTime;
	}

	public void setnTime(int nTime) {
		this.nTime = nTime;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public String getStrAgencyName() {
		return strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public int getnAgencyID() {
		return nAgencyID;
	}

	public void setnAgencyID(int nAgencyID) {
		this.nAgencyID = nAgencyID;
	}

	public String getStrDepartemt() {
		return strDepartemt;
	}

	public void setStrDepartemt(String strDepartemt) {
		this.strDepartemt = strDepartemt;
	}

	public int getnMajorID() {
		return nMajorID;
	}

	public void setnMajorID(int nMajorID) {
		this.nMajorID = nMajorID;
	}

	public String getStrClass() {
		return strClass;
	}

	public void setStrClass(String strClass) {
		this.strClass = strClass;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}
}
