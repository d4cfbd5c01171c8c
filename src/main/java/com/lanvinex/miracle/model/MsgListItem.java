/*
 * A plain mutable bean with one private field per value, each with a getter and setter. The row's
 * fields are filled one by one when it is built, and read back by the list. Because no field is
 * transient, Java serialization writes every value.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * One row of the like/qx message list, built from a Message: who, when, and the moment, topic,
 * organization, activity or web page the row opens. getSubscriptionId is the news id and
 * getSubscriptionType the topic name.
 */
public class MsgListItem implements Serializable {

	/**
	 * Unset int fields stay 0, so for these codes and the ids below, 0 also means no value. A row
	 * cannot tell an absent id from id 0.
	 */
	private int msgType;
	private int sysMsgType;
	private int orgMsgType;
	private int userId;
	private int msgTime;
	/**
	 * The String fields stay null until set, so readers must handle null for any part the source
	 * message lacked.
	 */
	private String photo;
	/**
	 * Written through setNewsId but read through getSubscriptionId. A rename or search must cover
	 * both names.
	 */
	private int newsId;
	private String nickName;
	private String name;
	/**
	 * Written through setTopic but read through getSubscriptionType, so the getter's name does not
	 * match the field.
	 */
	private String topic;
	private int topicId;
	private int newsType;
	private int organizationId;
	private String organizationName;
	private int activityId;
	private String activityName;
	private String content;
	private String url;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getSysMsgType() {
		return sysMsgType;
	}

	public void setSysMsgType(int sysMsgType) {
		this.sysMsgType = sysMsgType;
	}

	public int getOrgMsgType() {
		return orgMsgType;
	}

	public void setOrgMsgType(int orgMsgType) {
		this.orgMsgType = orgMsgType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(int msgTime) {
		this.msgTime = msgTime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * Returns newsId. There is no getNewsId, so this is the only way to read the news id.
	 */
	public int getSubscriptionId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the topic name. Its id is held separately in topicId.
	 */
	public String getSubscriptionType() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getNewsType() {
		return newsType;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public int getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(int organizationId) {
		this.organizationId = organizationId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public int getActivityId() {
		return activityId;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
