/*
 * Holds the details of a comment message. These are the comment text and photo, a reply flag, a
 * time, comment and reply-comment IDs, a news ID and news type, a user ID, user name, nickname and
 * photo, a topic with its ID, and an agency name. The class extends MsgModel and adds only plain
 * accessors; no method derives or checks a value.
 */
package com.lanvinex.miracle.model;

/**
 * MsgComment declares no Serializable of its own, so it can be serialized as a payload inside
 * Message or MessageData only if MsgModel is serializable.
 */
public class MsgComment  extends MsgModel{
	private int nMsgID;
	private String strComment;
	private String strCommentPhoto;
	private int nIsReply;
	private int nTime;
	/**
	 * commentID lacks the n prefix its sibling fields use, so its accessors are getCommentID and
	 * setCommentID. nReplyCommentID is a separate field, and no code here ties nIsReply to it.
	 */
	private int commentID;
	private int nNewsID;
	private int nUserID;
	private String strUserName;
	private String strNickName;
	private String strTopic;
	private int nTopicID;
	private String strPhoto;
	private int nReplyCommentID;
	private int nNewsType;
	private String strAgencyName;
	


	public String getStrAgencyName() {
		return strAgencyName;
	}
	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}
	public int getnNewsType() {
		return nNewsType;
	}
	public void setnNewsType(int nNewsType) {
		this.nNewsType = nNewsType;
	}
	public int getnMsgID() {
		return nMsgID;
	}
	public void setnMsgID(int nMsgID) {
		this.nMsgID = nMsgID;
	}
	public String getStrComment() {
		return strComment;
	}
	public void setStrComment(String strComment) {
		this.strComment = strComment;
	}
	public String getStrCommentPhoto() {
		return strCommentPhoto;
	}
	public void setStrCommentPhoto(String strCommentPhoto) {
		this.strCommentPhoto = strCommentPhoto;
	}
	public int getnIsReply() {
		return nIsReply;
	}
	public void setnIsReply(int nIsReply) {
		this.nIsReply = nIsReply;
	}
	public int getnTime() {
		return nTime;
	}
	public void setnTime(int nTime) {
		this.nTime = nTime;
	}
	public int getCommentID() {
		return commentID;
	}
	public void setCommentID(int commentID) {
		this.commentID = commentID;
	}
	public int getnNewsID() {
		return nNewsID;
	}
	public void setnNewsID(int nNewsID) {
		this.nNewsID = nNewsID;
	}
	public int getnUserID() {
		return nUserID;
	}
	public void setnUserID(int nUserID) {
		this.nUserID = nUserID;
	}
	public String getStrUserName() {
		return strUserName;
	}
	public void setStrUserName(String strUserName) {
		this.strUserName = strUserName;
	}
	public String getStrNickName() {
		return strNickName;
	}
	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}
	public String getStrTopic() {
		return strTopic;
	}
	public void setStrTopic(String strTopic) {
		this.strTopic = strTopic;
	}
	public int getnTopicID() {
		return nTopicID;
	}
	public void setnTopicID(int nTopicID) {
		this.nTopicID = nTopicID;
	}
	public String getStrPhoto() {
		return strPhoto;
	}
	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}
	public int getnReplyCommentID() {
		return nReplyCommentID;
	}
	public void setnReplyCommentID(int nReplyCommentID) {
		this.nReplyCommentID = nReplyCommentID;
	}
	
	
}
