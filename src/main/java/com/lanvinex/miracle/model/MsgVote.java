/*
 * Holds one message record about a vote option: the option's id and name alongside message, user,
 * news and topic ids, a news type, the user's name, nick name and photo strings, the topic text
 * and an int time. Each field is reached only through its own getter and setter, which store and
 * return values without checks, so a missing int reads as 0 and a missing string as null. It
 * extends MsgModel and so is Serializable through that base.
 */
package com.lanvinex.miracle.model;

public class MsgVote extends MsgModel
{
    private int newsType;
    private int msgId;
    private int time;
    private int userId;
    private int newsId;
    private int topicId;
    private String topic;
    private int optionId;
    private String optionName;
    private String userName;
    private String nickName;
    private String photo;

    public int getnNewsType()
    {
        return newsType;
    }

    public void setnNewsType(int nNewsType)
    {
        this.newsType = nNewsType;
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

    /**
     * optionId and optionName are set independently, and nothing here keeps them describing the
     * same option, so a caller that changes one must also set the other.
     */
    public int getnOptionID()
    {
        return optionId;
    }

    public void setnOptionID(int nOptionID)
    {
        this.optionId = nOptionID;
    }

    public String getStrOptionName()
    {
        return optionName;
    }

    public void setStrOptionName(String strOptionName)
    {
        this.optionName = strOptionName;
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

    public int getnMsgID()
    {
        return msgId;
    }

    public void setnMsgID(int nMsgID)
    {
        this.msgId = nMsgID;
    }
}
