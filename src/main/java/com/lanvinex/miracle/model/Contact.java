/*
 * Holds a contact's name and mobile number as plain Strings that can be written through Java
 * serialization, with no null handling or validation.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long serialVersionUID = 6655039470060377683L;

	
	private String contactName;
	private String mobile;
	
	
	public String getStrContactName() {
		return contactName;
	}
	public void setStrContactName(String strContactName) {
		this.contactName = strContactName;
	}
	public String getStrMobile() {
		return mobile;
	}
	public void setStrMobile(String strMobile) {
		this.mobile = strMobile;
	}
	
	

}
