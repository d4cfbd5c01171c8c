/*
 * Bundles a list of User objects with an nIsRecommend value and makes them Parcelable. The list is
 * written with writeTypedList and rebuilt through User.CREATOR, followed by the int, in the same
 * order on both sides.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserResult implements Parcelable
{

    private List<User> arrUserlist;

    private int nIsRecommend;

    public UserResult(List<User> arrUserlist, int nIsRecommend)
    {
        super();
        this.arrUserlist = arrUserlist;
        this.nIsRecommend = nIsRecommend;
    }

    public UserResult()
    {
        super();
    }

    public List<User> getArrUserlist()
    {
        return arrUserlist;
    }

    public void setArrUserlist(List<User> arrUserlist)
    {
        this.arrUserlist = arrUserlist;
    }

    public int getnIsRecommend()
    {
        return nIsRecommend;
    }

    public void setnIsRecommend(int nIsRecommend)
    {
        this.nIsRecommend = nIsRecommend;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeTypedList(arrUserlist);
        parcel.writeInt(nIsRecommend);
    }

    public static final Creator<UserResult> CREATOR = new Creator<UserResult>()
    {
        @Override
        public UserResult createFromParcel(Parcel pc)
        {
            return new UserResult(pc);
        }

        @Override
        public UserResult[] newArray(int size)
        {
            return new UserResult[size];
        }
    };

    protected UserResult(Parcel parcel)
    {
        // createTypedArrayList builds and returns a new list, so unlike UserListData no list has
        // to be created beforehand. The int is read only after the whole list.
        arrUserlist = parcel.createTypedArrayList(User.CREATOR);
        nIsRecommend = parcel.readInt();
    }
}
