/*
 * Carries one page of group data: a list of Classify groups, a second Classify list named
 * myGroupList, a count for each, and the current and maximum page numbers. It moves between
 * Android components as a Parcelable: writeToParcel writes both lists with writeTypedList and then
 * the four ints, and the private Parcel constructor reads them back in the same order for CREATOR.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvinex.miracle.sql.model.Classify;

import java.util.List;

public class RecommendGroupList implements Parcelable
{
    private List<Classify> groups;
    private List<Classify> myGroupList;
    /**
     * Counts and page numbers are stored apart from the lists, so nothing here keeps myGroupCount
     * equal to the size of myGroupList or curPage within maxPage.
     */
    private int myGroupCount;
    private int groupCount;
    private int curPage;
    private int maxPage;

    public List<Classify> getArrGroups()
    {
        return groups;
    }

    public void setArrGroups(List<Classify> arrGroups)
    {
        this.groups = arrGroups;
    }

    public List<Classify> getArrMyGroupList()
    {
        return myGroupList;
    }

    public void setArrMyGroupList(List<Classify> arrMyGroupList)
    {
        this.myGroupList = arrMyGroupList;
    }

    public int getnMyGroupCount()
    {
        return myGroupCount;
    }

    public void setnMyGroupCount(int nMyGroupCount)
    {
        this.myGroupCount = nMyGroupCount;
    }

    public int getnGroupCount()
    {
        return groupCount;
    }

    public void setnGroupCount(int nGroupCount)
    {
        this.groupCount = nGroupCount;
    }

    public int getnCurPage()
    {
        return curPage;
    }

    public void setnCurPage(int nCurPage)
    {
        this.curPage = nCurPage;
    }

    public int getnMaxPage()
    {
        return maxPage;
    }

    public void setnMaxPage(int nMaxPage)
    {
        this.maxPage = nMaxPage;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeTypedList writes a null list as a -1 length marker and createTypedArrayList turns
        // that marker back into null, so an unset list stays null after the round trip.
        dest.writeTypedList(this.groups);
        dest.writeTypedList(this.myGroupList);
        dest.writeInt(this.myGroupCount);
        dest.writeInt(this.groupCount);
        dest.writeInt(this.curPage);
        dest.writeInt(this.maxPage);
    }

    public RecommendGroupList()
    {
    }

    private RecommendGroupList(Parcel in)
    {
        // Classify.CREATOR rebuilds each element, so Classify's own write and read order must stay
        // in step for these lists to decode.
        this.groups = in.createTypedArrayList(Classify.CREATOR);
        this.myGroupList = in.createTypedArrayList(Classify.CREATOR);
        this.myGroupCount = in.readInt();
        this.groupCount = in.readInt();
        this.curPage = in.readInt();
        this.maxPage = in.readInt();
    }

    public static final Creator<RecommendGroupList> CREATOR = new Creator<RecommendGroupList>()
    {
        @Override
        public RecommendGroupList createFromParcel(Parcel source)
        {
            return new RecommendGroupList(source);
        }

        @Override
        public RecommendGroupList[] newArray(int size)
        {
            return new RecommendGroupList[size];
        }
    };
}
