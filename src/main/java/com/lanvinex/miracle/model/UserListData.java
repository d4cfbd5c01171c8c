/*
 * Groups a list of User objects with a total count and a group name and makes them Parcelable.
 * writeToParcel sends the list with writeTypedList, which relies on each User's own writeToParcel.
 * The private Parcel constructor reads the list back through User.CREATOR before the count and the
 * name.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserListData implements Parcelable
{
    // 用户列表数据
    private List<User> arrList;

    // 总数
    private int nTotal;

    // 同校，同专业，同班级
    private String strGroupName;

    public UserListData(List<User> arrList, int nTotal, String strGroupName)
    {
        super();
        this.arrList = arrList;
        this.nTotal = nTotal;
        this.strGroupName = strGroupName;
    }

    public UserListData()
    {
        super();
    }

    public List<User> getArrList()
    {
        return arrList;
    }

    public void setArrList(List<User> arrList)
    {
        this.arrList = arrList;
    }

    public int getnTotal()
    {
        return nTotal;
    }

    public void setnTotal(int nTotal)
    {
        this.nTotal = nTotal;
    }

    public String getStrGroupName()
    {
        return strGroupName;
    }

    public void setStrGroupName(String strGroupName)
    {
        this.strGroupName = strGroupName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Writes the list, then nTotal, then strGroupName, and the Parcel constructor reads them
        // in the same order. nTotal is sent as stored, not derived from the list size.
        parcel.writeTypedList(arrList);
        parcel.writeInt(nTotal);
        parcel.writeString(strGroupName);
    }

    public static final Creator<UserListData> CREATOR = new Creator<UserListData>()
    {
        @Override
        public UserListData createFromParcel(Parcel pc)
        {
            return new UserListData(pc);
        }

        @Override
        public UserListData[] newArray(int size)
        {
            return new UserListData[size];
        }
    };

    private UserListData(Parcel in)
    {
        // A new ArrayList is created first because readTypedList fills an existing list rather
        // than returning one.
        arrList = new ArrayList<User>();
        in.readTypedList(arrList, User.CREATOR);
        nTotal = in.readInt();
        strGroupName = in.readString();
    }
}
