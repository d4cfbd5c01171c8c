/*
 * Image record with an ID, two URL strings, a width and a height, usable both as Parcelable and as
 * Serializable. The Parcelable path writes the five fields in a fixed order, and CREATOR reads
 * them back in that same order into a new instance. The Serializable path uses default Java
 * serialization, keyed by serialVersionUID.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageArray implements Parcelable, Serializable {
    private static final long serialVersionUID = 4540084361624671443L;

    private int nPicID;

    private String strPicUrl;

    private String strThumbUrl;

    private int nWidth;

    private int nHeight;

    public String getStrThumbUrl() {
        return strThumbUrl;
    }

    public void setStrThumbUrl(final String strThumbUrl) {
        this.strThumbUrl = strThumbUrl;
    }

    public int getnWidth() {
        return nWidth;
    }

    public void setnWidth(final int nWidth) {
        this.nWidth = nWidth;
    }

    public int getnHeight() {
        return nHeight;
    }

    public void setnHeight(final int nHeight) {
        this.nHeight = nHeight;
    }

    public int getnPicID() {
        return nPicID;
    }

    public void setnPicID(final int nPicID) {
        this.nPicID = nPicID;
    }

    public String getStrPicUrl() {
        return strPicUrl;
    }

    public void setStrPicUrl(final String strPicUrl) {
        this.strPicUrl = strPicUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(nPicID);
        dest.writeString(strPicUrl);
        dest.writeString(strThumbUrl);
        dest.writeInt(nWidth);
        dest.writeInt(nHeight);
    }

    public static final Parcelable.Creator<ImageArray> CREATOR = new Parcelable.Creator<ImageArray>() {
        @Override
        public ImageArray createFromParcel(final Parcel in) {
            // Builds through the no-argument constructor and assigns the private fields directly,
            // which is allowed because the anonymous Creator is nested in ImageArray.
            final ImageArray temp = new ImageArray();
            temp.nPicID = in.readInt();
            temp.strPicUrl = in.readString();
            temp.strThumbUrl = in.readString();
            temp.nWidth = in.readInt();
            temp.nHeight = in.readInt();

            return temp;
        }

        @Override
        public ImageArray[] newArray(final int size) {
            return new ImageArray[size];
        }
    };
}
