/*
 * Serializable record of one shop comment: its author, text, image, time and parent comment ID,
 * and for replies the replied-to user. A deleted flag starts false and is changed through
 * setDelete. The ten-argument constructor fills only the fields it names. It leaves nSecID,
 * strCommentImageUrl, nAgencyID and nGender at their defaults.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class ShopComment implements Serializable {

	private static final long serialVersionUID = -2251856785989957570L;

	private int nCommentID;

	private int nSecID;

	private int nUserID;

	private String strContent;

	private int nTime;

	private int nParentid;

	private String strCommentImageUrl;

	private String strNickName;

	private String strPhoto;

	private int nAgencyID;

	private String strAgencyName;

	private int nGender;

	private int nReplyUserID;

	private String strReplyNickName;

	/**
	 * Not transient, so the flag is serialized with the rest and a deserialized comment keeps its
	 * deleted state.
	 */
	private boolean deleted = false;

	public ShopComment() {

	}

	/**
	 * Argument order differs from field order: nTime comes ninth and strAgencyName tenth.
	 * Positional callers must follow this parameter list, not the field layout.
	 */
	public ShopComment(int nCommentID, int nUserID, String strNickName,
			String strPhoto, String strContent, int nParentid,
			int nReplyUserID, String strReplyNickName, int nTime,
			String strAgencyName) {
		super();
		this.nCommentID = nCommentID;
		this.nUserID = nUserID;
		this.strNickName = strNickName;
		this.strPhoto = strPhoto;
		this.strContent = strContent;
		this.nParentid = nParentid;
		this.nReplyUserID = nReplyUserID;
		this.strReplyNickName = strReplyNickName;
		this.nTime = nTime;
		this.strAgencyName = strAgencyName;
	}

	/**
	 * This accessor pair is named isDelete and setDelete, so it exposes the deleted field under
	 * the bean property name delete.
	 */
	public boolean isDelete() {
		return deleted;
	}

	public void setDelete(boolean deleted) {
		this.deleted = deleted;
	}

	public int getnCommentID() {
		return nCommentID;
	}

	public void setnCommentID(int nCommentID) {
		this.nCommentID = nCommentID;
	}

	public int getnSecID() {
		return nSecID;
	}

	public void setnSecID(int nSecID) {
		this.nSecID = nSecID;
	}

	public int getnUserID() {
		return nUserID;
	}

	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrContent() {
		return strContent;
	}

	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public int getnTime() {
		return nTime;
	}

	public void setnTime(int nTime) {
		this.nTime = nTime;
	}

	public int getnParentid() {
		return nParentid;
	}

	public void setnParentid(int nParentid) {
		this.nParentid = nParentid;
	}

	public String getStrCommentImageUrl() {
		return strCommentImageUrl;
	}

	public void setStrCommentImageUrl(String strCommentImageUrl) {
		this.strCommentImageUrl = strCommentImageUrl;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public int getnAgencyID() {
		return nAgencyID;
	}

	public void setnAgencyID(int nAgencyID) {
		this.nAgencyID = nAgencyID;
	}

	public String getStrAgencyName() {
		return strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public int getnGender() {
		return nGender;
	}

	public void setnGender(int nGender) {
		this.nGender = nGender;
	}

	public int getnReplyUserID() {
		return nReplyUserID;
	}

	public void setnReplyUserID(int nReplyUserID) {
		this.nReplyUserID = nReplyUserID;
	}

	public String getStrReplyNickName() {
		return strReplyNickName;
	}

	public void setStrReplyNickName(String strReplyNickName) {
		this.strReplyNickName = strReplyNickName;
	}

}
