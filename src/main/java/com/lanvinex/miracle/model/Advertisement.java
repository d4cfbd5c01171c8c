/*
 * Serializable, cloneable holder for two lists, Discovery share items and Entrance items, plus a
 * position index that stays -1 until it is set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

/**
 * 广告对象类
 * 功能：广告列表用于首页
 */
public class Advertisement implements Serializable, Cloneable {

	private static final long serialVersionUID = 3430951008734989608L;

	private List<Discovery> arrShareList;
	
	public List<Entrance> getArrEntrance() {
		return arrEntrance;
	}

	public void setArrEntrance(List<Entrance> arrEntrance) {
		this.arrEntrance = arrEntrance;
	}
	private List<Entrance> arrEntrance;

	private int nPosition = -1;

	/**
	 * super.clone makes a shallow copy, so the clone shares the same list objects, and a change to
	 * a list through one instance is seen through the other. The class implements Cloneable, so
	 * the catch does not run; if it did, null would be returned.
	 */
	@Override
	protected Object clone() {
		Advertisement advertisement = null;
		try {
			advertisement = (Advertisement) super.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return advertisement;
	}

	public List<Discovery> getArrShareList() {
		return arrShareList;
	}

	public void setArrShareList(List<Discovery> arrShareList) {
		this.arrShareList = arrShareList;
	}

	public int getnPosition() {
		return nPosition;
	}

	public void setnPosition(int nPosition) {
		this.nPosition = nPosition;
	}

}
