/*
 * Holds one comment together with the commenting user's display data and the user it replies to,
 * and travels through Java serialization rather than Parcel. State is set through the ten-argument
 * constructor or the setters and read back unchanged; here the String getters return null for
 * anything never set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * 评论列表
 * 
 * */
public class Comment implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized comments still deserialize after compatible class
	 * changes; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 4464754824817894416L;
	private String commentImageUrl;// 评论的图片
	private int commentId;// 评论id
	private String content;// 评论内容
	private int commentTime;// 评论时间
	private int isReply;// 是否回复楼主
	private int userId;// 评论用户id
	private String nickName;// 评论用户昵称
	private String userPhoto;// 评论用户图像
	private String agencyName;// 评论用户所属单位
	private int replyUserId;// 对某个用户的评论，匿名，大于0，不匿名 必须
	private String replyNickName;// 回复用户名称
	/**
	 * Starts false for every new instance, whichever constructor is used; only setDelete changes
	 * it.
	 */
	private boolean deleted = false;// 是否被删除
	private int commentType;//评论类型 
	private int commentMoney;//评价成绩
	


	public Comment() {
	}

	/**
	 * Fills the identity, user, reply and time fields in one call. commentImageUrl, commentType
	 * and commentMoney are not parameters, so they stay null, 0 and 0 until their setters run.
	 */
	public Comment(int nCommentID, int nUserID, String strNickName,
			String strUserPhoto, String strContent, int nIsReply,
			int nReplyUserID, String strReplyNickName, int nCommentTime,
			String strAgencyName) {
		this.commentId = nCommentID;
		this.userId = nUserID;
		this.nickName = strNickName;
		this.userPhoto = strUserPhoto;
		this.content = strContent;
		this.isReply = nIsReply;
		this.replyUserId = nReplyUserID;
		this.replyNickName = strReplyNickName;
		this.commentTime = nCommentTime;
		this.agencyName = strAgencyName;

	}

	public boolean isDelete() {
		return deleted;
	}

	public void setDelete(boolean delete) {
		this.deleted = delete;
	}

	public String getStrAgencyName() {
		return agencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.agencyName = strAgencyName;
	}

	public String getStrCommentImageUrl() {
		return commentImageUrl;
	}

	public String getStrNickName() {
		return nickName;
	}

	public void setStrNickName(String strNickName) {
		this.nickName = strNickName;
	}

	public String getStrReplyNickName() {
		return replyNickName;
	}

	public void setStrReplyNickName(String strReplyNickName) {
		this.replyNickName = strReplyNickName;
	}

	public void setStrCommentImageUrl(String strCommentImageUrl) {
		this.commentImageUrl = strCommentImageUrl;
	}

	public int getnCommentTime() {
		return commentTime;
	}

	public void setnCommentTime(int nCommentTime) {
		this.commentTime = nCommentTime;
	}

	public int getnUserID() {
		return userId;
	}

	public void setnUserID(int nUserID) {
		this.userId = nUserID;
	}

	public String getStrUserPhoto() {
		return userPhoto;
	}

	public void setStrUserPhoto(String strUserPhoto) {
		this.userPhoto = strUserPhoto;
	}

	public String getStrContent() {
		return content;
	}

	public void setStrContent(String strContent) {
		this.content = strContent;
	}

	public int getnIsReply() {
		return isReply;
	}

	public void setnIsReply(int nIsReply) {
		this.isReply = nIsReply;
	}

	public int getnCommentID() {
		return commentId;
	}

	public void setnCommentID(int nCommentID) {
		this.commentId = nCommentID;
	}

	public int getnReplyUserID() {
		return replyUserId;
	}

	public void setnReplyUserID(int nReplyUserID) {
		this.replyUserId = nReplyUserID;
	}

	public int getnType() {
		return commentType;
	}
	
	public void setnType(int nType) {
		this.commentType = nType;
	}

	/**
	 * commentMoney is an int exposed as nMoney, so only whole values can be held or returned.
	 */
	public int getnMoney() {
		return commentMoney;
	}

	public void setnMoney(int nMoney) {
		this.commentMoney = nMoney;
	}

}
