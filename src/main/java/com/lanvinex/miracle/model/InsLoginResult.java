/*
 * Parcelable record of four strings, id, username, full_name and profile_picture, that can be
 * passed between Android components. writeToParcel and the protected Parcel constructor handle the
 * fields in the same order, and CREATOR calls that constructor when Android rebuilds the object.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InsLoginResult implements Parcelable {
    private String id;

    private String username;

    private String full_name;

    private String profile_picture;

    /**
     * Leaves all four strings null until the setters fill them.
     */
    public InsLoginResult() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is a String, so all four go through writeString in the order the constructor
        // reads them back; swapping two lines would silently swap their values.
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.full_name);
        dest.writeString(this.profile_picture);
    }

    protected InsLoginResult(Parcel in) {
        this.id = in.readString();
        this.username = in.readString();
        this.full_name = in.readString();
        this.profile_picture = in.readString();
    }

    public static final Creator<InsLoginResult> CREATOR = new Creator<InsLoginResult>() {
        @Override
        public InsLoginResult createFromParcel(Parcel source) {
            return new InsLoginResult(source);
        }

        @Override
        public InsLoginResult[] newArray(int size) {
            return new InsLoginResult[size];
        }
    };
}
