/*
 * Serializable record of a group's ID, name, user count and type, plus a select flag; every value
 * is stored exactly as given through the setters.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Group  implements Serializable{

	private static final long serialVersionUID = 7014882767754140151L;
	
	private int nGroupID;
	
	private String strGroupName;
	
	private int nGroupUserCount;
	
	private int nType;
	
	/**
	 * Starts false for each new Group; because it is not transient, it is serialized along with
	 * the other fields and comes back with its last value.
	 */
	private boolean select = false;

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getnGroupID() {
		return nGroupID;
	}

	public void setnGroupID(int nGroupID) {
		this.nGroupID = nGroupID;
	}

	public String getStrGroupName() {
		return strGroupName;
	}

	public void setStrGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}

	public int getnGroupUserCount() {
		return nGroupUserCount;
	}

	public void setnGroupUserCount(int nGroupUserCount) {
		this.nGroupUserCount = nGroupUserCount;
	}

	public int getnType() {
		return nType;
	}

	public void setnType(int nType) {
		this.nType = nType;
	}
}
