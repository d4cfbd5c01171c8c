/*
 * Holds one message: its title, description, read flag, ID, time and type, plus six payload slots
 * typed MsgSystem, MsgGood, MsgPushCard, MsgVote, MsgComment and MsgOrganizeActivity. Each slot
 * has its own getter and setter. Nothing in this class sets or checks which slot matches nMsgType,
 * so callers must read the slot they expect and handle null.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, the runtime derives one from the class shape. Writing a
 * Message fails with NotSerializableException if any non-null payload is of a type that is not
 * serializable.
 */
public class Message implements Serializable{
	
	private String strTitle;
	private String strDescription;
	/**
	 * The read flag is kept as a String here, unlike the int nIsRead used by MessageData.
	 */
	private String isRead;
	private int nMsgID;
	private int nMsgTime;
	private int nMsgType;
	
	private MsgSystem msgSysData;
	private MsgGood msgGoodData;
	private MsgPushCard msgPushCardData;
	private MsgVote msgVoteData;
	private MsgComment msgCommentData;
	private MsgOrganizeActivity msgOrgData;
	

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
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	
	public int getnMsgID() {
		return nMsgID;
	}
	public void setnMsgID(int nMsgID) {
		this.nMsgID = nMsgID;
	}
	public int getnMsgTime() {
		return nMsgTime;
	}
	public void setnMsgTime(int nMsgTime) {
		this.nMsgTime = nMsgTime;
	}
	public int getnMsgType() {
		return nMsgType;
	}
	public void setnMsgType(int nMsgType) {
		this.nMsgType = nMsgType;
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
	public MsgComment getMsgCommentData() {
		return msgCommentData;
	}
	public void setMsgCommentData(MsgComment msgCommentData) {
		this.msgCommentData = msgCommentData;
	}
	public MsgOrganizeActivity getMsgOrgData() {
		return msgOrgData;
	}
	public void setMsgOrgData(MsgOrganizeActivity msgOrgData) {
		this.msgOrgData = msgOrgData;
	}
}
