/*
 * Holds one entry made of an nCategory value, three payload slots for a Job, a Subscription and a
 * UnionActivity, and a news status. Nothing here sets or checks which slot matches the category.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Moments  implements Serializable{

	/**
	 * Kept fixed so that field changes do not by themselves invalidate entries serialized earlier.
	 * Serializing also needs every non-null payload to be serializable.
	 */
	private static final long serialVersionUID = -3398779358471109077L;
	private int nCategory;//类型
	private Job arrPositionData;
	private Subscription arrNewData;
	private UnionActivity arrActivityData;
	private int nNewsStatus;
	public int getnCategory() {
		return nCategory;
	}
	public void setnCategory(int nCategory) {
		this.nCategory = nCategory;
	}
	public Job getArrPositionData() {
		return arrPositionData;
	}
	public void setArrPositionData(Job arrPositionData) {
		this.arrPositionData = arrPositionData;
	}
	public Subscription getArrNewData() {
		return arrNewData;
	}
	public void setArrNewData(Subscription arrNewData) {
		this.arrNewData = arrNewData;
	}
	public UnionActivity getArrActivityData() {
		return arrActivityData;
	}
	public void setArrActivityData(UnionActivity arrActivityData) {
		this.arrActivityData = arrActivityData;
	}
	public int getnNewsStatus() {
		return nNewsStatus;
	}
	public void setnNewsStatus(int nNewsStatus) {
		this.nNewsStatus = nNewsStatus;
	}
	
}
