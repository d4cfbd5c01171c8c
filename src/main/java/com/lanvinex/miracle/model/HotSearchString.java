/*
 * Parcelable wrapper around one string, written by writeToParcel and read back by the Parcel
 * constructor that CREATOR calls.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotSearchString implements Parcelable {

    private String hotString;

    public String getHotString() {
        return hotString;
    }

    public void setHotString(final String hotString) {
        this.hotString = hotString;
    }

    public HotSearchString() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeString accepts null, so a null hotString is written and read back as null.
        dest.writeString(hotString);
    }

    protected HotSearchString(final Parcel in) {
        hotString = in.readString();
    }

    /**
     * Android requires this public static field to recreate HotSearchString instances and arrays
     * from a Parcel.
     */
    public static final Creator<HotSearchString> CREATOR = new Creator<HotSearchString>() {
        @Override
        public HotSearchString createFromParcel(final Parcel source) {
            return new HotSearchString(source);
        }

        @Override
        public HotSearchString[] newArray(final int size) {
            return new HotSearchString[size];
        }
    };

}
