/*
 * Holds one message as a fuller record than Message. It has an ID, title, description, time, an
 * int read flag, a type, text content, a content type with a URL, image content, six typed payload
 * slots and one attached Subscription. It is a plain bean with one getter and one setter per
 * field. None of them derives or validates a value, so which fields are filled depends only on the
 * code that builds the object.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * The class is Serializable without a declared serialVersionUID, so the runtime computes one from
 * the class shape. Any change to the fields breaks reading copies serialized earlier.
 * Serialization also fails if a non-null payload or Subscription is not itself serializable.
 */
public class MessageData implements Serializable {
	private int nMsgID;
	private String strTitle;
	private String strDescription;
	private int nMsgTime;
	private int nIsRead;
	private int nMsgType;
	private String strMsgContent;
	/**
	 * nConType and strConUrl are set separately; nothing here ties whether a URL is present to any
	 * particular type value.
	 */
	private int nConType;
	private String strConUrl;
	
	private String strImgContent;
	
	private MsgSystem msgSysData;
	private MsgGood msgGoodData;
	private MsgPushCard msgPushCardData;
	private MsgVote msgVoteData;
	private MsgComment msgCommentData;
	private MsgOrganizeActivity msgOrgData;

	/**
	 * This field holds a single Subscription rather than a collection, and stays null until set.
	 */
	private Subscription arrMommendInfo;

	public Subscription getArrMommendInfo() {
		return arrMommendInfo;
	}

	public void setArrMommendInfo(Subscription arrMommendInfo) {
		this.arrMommendInfo = arrMommendInfo;
	}

	public int getnMsgID() {
		return nMsgID;
	}
	public void setnMsgID(int nMsgID) {
		this.nMsgID = nMsgID;
	}
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrDescription() {
		return strDescription;
	}
	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}
	public int getnMsgTime() {
		return nMsgTime;
	}
	public void setnMsgTime(int nMsgTime) {
		this.nMsgTime = nMsgTime;
	}
	public int getnIsRead() {
		return nIsRead;
	}
	public void setnIsRead(int nIsRead) {
		this.nIsRead = nIsRead;
	}
	public int getnMsgType() {
		return nMsgType;
	}
	public void setnMsgType(int nMsgType) {
		this.nMsgType = nMsgType;
	}
	public String getStrMsgContent() {
		return strMsgContent;
	}
	public void setStrMsgContent(String strMsgContent) {
		this.strMsgContent = strMsgContent;
	}
	public int getnConType() {
		return nConType;
	}
	public void setnConType(int nConType) {
		this.nConType = nConType;
	}
	public String getStrConUrl() {
		return strConUrl;
	}
	public void setStrConUrl(String strConUrl) {
		this.strConUrl = strConUrl;
	}
	public String getStrImgContent() {
		return strImgContent;
	}
	public void setStrImgContent(String strImgContent) {
		this.strImgContent = strImgContent;
	}
	public MsgComment getMsgCommentData() {
		return msgCommentData;
	}
	public void setMsgCommentData(MsgComment msgCommentData) {
		this.msgCommentData = msgCommentData;
	}
	public MsgSystem getMsgSysData() {
		return msgSysData;
	}
	public void setMsgSysData(MsgSystem msgSysData) {
		this.msgSysData = msgSysData;
	}
	public MsgGood getMsgGoodData() {
		return msgGoodData;
	}
	public void setMsgGoodData(MsgGood msgGoodData) {
		this.msgGoodData = msgGoodData;
	}
	public MsgPushCard getMsgPushCardData() {
		return msgPushCardData;
	}
	public void setMsgPushCardData(MsgPushCard msgPushCardData) {
		this.msgPushCardData = msgPushCardData;
	}
	public MsgVote getMsgVoteData() {
		return msgVoteData;
	}
	public void setMsgVoteData(MsgVote msgVoteData) {
		this.msgVoteData = msgVoteData;
	}
	public MsgOrganizeActivity getMsgOrgData() {
		return msgOrgData;
	}
	public void setMsgOrgData(MsgOrganizeActivity msgOrgData) {
		this.msgOrgData = msgOrgData;
	}
	
	
}
