/*
 * Holds one message record with a user id, a message id, a type code, a content string, a url
 * string and an int time, each exposed through a getter and setter with no checks. It extends
 * MsgModel and so inherits Serializable.
 */
package com.lanvinex.miracle.model;

public class MsgSystem extends MsgModel
{
    private int userId;
    private int msgId;
    private int sysMsgType;
    private String content;
    private int time;
    private String url;

    public int getnMsgID()
    {
        return msgId;
    }

    public void setnMsgID(int nMsgID)
    {
        this.msgId = nMsgID;
    }

    //消息内容
    public String getStrContent()
    {
        return content;
    }

    public void setStrContent(String strContent)
    {
        this.content = strContent;
    }

    public int getnTime()
    {
        return time;
    }

    public void setnTime(int nTime)
    {
        this.time = nTime;
    }

    /**
     * Returns the stored type code as given; nothing in this class maps a value to behaviour.
     */
    public int getnSysMsgType()
    {
        return sysMsgType;
    }

    public void setnSysMsgType(int nSysMsgType)
    {
        this.sysMsgType = nSysMsgType;
    }

    public String getStrUrl()
    {
        return url;
    }

    public void setStrUrl(String strUrl)
    {
        this.url = strUrl;
    }

    public int getnUserID()
    {
        return userId;
    }

    public void setnUserID(int nUserID)
    {
        this.userId = nUserID;
    }
}
