/*
 * Serializable holder for an image string and two ints, nOrder and nCode; nothing here sorts by
 * nOrder or checks either value.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class GuideImage implements Serializable {

	private String strImage;
	
	private int nOrder;
	
	private int nCode;

	public String getStrImage() {
		return strImage;
	}

	public void setStrImage(String strImage) {
		this.strImage = strImage;
	}

	public int getnOrder() {
		return nOrder;
	}

	public void setnOrder(int nOrder) {
		this.nOrder = nOrder;
	}

	public int getnCode() {
		return nCode;
	}

	public void setnCode(int nCode) {
		this.nCode = nCode;
	}
}
