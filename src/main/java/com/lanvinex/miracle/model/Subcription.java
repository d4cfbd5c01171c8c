/*
 * Serializable value object for one subscribed news post: its text, author details, like and
 * comment counters, attached images, the users who liked it and its comments. Callers fill it
 * through setters and read it through getters whose names carry type prefixes ("n", "Str", "Arr")
 * that the field names lack, so each accessor pair reads and writes a differently named field. The
 * class holds no logic and checks nothing; each setter stores the value exactly as given.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅的主题
 * 
 */
public class Subcription implements Serializable {

	/**
	 * Changing this number makes Java deserialization reject instances written with the old value,
	 * throwing InvalidClassException.
	 */
	private static final long serialVersionUID = 4343886329607778933L;
	private int newsId;
	private String topic;
	private String content;
	private int userId;
	private int time;
	private String nickName;
	private String userName;
	private String agencyName;
	private int goodCount;
	private int noGoodCount;
	private String photo;
	private int type;
	private int topicId;
	private int operationCount;
	private int userGoodStatus;
	/**
	 * Serializing this object succeeds only if every non-null element in the three lists
	 * (imageList, goodUserList, commentList) is itself Serializable; otherwise writing fails with
	 * NotSerializableException.
	 */
	private List<ImageList> imageList;// 图片集合
	private int schoolTopicCount;// 学校话题数量

	private int newsStatus;
	private String hashKey;
	private int classType;
	private List<User> goodUserList;// 赞的用户列表
	private List<Comment> commentList;// 评论列表
	private int userFollowStatus;// 用户关注/粉丝状态
	private int commentCount;// 评论数
	
	/**
	 * Accessor pair named "nCommentCount" but backed by the commentCount field.
	 */
	public int getnCommentCount() {
		return commentCount;
	}

	public void setnCommentCount(int nCommentCount) {
		this.commentCount = nCommentCount;
	}

	public int getnUserFollowStatus() {
		return userFollowStatus;
	}

	public void setnUserFollowStatus(int nUserFollowStatus) {
		this.userFollowStatus = nUserFollowStatus;
	}

	/**
	 * Accessor pair named "ArrUserGoodList" but backed by goodUserList.
	 */
	public List<User> getArrUserGoodList() {
		return goodUserList;
	}

	/**
	 * The setter keeps the caller's list itself rather than a copy, so later changes to that list
	 * show through the getter, and the getter hands out the same reference.
	 */
	public void setArrUserGoodList(List<User> arrUserGoodList) {
		this.goodUserList = arrUserGoodList;
	}

	public List<Comment> getArrCommentList() {
		return commentList;
	}

	public void setArrCommentList(List<Comment> arrCommentList) {
		this.commentList = arrCommentList;
	}

	/**
	 * Accessor pair named "nClass" but backed by classType.
	 */
	public int getnClass() {
		return classType;
	}

	public void setnClass(int nClass) {
		this.classType = nClass;
	}

	public String getStrHashKey() {
		return hashKey;
	}

	public void setStrHashKey(String strHashKey) {
		this.hashKey = strHashKey;
	}

	public int getnNewsStatus() {
		return newsStatus;
	}

	public void setnNewsStatus(int nNewsStatus) {
		this.newsStatus = nNewsStatus;
	}

	/**
	 * Callers use the name getnSchoolTopidCount for schoolTopicCount, so renaming the field leaves
	 * the accessor names unchanged.
	 */
	public int getnSchoolTopidCount() {
		return schoolTopicCount;
	}

	public void setnSchoolTopidCount(int nSchoolTopidCount) {
		this.schoolTopicCount = nSchoolTopidCount;
	}

	public int getnType() {
		return type;
	}

	public void setnType(int nType) {
		this.type = nType;
	}

	public int getnTopicID() {
		return topicId;
	}

	public void setnTopicID(int nTopicID) {
		this.topicId = nTopicID;
	}

	public int getnOperationCount() {
		return operationCount;
	}

	public void setnOperationCount(int nOperationCount) {
		this.operationCount = nOperationCount;
	}

	public int getnUserGoodStatus() {
		return userGoodStatus;
	}

	public void setnUserGoodStatus(int nUserGoodStatus) {
		this.userGoodStatus = nUserGoodStatus;
	}

	public String getStrPhoto() {
		return photo;
	}

	public void setStrPhoto(String strPhoto) {
		this.photo = strPhoto;
	}

	public int getnNewsID() {
		return newsId;
	}

	public void setnNewsID(int nNewsID) {
		this.newsId = nNewsID;
	}

	public String getStrTopic() {
		return topic;
	}

	public void setStrTopic(String strTopic) {
		this.topic = strTopic;
	}

	public String getStrContent() {
		return content;
	}

	public void setStrContent(String strContent) {
		this.content = strContent;
	}

	public int getnUserID() {
		return userId;
	}

	public void setnUserID(int nUserID) {
		this.userId = nUserID;
	}

	public int getnTime() {
		return time;
	}

	public void setnTime(int nTime) {
		this.time = nTime;
	}

	public String getStrNickName() {
		return nickName;
	}

	public void setStrNickName(String strNickName) {
		this.nickName = strNickName;
	}

	public String getStrUserName() {
		return userName;
	}

	public void setStrUserName(String strUserName) {
		this.userName = strUserName;
	}

	public String getStrAgencyName() {
		return agencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.agencyName = strAgencyName;
	}

	public int getnGoodCount() {
		return goodCount;
	}

	public void setnGoodCount(int nGoodCount) {
		this.goodCount = nGoodCount;
	}

	public int getnNoGoodCount() {
		return noGoodCount;
	}

	public void setnNoGoodCount(int nNoGoodCount) {
		this.noGoodCount = nNoGoodCount;
	}

	public List<ImageList> getImageList() {
		return imageList;
	}

	/**
	 * Stores the list reference as given; a null list is kept as null and returned as null.
	 */
	public void setImageList(List<ImageList> imageList) {
		this.imageList = imageList;
	}

}
