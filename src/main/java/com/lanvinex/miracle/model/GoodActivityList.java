/*
 * Serializable holder for two page numbers and one list of ClubActivity objects; nothing here
 * keeps nCurPage within nMaxPage or relates either number to the list's size.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class GoodActivityList implements Serializable {

	private int nCurPage;
	
	private int nMaxPage;
	
	/**
	 * The setter stores the given list reference as is, so this can be null.
	 */
	private List<ClubActivity> arrGoodActList;

	public int getnCurPage() {
		return nCurPage;
	}

	public void setnCurPage(int nCurPage) {
		this.nCurPage = nCurPage;
	}

	public int getnMaxPage() {
		return nMaxPage;
	}

	public void setnMaxPage(int nMaxPage) {
		this.nMaxPage = nMaxPage;
	}

	public List<ClubActivity> getArrGoodActList() {
		return arrGoodActList;
	}

	public void setArrGoodActList(List<ClubActivity> arrGoodActList) {
		this.arrGoodActList = arrGoodActList;
	}
}
