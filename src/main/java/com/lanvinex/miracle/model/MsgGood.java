/*
 * Holds one message record of this kind as plain mutable fields: user, good, topic, news and
 * message ids, a news type, the user's name, nick name and photo strings, the topic text, an
 * agency name and an int time. Each field is read and written only through its own getter and
 * setter, which store values without checks, so an unset int reads as 0 and an unset string as
 * null. It extends MsgModel and so can travel wherever that Serializable base type is accepted.
 */
package com.lanvinex.miracle.model;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * renaming a field changes it, and copies serialized before the change no longer read back.
 */
public class MsgGood extends MsgModel
{
    private int userId;
    private int goodId;
    private String userName;
    private String nickName;
    private int topicId;
    private int newsId;
    private String topic;
    private int newsType;
    private int msgId;
    private String agencyName;
    private int time;
    private String photo;

    /**
     * Accessor names differ from the field names, for example getStrAgencyName reads agencyName,
     * so renaming one side leaves the other untouched.
     */
    public String getStrAgencyName()
    {
        return agencyName;
    }

    public void setStrAgencyName(String strAgencyName)
    {
        this.agencyName = strAgencyName;
    }

    public int getnNewsType()
    {
        return newsType;
    }

    public void setnNewsType(int nNewsType)
    {
        this.newsType = nNewsType;
    }

    public int getnMsgID()
    {
        return msgId;
    }

    public void setnMsgID(int nMsgID)
    {
        this.msgId = nMsgID;
    }

    public int getnTime()
    {
        return time;
    }

    public void setnTime(int nTime)
    {
        this.time = nTime;
    }

    public int getnUserID()
    {
        return userId;
    }

    public void setnUserID(int nUserID)
    {
        this.userId = nUserID;
    }

    public int getnGoodID()
    {
        return goodId;
    }

    public void setnGoodID(int nGoodID)
    {
        this.goodId = nGoodID;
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

    public String getStrTopic()
    {
        return topic;
    }

    public void setStrTopic(String strTopic)
    {
        this.topic = strTopic;
    }

    public int getnTopicID()
    {
        return topicId;
    }

    public void setnTopicID(int nTopicID)
    {
        this.topicId = nTopicID;
    }

    public String getStrPhoto()
    {
        return photo;
    }

    public void setStrPhoto(String strPhoto)
    {
        this.photo = strPhoto;
    }

    public int getnNewsID()
    {
        return newsId;
    }

    public void setnNewsID(int nNewsID)
    {
        this.newsId = nNewsID;
    }
}
