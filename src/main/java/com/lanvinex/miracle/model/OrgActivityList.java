/*
 * Pairs an int index with a ClubActivity and can travel both as an Android Parcelable and by Java
 * serialization. writeToParcel and the Parcel constructor must keep the same order, index first
 * and then the activity, because a Parcel is read back by position.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class OrgActivityList implements Parcelable, Serializable
{
    private int index;
    private ClubActivity activity;

    public OrgActivityList()
    {
    }

    public int getnIndex()
    {
        return index;
    }

    public void setnIndex(int nIndex)
    {
        this.index = nIndex;
    }

    public ClubActivity getOrgActInfo()
    {
        return activity;
    }

    public void setOrgActInfo(ClubActivity orgActInfo)
    {
        this.activity = orgActInfo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.index);
        // writeParcelable accepts null and readParcelable then returns null, so an unset activity
        // stays null after the round trip.
        dest.writeParcelable(this.activity, flags);
    }

    protected OrgActivityList(Parcel in)
    {
        this.index = in.readInt();
        this.activity = in.readParcelable(ClubActivity.class.getClassLoader());
    }

    public static final Creator<OrgActivityList> CREATOR = new Creator<OrgActivityList>()
    {
        @Override
        public OrgActivityList createFromParcel(Parcel source)
        {
            return new OrgActivityList(source);
        }

        @Override
        public OrgActivityList[] newArray(int size)
        {
            return new OrgActivityList[size];
        }
    };
}
