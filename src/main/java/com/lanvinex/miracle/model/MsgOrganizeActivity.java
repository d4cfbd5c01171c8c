/*
 * Holds one message record tied to an activity and an organization: a type code, user, message,
 * activity and organization ids, the activity and organization names and an int time, each behind
 * a plain getter and setter. It implements Serializable directly instead of extending MsgModel, so
 * it cannot be passed where a MsgModel is required.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * Serialized by Java's default mechanism with a computed serialVersionUID, so any change to its
 * fields or members makes copies serialized earlier fail to read back.
 */
public class MsgOrganizeActivity implements Serializable
{
    private int orgMsgType;
    private int userId;
    private int msgId;
    private int activityId;
    private int organizationId;
    private String activityName;
    private String organizationName;
    private int time;

    public int getnMsgID()
    {
        return msgId;
    }

    public void setnMsgID(int nMsgID)
    {
        this.msgId = nMsgID;
    }

    public int getnActivityID()
    {
        return activityId;
    }

    public void setnActivityID(int nActivityID)
    {
        this.activityId = nActivityID;
    }

    public String getStrActivityName()
    {
        return activityName;
    }

    public void setStrActivityName(String strActivityName)
    {
        this.activityName = strActivityName;
    }

    public int getnOrganizationID()
    {
        return organizationId;
    }

    public void setnOrganizationID(int nOrganizationID)
    {
        this.organizationId = nOrganizationID;
    }

    public String getStrOrganizationName()
    {
        return organizationName;
    }

    public void setStrOrganizationName(String strOrganizationName)
    {
        this.organizationName = strOrganizationName;
    }

    public int getnTime()
    {
        return time;
    }

    public void setnTime(int nTime)
    {
        this.time = nTime;
    }

    public int getnOrgMsgType()
    {
        return orgMsgType;
    }

    public void setnOrgMsgType(int nOrgMsgType)
    {
        this.orgMsgType = nOrgMsgType;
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
