/*
 * Parcelable item with an ID, a photo path, a name and a URL. The string getters turn null into
 * "", but writeToParcel writes the raw fields. A null therefore survives a parcel round trip as
 * null and only becomes "" when read through a getter.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 同学 = 同学项目
 *
 */
public class ClassmateModule implements Parcelable {
	
	private int nId;
	private String strPhoto;
	private String strName;
	private String strUrl;
	
	public int getnId() {
		return nId;
	}
	public void setnId(int nId) {
		this.nId = nId;
	}
	public String getStrPhoto() {
		return strPhoto == null ? "" : strPhoto;
	}
	
	public void setStrPhoto(String strPhoto) {
		this.strPhoto = strPhoto;
	}
	
	public String getStrName() {
		return strName == null ? "" : strName;
	}
	public void setStrName(String strName) {
		this.strName = strName;
	}
	
	public String getStrUrl() {
		return strUrl == null ? "" : strUrl;
	}
	public void setStrUrl(String strUrl) {
		this.strUrl = strUrl;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is ID, photo, name, URL, and the Parcel constructor reads the fields in the
		// same order.
		dest.writeInt(nId);
		dest.writeString(strPhoto);
		dest.writeString(strName);
		dest.writeString(strUrl);

	}
	public static final Parcelable.Creator<ClassmateModule> CREATOR = new Parcelable.Creator<ClassmateModule>() {
		@Override
		public ClassmateModule createFromParcel(Parcel in) {
			return new ClassmateModule(in);
		}
		@Override
		public ClassmateModule[] newArray(int size) {
			return new ClassmateModule[size];
		}
	};
	/**
	 * Only CREATOR calls this. Each read must match the write at the same position.
	 */
	protected ClassmateModule(Parcel in) {
		nId = in.readInt();
		strPhoto = in.readString();
		strName = in.readString();
		strUrl = in.readString();
	}
	/**
	 * Leaves the strings null, which the getters report as "".
	 */
	public ClassmateModule() {
		
	}
}
