/*
 * Holds one profile entry, with an alumni id, real name, photo, honor, career, ints for upper
 * count, rank and hot, an agency id and name, a personal introduction, a trend string and an upper
 * status, and moves it between Android components as a Parcelable. Getters and setters only store
 * and return fields. writeToParcel and the Parcel constructor handle all thirteen fields in one
 * fixed order, and CREATOR is what Android uses to rebuild instances from a Parcel. The class is
 * not Serializable.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OutStandingClassmate implements Parcelable
{
    private int alumniId;
    private String realname;
    private String photo;
    private String honor;
    private String career;
    private int upperCount;
    private int rankNum;
    private int hot;
    private int agencyId;
    private String agencyName;
    private String personalIntro;
    private String trend;
    private int alumniUpperStatus;

    /**
     * alumniUpperStatus is the last field written to and read from the Parcel, even though its
     * accessors come first in the class.
     */
    public int getnAlumniUpperStatus()
    {
        return alumniUpperStatus;
    }

    public void setnAlumniUpperStatus(int nAlumniUpperStatus)
    {
        this.alumniUpperStatus = nAlumniUpperStatus;
    }

    public int getnAlumniID()
    {
        return alumniId;
    }

    public void setnAlumniID(int nAlumniID)
    {
        this.alumniId = nAlumniID;
    }

    public String getStrRealname()
    {
        return realname;
    }

    public void setStrRealname(String strRealname)
    {
        this.realname = strRealname;
    }

    public String getStrPhoto()
    {
        return photo;
    }

    public void setStrPhoto(String strPhoto)
    {
        this.photo = strPhoto;
    }

    public String getStrCareer()
    {
        return career;
    }

    public void setStrCareer(String strCareer)
    {
        this.career = strCareer;
    }

    public int getnUppercount()
    {
        return upperCount;
    }

    public void setnUppercount(int nUppercount)
    {
        this.upperCount = nUppercount;
    }

    public int getnRankNum()
    {
        return rankNum;
    }

    public void setnRankNum(int nRankNum)
    {
        this.rankNum = nRankNum;
    }

    public int getnHot()
    {
        return hot;
    }

    public void setnHot(int nHot)
    {
        this.hot = nHot;
    }

    public int getnAgencyid()
    {
        return agencyId;
    }

    public void setnAgencyid(int nAgencyid)
    {
        this.agencyId = nAgencyid;
    }

    public String getStrAgencyname()
    {
        return agencyName;
    }

    public void setStrAgencyname(String strAgencyname)
    {
        this.agencyName = strAgencyname;
    }

    public String getStrHonor()
    {
        return honor;
    }

    public void setStrHonor(String strHonor)
    {
        this.honor = strHonor;
    }

    public String getStrPersonalIntro()
    {
        return personalIntro;
    }

    public void setStrPersonalIntro(String strPersonalIntro)
    {
        this.personalIntro = strPersonalIntro;
    }

    public String getStrTrend()
    {
        return trend;
    }

    public void setStrTrend(String strTrend)
    {
        this.trend = strTrend;
    }

    /**
     * No-argument constructor for building an instance field by field through the setters; the
     * Parcel constructor below is the one CREATOR calls.
     */
    public OutStandingClassmate()
    {
    }

    /**
     * Writes each field as an int or a string in a fixed sequence; a new field must go at the same
     * position here and in the Parcel constructor, or every later field is read from the wrong
     * slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.alumniId);
        dest.writeString(this.realname);
        dest.writeString(this.photo);
        dest.writeString(this.honor);
        dest.writeString(this.career);
        dest.writeInt(this.upperCount);
        dest.writeInt(this.rankNum);
        dest.writeInt(this.hot);
        dest.writeInt(this.agencyId);
        dest.writeString(this.agencyName);
        dest.writeString(this.personalIntro);
        dest.writeString(this.trend);
        dest.writeInt(this.alumniUpperStatus);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; for example the fourth read is
     * honor because honor was the fourth value written.
     */
    protected OutStandingClassmate(Parcel in)
    {
        this.alumniId = in.readInt();
        this.realname = in.readString();
        this.photo = in.readString();
        this.honor = in.readString();
        this.career = in.readString();
        this.upperCount = in.readInt();
        this.rankNum = in.readInt();
        this.hot = in.readInt();
        this.agencyId = in.readInt();
        this.agencyName = in.readString();
        this.personalIntro = in.readString();
        this.trend = in.readString();
        this.alumniUpperStatus = in.readInt();
    }

    public static final Creator<OutStandingClassmate> CREATOR = new Creator<OutStandingClassmate>()
    {
        @Override
        public OutStandingClassmate createFromParcel(Parcel source)
        {
            return new OutStandingClassmate(source);
        }

        @Override
        public OutStandingClassmate[] newArray(int size)
        {
            return new OutStandingClassmate[size];
        }
    };
}
