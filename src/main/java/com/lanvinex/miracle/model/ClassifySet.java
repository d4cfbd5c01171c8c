/*
 * Serializable, cloneable holder for a list of Classify entries and a position index that starts
 * at -1.
 */
package com.lanvinex.miracle.model;

import com.lanvinex.miracle.sql.model.Classify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 运营推荐bean
 * 
 */
public class ClassifySet implements Serializable, Cloneable {

	private static final long serialVersionUID = 3430951008734989608L;

	private List<Classify> goodClassifyListd;

	private int nPosition = -1;

	/**
	 * This is a shallow copy: the clone shares the same list object, not a copy of it.
	 */
	@Override
	protected Object clone() {
		ClassifySet advertisement = null;
		try {
			advertisement = (ClassifySet) super.clone();
		} catch (CloneNotSupportedException e) {

			e.printStackTrace();
		}
		return advertisement;
	}

	/**
	 * When no list is set, this returns a new empty ArrayList, so callers can iterate without a
	 * null check. Adding to that returned list does not store it, because the field stays null.
	 */
	public List<Classify> getGoodClassifyListd() {
		return goodClassifyListd == null ? new ArrayList<Classify>()
				: goodClassifyListd;
	}

	public void setGoodClassifyListd(List<Classify> goodClassifyListd) {
		this.goodClassifyListd = goodClassifyListd;
	}


	public int getnPosition() {
		return nPosition;
	}

	public void setnPosition(int nPosition) {
		this.nPosition = nPosition;
	}

}
