/*
 * Represents one member's row in an organization's contribution ranking: identity, display data, a
 * rank value, total experience and an accumulated sponsorship score. Apart from rank, which is an
 * int, every field is a String, including the IDs, the time and the score values. It travels as a
 * Parcelable, and writeToParcel and the protected Parcel constructor use the same field order,
 * which differs from the declaration order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 组织成员贡献排行
 */
public class CommunityPersonalRanking implements Parcelable {
	private String id;//成员ID
	private String nickName;//成员昵称
	private String organizationId;//组织ID
	private String photo;//组织图片
	private String agencyName;//所属单位
	private int rank;//权限[1-5]
	private String createTime;//创建时间
	private String userId;//成员用户ID
	private String totalExp;//总经验
	private String sumScore;//累计赞助成绩
	private String contributionName;//贡献值名称
	
	public CommunityPersonalRanking() {
	}

	/**
	 * Takes all eleven fields by position, in an order that matches neither the declaration nor
	 * the Parcel; the last parameter, nAuthority, is stored into totalExp.
	 */
	public CommunityPersonalRanking(String sumScore, String agencyName,
			String photo, int rank, String userId, String organizationId,
			String createTime, String contributionName, String nickName,
			String id, String nAuthority) {
		this.sumScore = sumScore;
		this.agencyName = agencyName;
		this.photo = photo;
		this.rank = rank;
		this.userId = userId;
		this.organizationId = organizationId;
		this.createTime = createTime;
		this.contributionName = contributionName;
		this.nickName = nickName;
		this.id = id;
		this.totalExp = nAuthority;
	}

	/**
	 * The score is stored and returned as the raw String, so sorting or summing scores numerically
	 * means parsing it first.
	 */
	public String getnSumScore() {
		return sumScore;
	}

	public void setnSumScore(String sumScore) {
		this.sumScore = sumScore;
	}

	public String getnID() {
		return id;
	}

	public void setnID(String id) {
		this.id = id;
	}

	public String getnUserID() {
		return userId;
	}

	public void setnUserID(String userId) {
		this.userId = userId;
	}

	public String getnOrganizationID() {
		return organizationId;
	}

	public void setnOrganizationID(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getnCreatetime() {
		return createTime;
	}

	public void setnCreatetime(String createTime) {
		this.createTime = createTime;
	}

	public String getStrContributionName() {
		return contributionName;
	}

	public void setStrContributionName(String contributionName) {
		this.contributionName = contributionName;
	}

	public String getStrNickName() {
		return nickName;
	}

	public void setStrNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getnRank() {
		return rank;
	}

	public void setnRank(int rank) {
		this.rank = rank;
	}

	public String getStrPhoto() {
		return photo;
	}

	public void setStrPhoto(String photo) {
		this.photo = photo;
	}

	public String getStrAgencyName() {
		return agencyName;
	}

	public void setStrAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getnTotalExp() {
		return totalExp;
	}

	public void setnTotalExp(String totalExp) {
		this.totalExp = totalExp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order starts with sumScore and puts rank, the only int, seventh. The Parcel
		// constructor reads in exactly this order with the same types, so the two must change
		// together.
		dest.writeString(this.sumScore);
		dest.writeString(this.id);
		dest.writeString(this.userId);
		dest.writeString(this.organizationId);
		dest.writeString(this.createTime);
		dest.writeString(this.contributionName);
		dest.writeInt(this.rank);
		dest.writeString(this.nickName);
		dest.writeString(this.photo);
		dest.writeString(this.agencyName);
		dest.writeString(this.totalExp);
	}

	/**
	 * Reverses writeToParcel; a String read where an int was written, or the reverse, misassigns
	 * every later field.
	 */
	protected CommunityPersonalRanking(Parcel in) {
		this.sumScore = in.readString();
		this.id = in.readString();
		this.userId = in.readString();
		this.organizationId = in.readString();
		this.createTime = in.readString();
		this.contributionName = in.readString();
		this.rank = in.readInt();
		this.nickName = in.readString();
		this.photo = in.readString();
		this.agencyName = in.readString();
		this.totalExp = in.readString();
	}

	/**
	 * Android uses this static CREATOR when unparceling a ranking row, handing the Parcel to the
	 * protected constructor.
	 */
	public static final Parcelable.Creator<CommunityPersonalRanking> CREATOR = new Parcelable.Creator<CommunityPersonalRanking>() {
		@Override
		public CommunityPersonalRanking createFromParcel(Parcel source) {
			return new CommunityPersonalRanking(source);
		}

		@Override
		public CommunityPersonalRanking[] newArray(int size) {
			return new CommunityPersonalRanking[size];
		}
	};
}
