/*
 * Carries a head, a name and a content string for a message, and can be passed through an Android
 * Parcel.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageContent implements Parcelable {
	
	public MessageContent(){
		
	}

	/**
	 * Stores the three strings as given, with no null checks; the no-argument constructor leaves
	 * all three null.
	 */
	public MessageContent(String _strHead, String _strName, String _strContent){
		this.strHead = _strHead;
		this.strName = _strName;
		this.strContent = _strContent;
	}

	private String strHead;
	private String strName;
	private String strContent;

	public String getStrHead() {
		return strHead;
	}

	public void setStrHead(String strHead) {
		this.strHead = strHead;
	}

	 
	public String getStrName() {
		return strName;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order of head, name and content must match the read order in the Parcel
		// constructor. All three are strings, so a swap there would exchange fields without any
		// error. Null strings survive the round trip as null.
		dest.writeString(this.strHead);
		dest.writeString(this.strName);
		dest.writeString(this.strContent);
	}

	protected MessageContent(Parcel in) {
		this.strHead = in.readString();
		this.strName = in.readString();
		this.strContent = in.readString();
	}

	public static final Parcelable.Creator<MessageContent> CREATOR = new Parcelable.Creator<MessageContent>() {
		public MessageContent createFromParcel(Parcel source) {
			return new MessageContent(source);
		}

		public MessageContent[] newArray(int size) {
			return new MessageContent[size];
		}
	};
}
