/*
 * Serializable record of a shake goods item, accessed through getters and setters. It holds the
 * item's ID, name, image address, link and detail text.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, the ID is computed from the class shape. Any change to the
 * members breaks reading of copies serialized earlier.
 */
public class ShakeGoodsInfo implements Serializable {

	public String getStrDetail() {
		return strDetail;
	}

	public void setStrDetail(String strDetail) {
		this.strDetail = strDetail;
	}

	private int nGoodsID;

	private String strGoodsName;

	private String strGoodsImageUrl;

	private String strGoodsURL;

	private String strDetail;

	public int getnGoodsID() {
		return nGoodsID;
	}

	public void setnGoodsID(int nGoodsID) {
		this.nGoodsID = nGoodsID;
	}

	public String getStrGoodsName() {
		return strGoodsName;
	}

	public void setStrGoodsName(String strGoodsName) {
		this.strGoodsName = strGoodsName;
	}

	public String getStrGoodsImageUrl() {
		return strGoodsImageUrl;
	}

	public void setStrGoodsImageUrl(String strGoodsImageUrl) {
		this.strGoodsImageUrl = strGoodsImageUrl;
	}

	public String getStrGoodsURL() {
		return strGoodsURL;
	}

	public void setStrGoodsURL(String strGoodsURL) {
		this.strGoodsURL = strGoodsURL;
	}

}
