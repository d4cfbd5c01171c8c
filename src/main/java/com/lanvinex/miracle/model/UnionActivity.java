/*
 * Serializable holder for one activity record: IDs for the activity, user, organization and
 * agency; names and photos with their widths and heights; start and end times; address; text;
 * counts and status values. Every accessor reads or writes its own field directly, with no
 * defaults, conversion or checks, so String getters return null until set and int getters return
 * 0.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Adding, removing
 * or changing members changes that value, and copies serialized under the earlier structure can no
 * longer be read back.
 */
public class UnionActivity implements Serializable
{

    private int nActivityID;

    private int nJoinStatus;

    private int nUserID;

    private String strActivityName;

    private int nOrganizationID;

    private String strOrganizationName;

    private String strOrganizationPhoto;

    /**
     * The organization photo width and height are stored beside strOrganizationPhoto but are not
     * tied to it; setting a new photo leaves them unchanged.
     */
    private int nOrganizationPhotoWidth;

    private int nOrganizationPhotoHeight;

    private int nAgencyID;

    private String strAgencyName;

    /**
     * nStartTime and nEndTime are independent ints; nothing here checks that the end comes after
     * the start.
     */
    private int nStartTime;

    private int nEndTime;

    private String strAddress;

    private String strContent;

    /**
     * nPeople and nJoinPeople are separate counts; the class neither compares them nor updates one
     * from the other.
     */
    private int nPeople;

    private String strActivityPhoto;

    /**
     * The activity photo width and height are stored apart from strActivityPhoto, so they match
     * the photo only if the caller sets all three.
     */
    private int nActivityPhotoWidth;

    private int nActivityPhotoHeight;

    /**
     * nGoodCount and nUserGoodStatus are stored separately; changing one through its setter leaves
     * the other as it was.
     */
    private int nGoodCount;

    /**
     * nTime is separate from nStartTime and nEndTime, and each setter changes only its own field.
     */
    private int nTime;

    private int nUserGoodStatus;

    /**
     * nActivityStatus and nJoinStatus are plain ints with no range check; their setters accept any
     * int value.
     */
    private int nActivityStatus;

    private int nJoinPeople;

    public int getnActivityStatus()
    {
        return nActivityStatus;
    }

    public void setnActivityStatus(int nActivityStatus)
    {
        this.nActivityStatus = nActivityStatus;
    }

    public int getnTime()
    {
        return nTime;
    }

    public void setnTime(int nTime)
    {
        this.nTime = nTime;
    }

    public int getnActivityID()
    {
        return nActivityID;
    }

    public void setnActivityID(int nActivityID)
    {
        this.nActivityID = nActivityID;
    }

    public int getnJoinStatus()
    {
        return nJoinStatus;
    }

    public void setnJoinStatus(int nJoinStatus)
    {
        this.nJoinStatus = nJoinStatus;
    }

    public int getnUserID()
    {
        return nUserID;
    }

    public void setnUserID(int nUserID)
    {
        this.nUserID = nUserID;
    }

    public String getStrActivityName()
    {
        return strActivityName;
    }

    public void setStrActivityName(String strActivityName)
    {
        this.strActivityName = strActivityName;
    }

    public int getnOrganizationID()
    {
        return nOrganizationID;
    }

    public void setnOrganizationID(int nOrganizationID)
    {
        this.nOrganizationID = nOrganizationID;
    }

    public String getStrOrganizationName()
    {
        return strOrganizationName;
    }

    public void setStrOrganizationName(String strOrganizationName)
    {
        this.strOrganizationName = strOrganizationName;
    }

    public String getStrOrganizationPhoto()
    {
        return strOrganizationPhoto;
    }

    public void setStrOrganizationPhoto(String strOrganizationPhoto)
    {
        this.strOrganizationPhoto = strOrganizationPhoto;
    }

    public int getnOrganizationPhotoWidth()
    {
        return nOrganizationPhotoWidth;
    }

    public void setnOrganizationPhotoWidth(int nOrganizationPhotoWidth)
    {
        this.nOrganizationPhotoWidth = nOrganizationPhotoWidth;
    }

    public int getnOrganizationPhotoHeight()
    {
        return nOrganizationPhotoHeight;
    }

    public void setnOrganizationPhotoHeight(int nOrganizationPhotoHeight)
    {
        this.nOrganizationPhotoHeight = nOrganizationPhotoHeight;
    }

    public int getnAgencyID()
    {
        return nAgencyID;
    }

    public void setnAgencyID(int nAgencyID)
    {
        this.nAgencyID = nAgencyID;
    }

    public String getStrAgencyName()
    {
        return strAgencyName;
    }

    public void setStrAgencyName(String strAgencyName)
    {
        this.strAgencyName = strAgencyName;
    }

    public int getnStartTime()
    {
        return nStartTime;
    }

    public void setnStartTime(int nStartTime)
    {
        this.nStartTime = nStartTime;
    }

    public int getnEndTime()
    {
        return nEndTime;
    }

    public void setnEndTime(int nEndTime)
    {
        this.nEndTime = nEndTime;
    }

    public String getStrAddress()
    {
        return strAddress;
    }

    public void setStrAddress(String strAddress)
    {
        this.strAddress = strAddress;
    }

    public String getStrContent()
    {
        return strContent;
    }

    public void setStrContent(String strContent)
    {
        this.strContent = strContent;
    }

    public int getnPeople()
    {
        return nPeople;
    }

    public void setnPeople(int nPeople)
    {
        this.nPeople = nPeople;
    }

    public String getStrActivityPhoto()
    {
        return strActivityPhoto;
    }

    public void setStrActivityPhoto(String strActivityPhoto)
    {
        this.strActivityPhoto = strActivityPhoto;
    }

    public int getnActivityPhotoWidth()
    {
        return nActivityPhotoWidth;
    }

    public void setnActivityPhotoWidth(int nActivityPhotoWidth)
    {
        this.nActivityPhotoWidth = nActivityPhotoWidth;
    }

    public int getnActivityPhotoHeight()
    {
        return nActivityPhotoHeight;
    }

    public void setnActivityPhotoHeight(int nActivityPhotoHeight)
    {
        this.nActivityPhotoHeight = nActivityPhotoHeight;
    }

    public int getnGoodCount()
    {
        return nGoodCount;
    }

    public void setnGoodCount(int nGoodCount)
    {
        this.nGoodCount = nGoodCount;
    }

    public int getnUserGoodStatus()
    {
        return nUserGoodStatus;
    }

    public void setnUserGoodStatus(int nUserGoodStatus)
    {
        this.nUserGoodStatus = nUserGoodStatus;
    }

    public int getnJoinPeople()
    {
        return nJoinPeople;
    }

    public void setnJoinPeople(int nJoinPeople)
    {
        this.nJoinPeople = nJoinPeople;
    }

}
