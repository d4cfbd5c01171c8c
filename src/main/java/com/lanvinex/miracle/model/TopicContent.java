/*
 * Holds one content piece (a type string, a value string, a width and a height) and makes it
 * Parcelable so Android can pass it between components. writeToParcel and the protected Parcel
 * constructor must handle the fields in the same order. CREATOR is the hook Android uses to
 * rebuild instances and arrays.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicContent implements  Parcelable
{
    private String strType;

    private String strValue;

    private int nWidth;

    private int nHeight;

    public String getStrType()
    {
        return strType;
    }

    public void setStrType(String strType)
    {
        this.strType = strType;
    }

    public String getStrValue()
    {
        return strValue;
    }

    public void setStrValue(String strValue)
    {
        this.strValue = strValue;
    }

    public int getnWidth()
    {
        return nWidth;
    }

    public void setnWidth(int nWidth)
    {
        this.nWidth = nWidth;
    }

    public int getnHeight()
    {
        return nHeight;
    }

    public void setnHeight(int nHeight)
    {
        this.nHeight = nHeight;
    }

    public TopicContent(){}

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes strType, strValue, nWidth, nHeight in that order, and the Parcel constructor reads
     * them back in exactly this order. Adding a field means changing both methods at the same
     * place in the sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
      parcel.writeString(strType);
      parcel.writeString(strValue);
      parcel.writeInt(nWidth);
      parcel.writeInt(nHeight);
    }

    public static final Creator<TopicContent> CREATOR = new Creator<TopicContent>()
    {
        @Override
        public TopicContent createFromParcel(Parcel pc)
        {
            return new TopicContent(pc);
        }

        @Override
        public TopicContent[] newArray(int size)
        {
            return new TopicContent[size];
        }
    };

    protected TopicContent(Parcel parcel)
    {
        strType = parcel.readString();
        strValue = parcel.readString();
        nWidth = parcel.readInt();
        nHeight = parcel.readInt();
    }
}
