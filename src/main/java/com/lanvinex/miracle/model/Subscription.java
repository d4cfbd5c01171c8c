/*
 * Holds one record keyed by nNewsID, with user fields, counters, topic and content text, image,
 * video, user and comment lists, and flags such as local and theSameSchool. Every String getter
 * returns an empty string when its field is null, and getImageList, getArrUserGoodList and
 * getArrCommentList return a new empty list when theirs is null. The setters store exactly what
 * they are given. equals and hashCode key on nNewsID alone, so two instances with the same nNewsID
 * count as the same entry in lists and hash-based collections.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Subscription implements Serializable
{
    private static final long serialVersionUID = 4343886329607778933L;

    /**
     * Identity key of the record: equals and hashCode read only this field.
     */
    private int nNewsID;

    private int nUserID;

    private int nOperationCount;

    private String strNickName;

    private String strUserName;

    private String strAgencyName;

    private String strPhoto;

    private int nType;

    private int nClass;

    private int nTime;

    private int nGoodCount;
    
    private int nNoGoodCount;
    
    private int nIsOfficial;
    
    private int nUserGoodStatus;

    private String strTopic;

    private String strContent;

    private List<ImageList> imageList;
    
    private List<VideoList> arrVideoList;
    
    private List<User> arrUserGoodList;
    
    private List<Comment> arrCommentList;

    private int nSchoolTopidCount;
    
    private int nTopicID;
    
    private int nNewsStatus;

    private String strHashKey;

    private int nCommentCount;

    private int nUserFollowStatus;

    private int nGender;

    private int nDistance;

    private String strUrl;

    private int nCategory;

    private List<ActivitySource> activitySource;

    private boolean  local;

    private boolean	 theSameSchool;   
    
    /**
     * Starts at 0 and changes only through setnHaveVideo; nothing in this class ties it to
     * arrVideoList.
     */
    private int nHaveVideo = 0;
    

    /**
     * Returns the stored list unchanged, so it is null until setActivitySource is called, the same
     * as getArrVideoList.
     */
    public List<ActivitySource> getActivitySource()
    {
        return activitySource;
    }

    public void setActivitySource(List<ActivitySource> activitySource)
    {
        this.activitySource = activitySource;
    }
    public int getnIsOfficial()
    {
        return nIsOfficial;
    }

    public void setnIsOfficial(int nIsOfficial)
    {
        this.nIsOfficial = nIsOfficial;
    }

    public boolean isTheSameSchool()
    {
        return theSameSchool;
    }

    public void setIsTheSameSchool(boolean theSameSchool)
    {
        this.theSameSchool = theSameSchool;
    }

    public int getnCategory()
    {
        return nCategory;
    }

    public void setnCategory(int nCategory)
    {
        this.nCategory = nCategory;
    }

    public boolean isLocal()
    {
        return local;
    }

    public void setLocal(boolean local)
    {
        this.local = local;
    }

    /**
     * Returns an empty string rather than null when unset; every other String getter in this class
     * follows the same pattern.
     */
    public String getStrUrl()
    {
        return strUrl == null ? "" : strUrl;
    }

    public void setStrUrl(String strUrl)
    {
        this.strUrl = strUrl;
    }

    public int getnDistance()
    {
        return nDistance;
    }

    public void setnDistance(int nDistance)
    {
        this.nDistance = nDistance;
    }

    public int getnGender()
    {
        return nGender;
    }

    public void setnGender(int nGender)
    {
        this.nGender = nGender;
    }

    public int getnCommentCount()
    {
        return nCommentCount;
    }

    public void setnCommentCount(int nCommentCount)
    {
        this.nCommentCount = nCommentCount;
    }

    public int getnUserFollowStatus()
    {
        return nUserFollowStatus;
    }

    public void setnUserFollowStatus(int nUserFollowStatus)
    {
        this.nUserFollowStatus = nUserFollowStatus;
    }

    /**
     * A null field yields a fresh empty ArrayList that is not stored back, so items added to the
     * returned list are not kept. Call setArrUserGoodList to keep changes; getArrCommentList and
     * getImageList behave the same way.
     */
    public List<User> getArrUserGoodList()
    {
        return arrUserGoodList == null ? new ArrayList<User>() : arrUserGoodList;
    }

    public void setArrUserGoodList(List<User> arrUserGoodList)
    {
        this.arrUserGoodList = arrUserGoodList;
    }

    public List<Comment> getArrCommentList()
    {
        return arrCommentList == null ? new ArrayList<Comment>(): arrCommentList;
    }

    public void setArrCommentList(List<Comment> arrCommentList)
    {
        this.arrCommentList = arrCommentList;
    }

    public int getnClass()
    {
        return nClass;
    }

    public void setnClass(int nClass)
    {
        this.nClass = nClass;
    }

    /**
     * SubcriptionHttp.toItem copies this empty-string default, so a converted item never carries a
     * null key.
     */
    public String getStrHashKey()
    {
        return strHashKey == null ? "" : strHashKey;
    }

    public void setStrHashKey(String strHashKey)
    {
        this.strHashKey = strHashKey;
    }

    public int getnNewsStatus()
    {
        return nNewsStatus;
    }

    public void setnNewsStatus(int nNewsStatus)
    {
        this.nNewsStatus = nNewsStatus;
    }

    public int getnSchoolTopidCount()
    {
        return nSchoolTopidCount;
    }

    public void setnSchoolTopidCount(int nSchoolTopidCount)
    {
        this.nSchoolTopidCount = nSchoolTopidCount;
    }

    public int getnType()
    {
        return nType;
    }

    public void setnType(int nType)
    {
        this.nType = nType;
    }

    public int getnTopicID()
    {
        return nTopicID;
    }

    public void setnTopicID(int nTopicID)
    {
        this.nTopicID = nTopicID;
    }

    public int getnOperationCount()
    {
        return nOperationCount;
    }

    public void setnOperationCount(int nOperationCount)
    {
        this.nOperationCount = nOperationCount;
    }

    public int getnUserGoodStatus()
    {
        return nUserGoodStatus;
    }

    public void setnUserGoodStatus(int nUserGoodStatus)
    {
        this.nUserGoodStatus = nUserGoodStatus;
    }

    public String getStrPhoto()
    {
        return strPhoto == null ? "" : strPhoto;
    }

    public void setStrPhoto(String strPhoto)
    {
        this.strPhoto = strPhoto;
    }

    public int getnNewsID()
    {
        return nNewsID;
    }

    public void setnNewsID(int nNewsID)
    {
        this.nNewsID = nNewsID;
    }

    public String getStrTopic()
    {
        return strTopic == null ? "" : strTopic;
    }

    public void setStrTopic(String strTopic)
    {
        this.strTopic = strTopic;
    }

    public String getStrContent()
    {
        return strContent == null ? "" : strContent;
    }

    public void setStrContent(String strContent)
    {
        this.strContent = strContent;
    }

    public int getnUserID()
    {
        return nUserID;
    }

    public void setnUserID(int nUserID)
    {
        this.nUserID = nUserID;
    }

    public int getnTime()
    {
        return nTime;
    }

    public void setnTime(int nTime)
    {
        this.nTime = nTime;
    }

    public String getStrNickName()
    {
        return strNickName == null ? "" : strNickName;
    }

    public void setStrNickName(String strNickName)
    {
        this.strNickName = strNickName;
    }

    public String getStrUserName()
    {
        return strUserName == null ? "" : strUserName;
    }

    public void setStrUserName(String strUserName)
    {
        this.strUserName = strUserName;
    }

    public String getStrAgencyName()
    {
        return strAgencyName == null ? "" : strAgencyName;
    }

    public void setStrAgencyName(String strAgencyName)
    {
        this.strAgencyName = strAgencyName;
    }

    public int getnGoodCount()
    {
        return nGoodCount;
    }

    public void setnGoodCount(int nGoodCount)
    {
        this.nGoodCount = nGoodCount;
    }

    public int getnNoGoodCount()
    {
        return nNoGoodCount;
    }

    public void setnNoGoodCount(int nNoGoodCount)
    {
        this.nNoGoodCount = nNoGoodCount;
    }

    public List<ImageList> getImageList()
    {
        return imageList == null ?  new ArrayList<ImageList>() : imageList;
    }

    public void setImageList(List<ImageList> imageList)
    {
        this.imageList = imageList;
    }

    /**
     * Unlike getImageList, getArrUserGoodList and getArrCommentList, this returns the field as is,
     * so it yields null until setArrVideoList stores a list.
     */
    public List<VideoList> getArrVideoList()
    {
		return arrVideoList;
	}

	public void setArrVideoList(List<VideoList> arrVideoList)
	{
		this.arrVideoList = arrVideoList;
	}

	public int getnHaveVideo()
	{
		return nHaveVideo;
	}

	public void setnHaveVideo(int nHaveVideo)
	{
		this.nHaveVideo = nHaveVideo;
	}

	/**
	 * Two subscriptions are equal when their nNewsID values match; for example, two instances with
	 * nNewsID 42 are equal even if every other field differs. Any other case, including objects of
	 * other types, falls back to Object identity, so contains, indexOf and remove on lists find
	 * items by nNewsID.
	 */
	@Override
	public boolean equals(Object obj)
    {
        if(obj instanceof Subscription)
        {
            Subscription subscription = (Subscription)obj;
            if(subscription.getnNewsID() == nNewsID)
            {
                return  true;
            }
            else
            {
                return super.equals(obj);
            }
        }
        return super.equals(obj);
    }

    /**
     * Returns nNewsID, which keeps hash-based collections consistent with equals. Equal instances
     * either share nNewsID or are the same object, so they always hash alike.
     */
    @Override
    public int hashCode()
    {
        return nNewsID;
    }
}
