/*
 * Serializable container for one group's text and numeric attributes plus a list of User members,
 * filled and read only through getters and setters. Times are kept as strings, and flags and
 * levels as ints, with no parsing, range checks or links between fields; for example, nMemberCount
 * is not derived from arrGroupMemberList. No serialVersionUID is declared, so Java computes one
 * from the class's members, and changing the fields changes it.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class GroupInfo implements Serializable {

	private int nId;

	private String strClassifyName;

	private String strClassifyDescription;

	private String strPhoto;
	
	private String strAgencyName;
	
	private String strUrl;

	/**
	 * Raw int as received; nothing in this class limits it to particular values, and it is 0 when
	 * unset.
	 */
	private int nIsMember;

	/**
	 * Holds the exact list the setter receives, so it is null until set and reflects any later
	 * changes the caller makes to that list.
	 */
	private List<User> arrGroupMemberList;

	private int nIsOfficial;
	
	private int nClassifyID;
	
	private int nActivityID;
	
	private int nMemberCount;

	private String strAddress;

	/**
	 * Kept as text, together with strEndtime; no format is enforced and nothing compares the two.
	 */
	private String strStarttime;

	private String strEndtime;
	
	private String strOrganiserName;
	
	private int nApplyActLevel;
	
	/**
	 * The getter and setter are named after this field as it stands, nAattentionActLevel, so
	 * renaming it means updating every caller.
	 */
	private int nAattentionActLevel;
	
	/**
	 * Plain int that defaults to 0; its accessors are getnRstatu and setnRstatu.
	 */
	private int nRstatu;
	
	private String strActPhoto;

	public int getnId() {
		return nId;
	}

	public void setnId(int nId) {
		this.nId = nId;
	}

	public String getStrUrl() {
		return strUrl;
	}

	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public String getStrAgencyName() {
		return strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public String getStrClassifyName() {
		return strClassifyName;
	}

	public void setStrClassifyName(String strClassifyName) {
		this.strClassifyName = strClassifyName;
	}

	public String getStrClassifyDescription() {
		return strClassifyDescription;
	}

	public void setStrClassifyDescription(String strClassifyDescription) {
		this.strClassifyDescription = strClassifyDescription;
	}

	public int getnIsMember() {
		return nIsMember;
	}

	public void setnIsMember(int nIsMember) {
		this.nIsMember = nIsMember;
	}

	public List<User> getArrGroupMemberList() {
		return arrGroupMemberList;
	}

	public void setArrGroupMemberList(List<User> arrGroupMemberList) {
		this.arrGroupMemberList = arrGroupMemberList;
	}

	public int getnIsOfficial() {
		return nIsOfficial;
	}

	public void setnIsOfficial(int nIsOfficial) {
		this.nIsOfficial = nIsOfficial;
	}

	public int getnClassifyID() {
		return nClassifyID;
	}

	public void setnClassifyID(int nClassifyID) {
		this.nClassifyID = nClassifyID;
	}

	public int getnActivityID() {
		return nActivityID;
	}

	public void setnActivityID(int nActivityID) {
		this.nActivityID = nActivityID;
	}

	public int getnMemberCount() {
		return nMemberCount;
	}

	public void setnMemberCount(int nMemberCount) {
		this.nMemberCount = nMemberCount;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public void setStrAddress(String strAddress) {
		this.strAddress = strAddress;
	}

	public String getStrStarttime() {
		return strStarttime;
	}

	public void setStrStarttime(String strStarttime) {
		this.strStarttime = strStarttime;
	}

	public String getStrEndtime() {
		return strEndtime;
	}

	public void setStrEndtime(String strEndtime) {
		this.strEndtime = strEndtime;
	}

	public String getStrOrganiserName() {
		return strOrganiserName;
	}

	public void setStrOrganiserName(String strOrganiserName) {
		this.strOrganiserName = strOrganiserName;
	}

	public int getnApplyActLevel() {
		return nApplyActLevel;
	}

	public void setnApplyActLevel(int nApplyActLevel) {
		this.nApplyActLevel = nApplyActLevel;
	}

	public int getnRstatu() {
		return nRstatu;
	}

	public void setnRstatu(int nRstatu) {
		this.nRstatu = nRstatu;
	}

	public int getnAattentionActLevel() {
		return nAattentionActLevel;
	}

	public void setnAattentionActLevel(int nAattentionActLevel) {
		this.nAattentionActLevel = nAattentionActLevel;
	}

	public String getStrActPhoto() {
		return strActPhoto;
	}

	public void setStrActPhoto(String strActPhoto) {
		this.strActPhoto = strActPhoto;
	}
}
