/*
 * Holds one user's entry with user and agency ids, an agency name, nick name and photo string, and
 * three ints for push card day, time and count, each through a getter and setter that store values
 * unchanged. It is Serializable with a fixed serialVersionUID.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class PunchCard implements Serializable
{
    /**
     * A fixed id lets Java keep reading older serialized copies after fields are added; the new
     * fields then read as 0 or null.
     */
    private static final long serialVersionUID = -331439868242702308L;
    private int userId;
    private String agencyName;
    private String nickName;
    private String photo;
    private int pushCardDay;
    private int pushCardTime;
    private int pushCardCount;
    private int agencyId;

    public String getStrNickName()
    {
        return nickName;
    }

    public void setStrNickName(String strNickName)
    {
        this.nickName = strNickName;
    }

    public String getStrAgencyName()
    {
        return agencyName;
    }

    public void setStrAgencyName(String strAgencyName)
    {
        this.agencyName = strAgencyName;
    }

    public int getnUserID()
    {
        return userId;
    }

    public void setnUserID(int nUserID)
    {
        this.userId = nUserID;
    }

    public int getnPushCardDay()
    {
        return pushCardDay;
    }

    public void setnPushCardDay(int nPushCardDay)
    {
        this.pushCardDay = nPushCardDay;
    }

    public int getnPushCardTime()
    {
        return pushCardTime;
    }

    public void setnPushCardTime(int nPushCardTime)
    {
        this.pushCardTime = nPushCardTime;
    }

    public int getnPushCardCount()
    {
        return pushCardCount;
    }

    public void setnPushCardCount(int nPushCardCount)
    {
        this.pushCardCount = nPushCardCount;
    }

    /**
     * Spelled getnAgencyid with a lower-case id, unlike getnUserID in the same class; each reads
     * the field of the matching name.
     */
    public int getnAgencyid()
    {
        return agencyId;
    }

    public void setnAgencyid(int nAgencyid)
    {
        this.agencyId = nAgencyid;
    }

    public String getStrPhoto()
    {
        return photo;
    }

    public void setStrPhoto(String strPhoto)
    {
        this.photo = strPhoto;
    }
}
