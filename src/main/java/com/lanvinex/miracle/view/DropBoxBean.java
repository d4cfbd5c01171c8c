/*
 * Holds one selectable entry, a numeric id and a display name, and lets it be passed between
 * Android components through a Parcel.
 */
package com.lanvinex.miracle.view;

import android.os.Parcel;
import android.os.Parcelable;

public class DropBoxBean implements Parcelable {

	private int id;
	private String itemName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as id then name; the Parcel constructor reads them back in that same
		// order, so the two must change together.
		dest.writeInt(this.id);
		dest.writeString(this.itemName);
	}

	public DropBoxBean() {
	}

	protected DropBoxBean(Parcel in) {
		this.id = in.readInt();
		this.itemName = in.readString();
	}

	public static final Parcelable.Creator<DropBoxBean> CREATOR = new Parcelable.Creator<DropBoxBean>() {
		public DropBoxBean createFromParcel(Parcel source) {
			return new DropBoxBean(source);
		}

		public DropBoxBean[] newArray(int size) {
			return new DropBoxBean[size];
		}
	};
}
