/*
 * Serializable holder for a single group ID, with a fixed serialVersionUID for a stable serialized
 * form.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class SelectGroup implements Serializable {

	private static final long serialVersionUID = 5275182112699211714L;

	private int nGroupID;

	public int getnGroupID() {
		return nGroupID;
	}

	public void setnGroupID(int nGroupID) {
		this.nGroupID = nGroupID;
	}

}
