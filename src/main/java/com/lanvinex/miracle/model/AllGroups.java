/*
 * Serializable page of group results: a list of Classify entries, a total group count, and the
 * current and maximum page numbers. Nothing in the class ties nCurPage to nMaxPage, or nGroupCount
 * to the list's size; each value is whatever the setters were given.
 */
package com.lanvinex.miracle.model;

import com.lanvinex.miracle.sql.model.Classify;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：已加入、未加入的小组列表实体类
 */

public class AllGroups implements Serializable{

	private List<Classify> arrGroups;
	private int nGroupCount;
	private int nCurPage;
	private int nMaxPage;
	public List<Classify> getArrGroups() {
		return arrGroups;
	}
	public void setArrGroups(List<Classify> arrGroups) {
		this.arrGroups = arrGroups;
	}
	public int getnGroupCount() {
		return nGroupCount;
	}
	public void setnGroupCount(int nGroupCount) {
		this.nGroupCount = nGroupCount;
	}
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
	
}
