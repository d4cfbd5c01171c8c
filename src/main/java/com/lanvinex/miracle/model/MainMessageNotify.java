/*
 * Holds a notification entry's ID and name; getStrName returns an empty string instead of null
 * when no name was set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class MainMessageNotify implements Serializable {
	private int nId;
	private String strName;
	public int getnId() {
		return nId;
	}
	public void setnId(int nId) {
		this.nId = nId;
	}
	public String getStrName() {
		return null!=strName?strName:"";
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
}
