/*
 * Wraps a user ID so it can be serialized and compared. equals and hashCode both use nUserID only,
 * so two UserID objects with the same number are the same key in sets and maps.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class UserID implements Serializable {
	private static final long serialVersionUID = 8012293606438926668L;

	private int nUserID;

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}
	
	
	@Override
	public boolean equals(Object obj) {
		return obj instanceof UserID && this.getnUserID() == ((UserID)obj).getnUserID();
	}

	@Override
	public int hashCode() {
		return nUserID;
	}

	
}
