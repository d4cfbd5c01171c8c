/*
 * Serializable record that pairs a user (ID, nickname, agency name and photo) with one goods
 * item's name and URL. It has no logic, and the getters return fields as stored, including null.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class ActivityGoods implements Serializable{
	/**
	 * A fixed serialVersionUID of 1 keeps serialized instances readable after compatible field
	 * changes, because Java then does not compute a version from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private int nUserID;			//用户id
	private String strNickName;		//昵称
	private String strAgencyName;	//机构名称
	private String strPhoto;		//头像   	
	private String strGoodsName;	//商品名称
	private String strGoodsUrl;		//商品url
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
	public String getStrAgencyName() {
		return strAgencyName;
	}
	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}
	public String getStrPhoto() {
		return strPhoto;
	}
	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}
	public String getStrGoodsName() {
		return strGoodsName;
	}
	public void setStrGoodsName(String strGoodsName) {
		this.strGoodsName = strGoodsName;
	}
	public String getStrGoodsUrl() {
		return strGoodsUrl;
	}
	public void setStrGoodsUrl(String strGoodsUrl) {
		this.strGoodsUrl = strGoodsUrl;
	}
	/**
	 * Static accessor that only exposes the constant above.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
