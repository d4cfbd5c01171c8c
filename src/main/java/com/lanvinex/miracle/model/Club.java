/*
 * Parcelable and Serializable pair of an ID and a name. It can be built directly, through setters,
 * or from a Parcel via CREATOR. The parcel form is the int ID followed by the name string, and the
 * protected constructor reads them in that order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 首页活动--社团
 *
 */
public class Club implements Parcelable, Serializable {
	private int nId;
	private String strName;
	
	public Club(int nId, String strName) {
		this.nId = nId;
		this.strName = strName;
	}
	public Club() {
	}
	public int getnId() {
		return nId;
	}
	public void setnId(int nId) {
		this.nId = nId;
	}
	/**
	 * Returns "" for a null name, while the field and its parcel form keep the null.
	 */
	public String getStrName() {
		return strName == null ? "" : strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(nId);
		dest.writeString(strName);
	}
	
	public static final Parcelable.Creator<Club> CREATOR = new Parcelable.Creator<Club>() {
		@Override
		public Club createFromParcel(Parcel in) {
			return new Club(in);
		}
		@Override
		public Club[] newArray(int size) {
			return new Club[size];
		}
	};
	/**
	 * Reads the ID first and then the name, the same order writeToParcel writes them.
	 */
	protected Club(Parcel in) {
		nId = in.readInt();
		strName = in.readString();
	}
}
