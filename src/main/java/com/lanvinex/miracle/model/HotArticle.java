/*
 * Parcelable record of an ID and three strings, which Android can pass between components.
 * writeToParcel and the Parcel constructor must use the same field order, because a Parcel is read
 * back in sequence.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotArticle implements Parcelable {

    private int nId;

    private String photoUrl;

    private String title;

    private String content;

    public int getnId() {
        return nId;
    }

    public void setnId(final int nId) {
        this.nId = nId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(final String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(nId);
        dest.writeString(photoUrl);
        dest.writeString(title);
        dest.writeString(content);
    }

    public HotArticle() {
        super();
    }

    protected HotArticle(final Parcel in) {
        nId = in.readInt();
        photoUrl = in.readString();
        title = in.readString();
        content = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild HotArticle objects and arrays
     * from a Parcel.
     */
    public static final Creator<HotArticle> CREATOR = new Creator<HotArticle>() {
        @Override
        public HotArticle createFromParcel(final Parcel source) {
            return new HotArticle(source);
        }

        @Override
        public HotArticle[] newArray(final int size) {
            return new HotArticle[size];
        }
    };

}
