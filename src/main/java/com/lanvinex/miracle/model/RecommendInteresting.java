/*
 * Holds one item with an int id, photo and name strings and an isSelect int, and sends it between
 * Android components as a Parcelable. writeToParcel puts the four fields in the order id, photo,
 * name, isSelect, and the Parcel constructor reads them back in that order for CREATOR.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendInteresting implements Parcelable
{
    private int id;
    private String photo;
    private String name;
    private int isSelect;

    public int getnID()
    {
        return id;
    }

    public void setnID(int nID)
    {
        this.id = nID;
    }

    public String getStrPhoto()
    {
        return photo;
    }

    public void setStrPhoto(String strPhoto)
    {
        this.photo = strPhoto;
    }

    public String getStrName()
    {
        return name;
    }

    public void setStrName(String strName)
    {
        this.name = strName;
    }

    public int getnIsSelect()
    {
        return isSelect;
    }

    public void setnIsSelect(int nIsSelect)
    {
        this.isSelect = nIsSelect;
    }

    public RecommendInteresting()
    {
    }

    /**
     * Returns 0 since the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.id);
        dest.writeString(this.photo);
        dest.writeString(this.name);
        // isSelect is written last and must stay last in the constructor too; reading ints and
        // strings out of step would shift every later field.
        dest.writeInt(this.isSelect);
    }

    protected RecommendInteresting(Parcel in)
    {
        this.id = in.readInt();
        this.photo = in.readString();
        this.name = in.readString();
        this.isSelect = in.readInt();
    }

    public static final Creator<RecommendInteresting> CREATOR = new Creator<RecommendInteresting>()
    {
        @Override
        public RecommendInteresting createFromParcel(Parcel source)
        {
            return new RecommendInteresting(source);
        }

        @Override
        public RecommendInteresting[] newArray(int size)
        {
            return new RecommendInteresting[size];
        }
    };
}
