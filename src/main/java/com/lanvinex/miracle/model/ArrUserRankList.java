/*
 * Serializable row for a user ranking list, holding the user ID, nickname, real name, gender code,
 * rank, agency name, score, fan count and photo path. All accessors pass values through unchanged,
 * including null.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class ArrUserRankList implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int nUserID;	//用户ID
	private String strNickName;	//昵称
	private String strRealName;	//真实姓名
	private int nGender;	//用户性别 0：未设置 1：男 2：女
	private int nRank; 	//用户等级
	private String strAgencyName;	//机构名称
	/**
	 * nScore and nFan are typed String, so callers must parse them before comparing them as
	 * numbers. Compared as text, "10" sorts before "9".
	 */
	private String nScore;	//成长
	private String nFan;	//粉丝数量
	
	private String strPhoto;	//头像地址

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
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

	public String getStrRealName() {
		return strRealName;
	}

	public void setStrRealName(String strRealName) {
		this.strRealName = strRealName;
	}

	public int getnGender() {
		return nGender;
	}

	public void setnGender(int nGender) {
		this.nGender = nGender;
	}

	public int getnRank() {
		return nRank;
	}

	public void setnRank(int nRank) {
		this.nRank = nRank;
	}

	public String getStrAgencyName() {
		return strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public String getnScore() {
		return nScore;
	}

	/**
	 * The parameter is a String to match the field's type.
	 */
	public void setnScore(String string) {
		this.nScore = string;
	}

	public String getnFan() {
		return nFan;
	}

	public void setnFan(String nFan) {
		this.nFan = nFan;
	}
	
	
}
