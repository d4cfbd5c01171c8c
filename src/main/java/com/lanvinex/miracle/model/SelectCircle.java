/*
 * Serializable holder for a single circle ID, with a fixed serialVersionUID so saved instances
 * stay readable.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class SelectCircle implements Serializable {

	private static final long serialVersionUID = -2991248399253768342L;
	private int nCirclesID;

	public int getnCirclesID() {
		return nCirclesID;
	}

	public void setnCirclesID(int nCirclesID) {
		this.nCirclesID = nCirclesID;
	}
	
}
