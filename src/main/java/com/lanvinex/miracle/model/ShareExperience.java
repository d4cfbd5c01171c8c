/*
 * Parcelable model of a shared-experience topic. It carries an ID, a title, a list of TopicContent
 * items, a photo and a vote title, plus comment and click counts, a hot value and a creation time.
 * writeToParcel and the Parcel constructor walk the fields in the same sequence. The content list
 * travels as a typed list and is rebuilt through TopicContent.CREATOR.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareExperience implements Parcelable {

	/**
	 * 主题ID
	 */
	private int nTopicID;

	/**
	 * 主题
	 */
	private String strTopic;

	/**
	 * 内容
	 */
	private List<TopicContent> arrContent;

	/**
	 * 图片
	 */
	private String strPhoto;

	/**
	 * 投票标题
	 */
	private String strVoteTitle;

	/**
	 * 评论总数
	 */
	private int nCommentCount;

	/**
	 * 浏览总数
	 */
	private int nClickCount;

	/**
	 * 话题热评
	 */
	private int nHot;

	/**
	 * 创建时间
	 */
	private int nCreatetime;

	public int getnTopicID() {
		return nTopicID;
	}

	public void setnTopicID(int nTopicID) {
		this.nTopicID = nTopicID;
	}

	public String getStrTopic() {
		return strTopic;
	}

	public void setStrTopic(String strTopic) {
		this.strTopic = strTopic;
	}

	public List<TopicContent> getArrContent() {
		return arrContent;
	}

	public void setArrContent(List<TopicContent> arrContent) {
		this.arrContent = arrContent;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public String getStrVoteTitle() {
		return strVoteTitle;
	}

	public void setStrVoteTitle(String strVoteTitle) {
		this.strVoteTitle = strVoteTitle;
	}

	public int getnCommentCount() {
		return nCommentCount;
	}

	public void setnCommentCount(int nCommentCount) {
		this.nCommentCount = nCommentCount;
	}

	public int getnClickCount() {
		return nClickCount;
	}

	public void setnClickCount(int nClickCount) {
		this.nClickCount = nClickCount;
	}

	public int getnHot() {
		return nHot;
	}

	public void setnHot(int nHot) {
		this.nHot = nHot;
	}

	public int getnCreatetime() {
		return nCreatetime;
	}

	public void setnCreatetime(int nCreatetime) {
		this.nCreatetime = nCreatetime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nTopicID);
		dest.writeString(strTopic);
		// writeTypedList writes the list length, then each element's own fields, without class
		// names, so the reading side must name the element type. A null list is written as a
		// length of -1.
		dest.writeTypedList(arrContent);
		dest.writeString(strPhoto);
		dest.writeString(strVoteTitle);
		dest.writeInt(nCommentCount);
		dest.writeInt(nClickCount);
		dest.writeInt(nHot);
		dest.writeInt(nCreatetime);
	}

	/**
	 * Used to regenerate the object. All Parcelables must have a CREATOR that
	 * implements these two methods
	 */
	public static final Creator<ShareExperience> CREATOR = new Creator<ShareExperience>() {
		@Override
		public ShareExperience createFromParcel(Parcel source) {
			return new ShareExperience(source);
		}

		@Override
		public ShareExperience[] newArray(int size) {
			return new ShareExperience[size];
		}
	};

	protected ShareExperience(Parcel in) {
		this.nTopicID = in.readInt();
		this.strTopic = in.readString();
		// createTypedArrayList uses TopicContent.CREATOR to rebuild each element. It returns null
		// when the written length was -1, so a null list stays null after the round trip.
		this.arrContent = in.createTypedArrayList(TopicContent.CREATOR);
		this.strPhoto = in.readString();
		this.strVoteTitle = in.readString();
		this.nCommentCount = in.readInt();
		this.nClickCount = in.readInt();
		this.nHot = in.readInt();
		this.nCreatetime = in.readInt();
	}

	/**
	 * Empty constructor for building an instance field by field through setters. Ints start at
	 * zero, and the strings and list start at null.
	 */
	public ShareExperience() {
		super();
	}
}
