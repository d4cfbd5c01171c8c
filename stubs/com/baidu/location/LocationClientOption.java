/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: the
 * options of a LocationClient. The stand-in has no GPS and one coordinate system (bd09ll), so it
 * only keeps them.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType = "bd09ll";

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
