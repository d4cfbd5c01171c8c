/*
 * Serializable record of one request, holding its ID, the requesting user's ID, nick name, user
 * name, photo and a numeric status, all passed whole through Java serialization.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Request implements Serializable {

	/**
	 * This fixed version ID keeps stored Request objects readable after compatible edits to the
	 * class. Changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 5639008909690086648L;

	private int nRequestID;

	private int nUserID;

	private String strNickName;

	private String strPhoto;

	private int nStatus;

	private String strUserName;
	
	public int getnStatus() {
		return nStatus;
	}

	public void setnStatus(int nStatus) {
		this.nStatus = nStatus;
	}

	public String getStrUserName() {
		return strUserName;
	}

	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public int getnRequestID() {
		return nRequestID;
	}

	public void setnRequestID(int nRequestID) {
		this.nRequestID = nRequestID;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

}
