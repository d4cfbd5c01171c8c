/*
 * Holds one reward posting as a serializable value: the reward id, the posting user's id, nickname
 * and photo, the text content, a creation time and an agency name. Each field is read and written
 * through a plain getter and setter with no checks.
 */
package com.lanvinex.miracle.mode;

import java.io.Serializable;

/**
 * 悬赏实体类
 *
 */
public class Reward implements Serializable{

	private int id;//悬赏id
	private int nUserID;
	private String strNickName;
	private String strUserPhoto;
	private String strContent;
	/**
	 * Kept as a plain int; the getter and setter pass it through without any unit conversion.
	 */
	private int createTime;
	private String strAgencyName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getnUserID() {
		return nUserID;
	}
	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}
	public String getStrNickName() {
		return strNickName;
	}
	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}
	public String getStrUserPhoto() {
		return strUserPhoto;
	}
	public void setStrUserPhoto(String strUserPhoto) {
		this.strUserPhoto = strUserPhoto;
	}
	public String getStrContent() {
		return strContent;
	}
	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}
	public int getCreateTime() {
		return createTime;
	}
	public void setCreateTime(int createTime) {
		this.createTime = createTime;
	}
	public String getStrAgencyName() {
		return strAgencyName;
	}
	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	
}
