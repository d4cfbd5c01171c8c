/*
 * Holds one recommended user's profile and moves it between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because a Parcel
 * carries no field names and is read by position. CREATOR is how the platform reaches that
 * constructor. Identity in equals and hashCode rests only on nUserID, so two objects with the same
 * ID count as one in sets and in list lookups.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendUser implements Parcelable {

	/**
	 * 用户ID
	 */
	private Integer nUserID;

	/**
	 * 用户头像
	 */
	private String strPhoto;

	/**
	 * 用户呢称
	 */
	private String strNickName;

	/**
	 * 用户机构
	 */
	private String strAgencyName;

	/**
	 * 用户真实姓名
	 */
	private String strRealName;

	/**
	 * 用户是否关注
	 */
	private int nIsSelect;

	/**
	 * 用户等级
	 */
	private int nRank;

	/**
	 * 经验值
	 */
	private int nScore;

	public Integer getnUserID() {
		return nUserID;
	}

	public void setnUserID(Integer nUserID) {
		this.nUserID = nUserID;
	}

	public String getStrPhoto() {
		return strPhoto;
	}

	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public String getStrAgencyName() {
		return strAgencyName;
	}

	public void setStrAgencyName(String strAgencyName) {
		this.strAgencyName = strAgencyName;
	}

	public String getStrRealName() {
		return strRealName;
	}

	public void setStrRealName(String strRealName) {
		this.strRealName = strRealName;
	}

	public int getnIsSelect() {
		return nIsSelect;
	}

	public void setnIsSelect(int nIsSelect) {
		this.nIsSelect = nIsSelect;
	}

	public int getnRank() {
		return nRank;
	}

	public void setnRank(int nRank) {
		this.nRank = nRank;
	}

	public int getnScore() {
		return nScore;
	}

	public void setnScore(int nScore) {
		this.nScore = nScore;
	}

	public int getnGender() {
		return nGender;
	}

	public void setnGender(int nGender) {
		this.nGender = nGender;
	}

	/**
	 * 性别
	 */
	private int nGender;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(strPhoto);
		dest.writeString(strNickName);
		dest.writeString(strAgencyName);
		dest.writeString(strRealName);
		dest.writeInt(nIsSelect);
		// nUserID is an Integer but is written with writeInt, so it is unboxed here and must be
		// non-null before the object is parcelled. On read it is boxed again.
		dest.writeInt(nUserID);
		dest.writeInt(nRank);
		dest.writeInt(nScore);
		dest.writeInt(nGender);
	}

	/**
	 * Used to regenerate the object. All Parcelables must have a CREATOR that
	 * implements these two methods
	 */
	public static final Parcelable.Creator<RecommendUser> CREATOR = new Parcelable.Creator<RecommendUser>() {
		@Override
		public RecommendUser createFromParcel(Parcel source) {
			return new RecommendUser(source); // using parcelable constructor
		}

		@Override
		public RecommendUser[] newArray(int size) {
			return new RecommendUser[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel wrote: four strings, then nIsSelect, nUserID,
	 * nRank, nScore and nGender. Reordering either side shifts every later value.
	 */
	protected RecommendUser(Parcel in) {
		this.strPhoto = in.readString();
		this.strNickName = in.readString();
		this.strAgencyName = in.readString();
		this.strRealName = in.readString();
		this.nIsSelect = in.readInt();
		this.nUserID = in.readInt();
		this.nRank = in.readInt();
		this.nScore = in.readInt();
		this.nGender = in.readInt();
	}

	public RecommendUser() {
		super();
	}

	/**
	 * Two RecommendUser objects are equal when their nUserID values are equal, whatever their
	 * other fields hold. The other object's ID is dereferenced, so it needs a non-null ID. Any
	 * argument that is not a RecommendUser, null included, gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof RecommendUser) {
			if ((((RecommendUser) o).getnUserID()).equals(nUserID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches equals by hashing only nUserID, so the ID must be set before the object goes into a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		return nUserID.hashCode();
	}

}
