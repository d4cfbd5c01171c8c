/*
 * Holds one message record of this kind, carrying message, user, news, topic and push card ids
 * together with a news type, the user's name, nick name and photo strings, the topic text and an
 * int time. Every member is a plain field with a getter and setter; nothing is validated,
 * defaulted or computed, so unset ints read as 0 and unset strings as null.
 */
package com.lanvinex.miracle.model;

/**
 * Inherits Serializable from MsgModel and declares no serialVersionUID, so Java derives one from
 * the class shape and changes here invalidate copies serialized before.
 */
public class MsgPushCard extends MsgModel
{
    private int newsType;
    private int msgId;
    private int time;
    private int userId;
    private int newsId;
    private int topicId;
    private String topic;
    private String userName;
    private String nickName;
    private String photo;
    private int pushCardId;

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

    public int getnNewsID()
    {
        return newsId;
    }

    public void setnNewsID(int nNewsID)
    {
        this.newsId = nNewsID;
    }

    public int getnUserID()
    {
        return userId;
    }

    public void setnUserID(int nUserID)
    {
        this.userId = nUserID;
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

    /**
     * pushCardId is the field specific to this class; the others match those of MsgGood except
     * goodId and agencyName.
     */
    public int getnPushCardID()
    {
        return pushCardId;
    }

    public void setnPushCardID(int nPushCardID)
    {
        this.pushCardId = nPushCardID;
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
