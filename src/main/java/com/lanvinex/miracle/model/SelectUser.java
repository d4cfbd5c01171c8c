/*
 * Serializable holder for a single user ID, with a fixed serialVersionUID that keeps its
 * serialized form stable.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class SelectUser implements Serializable {

	private static final long serialVersionUID = -4796772930763535063L;
	private int nUserID;

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

}
