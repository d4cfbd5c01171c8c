/*
 * Holds an ID, a name, content and a hasMessage flag, and supports both Java serialization and
 * transport in an Android Parcel.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MessageMoudle implements Parcelable,Serializable{
	private int nId;
	private String strName;
	private String strContent;

	private boolean hasMessage;

	public boolean isHasMessage() {
		return hasMessage;
	}

	public void setHasMessage(boolean hasMessage) {
		this.hasMessage = hasMessage;
	}

	public int getnId() {
		return nId;
	}
	public void setnId(int nId) {
		this.nId = nId;
	}
	/**
	 * Returns an empty string when no name was set, so callers never get null here; getStrContent
	 * has no such guard.
	 */
	public String getStrName() {
		return null!=strName?strName:"";
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	public String getStrContent() {
		return strContent;
	}
	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}

	public MessageMoudle() {
		
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as int, string, string, byte, and the Parcel constructor must read
		// them in that order. The boolean is written as 1 or 0 and read back as true for any
		// nonzero byte.
		dest.writeInt(this.nId);
		dest.writeString(this.strName);
		dest.writeString(this.strContent);
		dest.writeByte(this.hasMessage ? (byte) 1 : (byte) 0);
	}



	protected MessageMoudle(Parcel in) {
		this.nId = in.readInt();
		this.strName = in.readString();
		this.strContent = in.readString();
		this.hasMessage = in.readByte() != 0;
	}

	public static final Parcelable.Creator<MessageMoudle> CREATOR = new Parcelable.Creator<MessageMoudle>() {
		public MessageMoudle createFromParcel(Parcel source) {
			return new MessageMoudle(source);
		}

		public MessageMoudle[] newArray(int size) {
			return new MessageMoudle[size];
		}
	};
}
