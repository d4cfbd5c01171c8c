/*
 * Serializable pair of a classify ID and a classify name with plain getters and setters. The name
 * field is declared after its accessors but behaves like any other field.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * 功能：分类
 */

@SuppressWarnings("serial")
public class ActivitySource implements Serializable {
	private int nClassifyID;
	
	public int getnClassifyID() {
		return nClassifyID;
	}
	public void setnClassifyID(int nClassifyID) {
		this.nClassifyID = nClassifyID;
	}
	public String getStrClassifyName() {
		return strClassifyName;
	}
	public void setStrClassifyName(String strClassifyName) {
		this.strClassifyName = strClassifyName;
	}
	private String strClassifyName;
}
