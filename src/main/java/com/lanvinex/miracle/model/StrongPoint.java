/*
 * Serializable wrapper around a single name string, with a fixed serialVersionUID for a stable
 * serialized form.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class StrongPoint implements Serializable {

	private static final long serialVersionUID = 7849561045092131559L;

	private String strName;

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}
}
