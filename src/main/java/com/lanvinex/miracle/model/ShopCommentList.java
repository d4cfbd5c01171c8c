/*
 * Serializable page of shop comments. It holds the response's flag, pass flag and error text, the
 * current and maximum page numbers, a total, and the ShopComment entries for this page. The list
 * is serialized along with the page, so each ShopComment must stay Serializable.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class ShopCommentList implements Serializable {

	private static final long serialVersionUID = -1321340446975748890L;

	private int nFlag;

	private int nIsPass;

	private String strError;

	private int nMaxPage;

	private int nCurPage;

	private int nTotal;

	public int getnFlag() {
		return nFlag;
	}

	public void setnFlag(int nFlag) {
		this.nFlag = nFlag;
	}

	public int getnIsPass() {
		return nIsPass;
	}

	public void setnIsPass(int nIsPass) {
		this.nIsPass = nIsPass;
	}

	public String getStrError() {
		return strError;
	}

	public void setStrError(String strError) {
		this.strError = strError;
	}

	public int getnMaxPage() {
		return nMaxPage;
	}

	public void setnMaxPage(int nMaxPage) {
		this.nMaxPage = nMaxPage;
	}

	public int getnCurPage() {
		return nCurPage;
	}

	public void setnCurPage(int nCurPage) {
		this.nCurPage = nCurPage;
	}

	public int getnTotal() {
		return nTotal;
	}

	public void setnTotal(int nTotal) {
		this.nTotal = nTotal;
	}

	public List<ShopComment> getArrCommentList() {
		return arrCommentList;
	}

	public void setArrCommentList(List<ShopComment> arrCommentList) {
		this.arrCommentList = arrCommentList;
	}

	/**
	 * Null until it is set. The getter hands back this same list object, so changes made through
	 * it show up here.
	 */
	private List<ShopComment> arrCommentList;

}
