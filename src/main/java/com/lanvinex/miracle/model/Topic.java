/*
 * Serializable holder for a topic's ID, text and type, with plain getters and setters and no
 * defaults, so getStrTopic returns null until it is set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class Topic implements Serializable
{
    private static final long serialVersionUID = -2744067484415276931L;

    private int nTopicID;

    private String strTopic;

    private int nType;

    public int getnTopicID()
    {
        return nTopicID;
    }

    public void setnTopicID(int nTopicID)
    {
        this.nTopicID = nTopicID;
    }

    public String getStrTopic()
    {
        return strTopic;
    }

    public void setStrTopic(String strTopic)
    {
        this.strTopic = strTopic;
    }

    public int getnType()
    {
        return nType;
    }

    public void setnType(int nType)
    {
        this.nType = nType;
    }

}
