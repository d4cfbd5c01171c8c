/*
 * Holds one post card record: ids for the card, the user and the template, a card photo string, an
 * int time, type and status codes, the content text, a to-name and to-mobile string, and the
 * user's name, nick name, agency name and photo. All access goes through getters and setters that
 * store and return fields unchanged, with no checks on the strings or the codes. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class PostCard implements Serializable
{
    /**
     * Because the id is fixed, Java still reads older serialized copies after fields are added;
     * fields absent from the stream come back as 0 or null.
     */
    private static final long serialVersionUID = 7494783099270658251L;

    private int postCardId;
    private int userId;
    private int templateId;
    private String postCardPhoto;
    private int time;
    private int postCardType;
    private int postCardStatus;
    private String content;
    private String toName;
    private String toMobile;

    /**
     * These four display strings sit beside userId but are stored separately, so nothing here
     * keeps them matching the user that id names.
     */
    private String userName;
    private String nickName;
    private String agencyName;
    private String photo;
    
    public String getStrPostCardPhoto()
    {
        return postCardPhoto;
    }

    public void setStrPostCardPhoto(String strPostCardPhoto)
    {
        this.postCardPhoto = strPostCardPhoto;
    }

    public int getnPostCardID()
    {
        return postCardId;
    }
    
    public void setnPostCardID(int nPostCardID)
    {
        this.postCardId = nPostCardID;
    }

    public int getnUserID()
    {
        return userId;
    }

    public void setnUserID(int nUserID)
    {
        this.userId = nUserID;
    }

    public int getnTemplateID()
    {
        return templateId;
    }

    /**
     * The parameter is named nTemplateId while the getter is getnTemplateID; both reach the
     * templateId field.
     */
    public void setnTemplateID(int nTemplateId)
    {
        this.templateId = nTemplateId;
    }

    public int getnTime()
    {
        return time;
    }

    public void setnTime(int nTime)
    {
        this.time = nTime;
    }

    public int getnPostCardType()
    {
        return postCardType;
    }

    public void setnPostCardType(int nPostCardType)
    {
        this.postCardType = nPostCardType;
    }

    public int getnPostCardStatus()
    {
        return postCardStatus;
    }

    public void setnPostCardStatus(int nPostCardStatus)
    {
        this.postCardStatus = nPostCardStatus;
    }

    public String getStrContent()
    {
        return content;
    }

    public void setStrContent(String strContent)
    {
        this.content = strContent;
    }

    public String getStrToName()
    {
        return toName;
    }

    public void setStrToName(String strToName)
    {
        this.toName = strToName;
    }

    public String getStrToMobile()
    {
        return toMobile;
    }

    public void setStrToMobile(String strToMobile)
    {
        this.toMobile = strToMobile;
    }

    public String getStrUserName()
    {
        return userName;
    }

    public void setStrUserName(String strUserName)
    {
        this.userName = strUserName;
    }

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

    public String getStrPhoto()
    {
        return photo;
    }

    public void setStrPhoto(String strPhoto)
    {
        this.photo = strPhoto;
    }
}
