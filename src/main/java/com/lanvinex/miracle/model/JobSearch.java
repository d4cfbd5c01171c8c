/*
 * Holds the filter choices for a job search: a type, a trade, an area and a salary band, each
 * stored as an ID with a display name, plus a search ID. All fields are independent, and no
 * accessor validates an ID or links it to its name.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * 类型	type
 * 行业	Trade
 * 地址	Area
 */
public class JobSearch implements Serializable {
	
	/**
	 * Kept fixed so that adding fields leaves search filters serialized earlier still readable.
	 */
	private static final long serialVersionUID = 4906428948021237989L;
	private int nType;
	private int nTradeID;
	private String strTradeName;
	private int nAreaID;
	private String strAreaName;
	private int nSalaryID;
	private String strSalaryName;
	/**
	 * Like the other int IDs, this defaults to 0 until set; no code here reserves a different
	 * value to mean no selection.
	 */
	private int nSearchID;



	public int getnSearchID() {
		return nSearchID;
	}

	public void setnSearchID(int nSearchID) {
		this.nSearchID = nSearchID;
	}

	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
	public int getnTradeID() {
		return nTradeID;
	}
	public void setnTradeID(int nTradeID) {
		this.nTradeID = nTradeID;
	}
	public String getStrTradeName() {
		return strTradeName;
	}
	public void setStrTradeName(String strTradeName) {
		this.strTradeName = strTradeName;
	}
	public int getnAreaID() {
		return nAreaID;
	}
	public void setnAreaID(int nAreaID) {
		this.nAreaID = nAreaID;
	}
	public String getStrAreaName() {
		return strAreaName;
	}
	public void setStrAreaName(String strAreaName) {
		this.strAreaName = strAreaName;
	}
	public int getnSalaryID() {
		return nSalaryID;
	}
	public void setnSalaryID(int nSalaryID) {
		this.nSalaryID = nSalaryID;
	}
	public String getStrSalaryName() {
		return strSalaryName;
	}
	public void setStrSalaryName(String strSalaryName) {
		this.strSalaryName = strSalaryName;
	}
}
