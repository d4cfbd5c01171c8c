/*
 * Holds one vote option: an ID, a name, a vote count, a vote ratio and a selected flag, with plain
 * accessors.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Vote implements Serializable
{
	private static final long serialVersionUID = 7610895145438217276L;

	private int nOptionID;

	private String strOptionName;

	private int nVoteCount;

	private float fVoteRatio;
	//证明是否已投票
	private boolean selected = false;

	
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setnVoteCount(int nVoteCount) {
		this.nVoteCount = nVoteCount;
	}

	public int getnOptionID() {
		return nOptionID;
	}

	public void setnOptionID(int nOptionID) {
		this.nOptionID = nOptionID;
	}

	public String getStrOptionName() {
		return strOptionName;
	}

	public void setStrOptionName(String strOptionName) {
		this.strOptionName = strOptionName;
	}

	public int getnVoteCount() {
		return nVoteCount;
	}

	public float getfVoteRatio() {
		return fVoteRatio;
	}

	public void setfVoteRatio(float fVoteRatio) {
		this.fVoteRatio = fVoteRatio;
	}

	/**
	 * This overload takes an int and widens it to float, so 45 is stored as 45.0f. A call with an
	 * int argument picks this version over the float one.
	 */
	public void setfVoteRatio(int fVoteRatio) {
		this.fVoteRatio = fVoteRatio;
	}
	
	

	
}
