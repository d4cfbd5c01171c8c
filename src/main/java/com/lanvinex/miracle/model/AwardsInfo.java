/*
 * Record for a topic entry, holding a preview content list, the participant photo, a vote title,
 * comment and click counts, a heat value, and creation and end times, usable through both
 * Parcelable and Serializable. writeToParcel and the protected Parcel constructor share one fixed
 * order: topic ID, topic name, the typed TopicContent list, two strings, three ints, then the two
 * long times. The Serializable path uses default Java serialization, which also needs the
 * TopicContent elements in the list to be serializable.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class AwardsInfo  implements Parcelable, Serializable {
	private int nTopicID;	//话题id
	private String strTopic;//话题名称
	private List<TopicContent> arrContent;//同一话题下的预览图片
	private String strPhoto;//参与人头像
	private String strVoteTitle;//投票标题
	private int nCommentCount;	//是否有评论
	private int nClickCount;//是否点赞
	private int nHot;//人气值
	private long nCreatetime;//创建时间
	private long nEndTime;	//结束时间
	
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
	
	public long getnCreatetime() {
		return nCreatetime;
	}
	public void setnCreatetime(long nCreatetime) {
		this.nCreatetime = nCreatetime;
	}
	public long getnEndTime() {
		return nEndTime;
	}
	public void setnEndTime(long nEndTime) {
		this.nEndTime = nEndTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nTopicID);
		dest.writeString(strTopic);
		// The list is written third with writeTypedList, so the reader must call
		// createTypedArrayList at the same position with TopicContent.CREATOR. A null list
		// round-trips as null.
		dest.writeTypedList(arrContent);
		dest.writeString(strPhoto);
		dest.writeString(strVoteTitle);
		dest.writeInt(nCommentCount);
		dest.writeInt(nClickCount);
		dest.writeInt(nHot);
		// Both times are longs and are written last with writeLong. Reading either one with
		// readInt would misalign the rest of the parcel.
		dest.writeLong(nCreatetime);
		dest.writeLong(nEndTime);
	}
	public static final Creator<AwardsInfo> CREATOR = new Creator<AwardsInfo>() {
		@Override
		public AwardsInfo createFromParcel(Parcel in) {
			return new AwardsInfo(in);
		}
		public AwardsInfo[] newArray(int size) {
			return new AwardsInfo[size];
		}
	};
	/**
	 * Each read here matches the write at the same position in writeToParcel.
	 */
	protected AwardsInfo(Parcel in) {
		nTopicID =  in.readInt();
		strTopic = in.readString();
		arrContent = in.createTypedArrayList(TopicContent.CREATOR);
		strPhoto = in.readString();
		strVoteTitle = in.readString();
		nCommentCount = in.readInt();
		nClickCount = in.readInt();
		nHot = in.readInt();
		nCreatetime = in.readLong();
		nEndTime = in.readLong();
	}
	public AwardsInfo() {
		
	}
}
