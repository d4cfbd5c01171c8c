/*
 * Holds one organization's entry in a leaderboard: its total money figure, ID, photo and name, all
 * as Strings. It is passed as a Parcelable, and writeToParcel and the Parcel constructor handle
 * the four fields in the same order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排行榜
 */
public class CommunityRanking implements Parcelable {
	private String totalMoney;
	private String organizationId;
	private String organizationPhoto;
	private String organizationName;

	public CommunityRanking() {
	}

	/**
	 * The total is kept as a String, so the caller must parse it before comparing entries
	 * numerically.
	 */
	public String getnTotalMoney() {
		return totalMoney;
	}

	public void setnTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getnOrganizationID() {
		return organizationId;
	}

	public void setnOrganizationID(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getStrOrganizationPhoto() {
		return organizationPhoto;
	}

	public void setStrOrganizationPhoto(String organizationPhoto) {
		this.organizationPhoto = organizationPhoto;
	}

	public String getStrOrganizationName() {
		return organizationName;
	}

	public void setStrOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order totalMoney, organizationId, organizationPhoto, organizationName must match the
		// reads in the Parcel constructor.
		dest.writeString(this.totalMoney);
		dest.writeString(this.organizationId);
		dest.writeString(this.organizationPhoto);
		dest.writeString(this.organizationName);
	}

	protected CommunityRanking(Parcel in) {
		this.totalMoney = in.readString();
		this.organizationId = in.readString();
		this.organizationPhoto = in.readString();
		this.organizationName = in.readString();
	}

	/**
	 * Android looks up this field when unparceling a CommunityRanking.
	 */
	public static final Parcelable.Creator<CommunityRanking> CREATOR = new Parcelable.Creator<CommunityRanking>() {
		@Override
		public CommunityRanking createFromParcel(Parcel source) {
			return new CommunityRanking(source);
		}

		@Override
		public CommunityRanking[] newArray(int size) {
			return new CommunityRanking[size];
		}
	};
}
