/*
 * Holds a title and a URL string and carries them between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must keep the same order, title then URL,
 * because a parcel is read back by position and not by field name.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActPushTips implements Parcelable {
	private String strTitle;
	private String strUrl;
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrUrl() {
		return strUrl;
	}
	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}

	/**
	 * Returns the same static CREATOR instance that Android finds by field name when it rebuilds
	 * these objects from a parcel.
	 */
	public static Parcelable.Creator<ActPushTips> getCREATOR() {
		return CREATOR;
	}

	public static final Parcelable.Creator<ActPushTips> CREATOR = new Parcelable.Creator<ActPushTips>() {
		public ActPushTips createFromParcel(Parcel in) {
			return new ActPushTips(in);
		}

		public ActPushTips[] newArray(int size) {
			return new ActPushTips[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		
		dest.writeString(strTitle);
		dest.writeString(strUrl);
		
	}
	/**
	 * Only CREATOR calls this. Swapping the two reads would silently put the URL into strTitle,
	 * since both values are strings.
	 */
	private ActPushTips(Parcel in) {
		 strTitle = in.readString();
		 strUrl = in.readString();
	}
	public ActPushTips() {
		
	}
}
