/*
 * Parcelable model of a shared-experience topic with its title, photo, creation time, comment
 * count, a VoteModel and a list of TopicContent items. Its Parcel order differs from the order the
 * fields are declared in. The vote and the content list follow nCreatetime, and nTopicCommentCount
 * is written last. The constructor reads in that same order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShareExperienceTopic implements Parcelable {

	/**
	 * 主题ID
	 */
	private int nTopicID;

	public int getnTopicCommentCount() {
		return nTopicCommentCount;
	}

	public void setnTopicCommentCount(int nTopicCommentCount) {
		this.nTopicCommentCount = nTopicCommentCount;
	}

	/**
	 * 评论总数
	 */
	private int nTopicCommentCount;

	/**
	 * 话题
	 */
	private String strTopic;

	/**
	 * 图片
	 */
	private String strPhoto;

	/**
	 * 创建时间
	 */
	private int nCreatetime;

	/**
	 * 内容
	 */
	private List<TopicContent> arrContent;

	private VoteModel arrVote;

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

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public int getnCreatetime() {
		return nCreatetime;
	}

	public void setnCreatetime(int nCreatetime) {
		this.nCreatetime = nCreatetime;
	}

	public List<TopicContent> getArrContent() {
		return arrContent;
	}

	public void setArrContent(List<TopicContent> arrContent) {
		this.arrContent = arrContent;
	}

	public VoteModel getArrVote() {
		return arrVote;
	}

	public void setArrVote(VoteModel arrVote) {
		this.arrVote = arrVote;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nTopicID);
		dest.writeString(strTopic);
		dest.writeString(strPhoto);
		dest.writeInt(nCreatetime);
		// The vote is written together with its class name, so it may be null. The content list
		// follows as a typed list with no class names.
		dest.writeParcelable(arrVote, 0);
		dest.writeTypedList(arrContent);
		dest.writeInt(nTopicCommentCount);
	}

	public ShareExperienceTopic() {
		super();
	}

	/**
	 * Used to regenerate the object. All Parcelables must have a CREATOR that
	 * implements these two methods
	 */
	public static final Creator<ShareExperienceTopic> CREATOR = new Creator<ShareExperienceTopic>() {
		@Override
		public ShareExperienceTopic createFromParcel(Parcel source) {
			return new ShareExperienceTopic(source);
		}

		@Override
		public ShareExperienceTopic[] newArray(int size) {
			return new ShareExperienceTopic[size];
		}
	};

	protected ShareExperienceTopic(Parcel in) {
		this.nTopicID = in.readInt();
		this.strTopic = in.readString();
		this.strPhoto = in.readString();
		this.nCreatetime = in.readInt();
		// Uses VoteModel's class loader so its CREATOR can be found. The vote must be read before
		// the content list, matching the write side.
		this.arrVote = in.readParcelable(VoteModel.class.getClassLoader());
		this.arrContent = in.createTypedArrayList(TopicContent.CREATOR);
		this.nTopicCommentCount = in.readInt();
	}

}
