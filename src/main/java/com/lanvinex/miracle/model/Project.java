/*
 * Holds one project record with project, agency, activity and organization ids, names for the
 * project, agency and organization, an organization photo string, an int time, the content text, a
 * project photo with int width and height, and three vote-related ints: the user's vote status,
 * the vote count and the ranking. Each value is a plain field behind a getter and setter that
 * neither validate nor compute anything, so the count and ranking are only what the caller last
 * stored. It is Serializable through Java's default mechanism.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes it from the class shape, and adding or
 * renaming a field invalidates copies serialized before.
 */
public class Project implements Serializable
{
    private int projectId;
    private int agencyId;
    private int activityId;
    private int organizationId;
    private String organizationName;
    private String projectName;
    private String agencyName;
    private String organizationPhoto;
    private int time;
    private String content;
    private String projectPhoto;
    private int projectPhotoWidth;
    private int projectPhotoHeight;
    private int userVoteStatus;
    private int voteCount;
    private int ranking;

    public int getnAgencyID()
    {
        return agencyId;
    }

    public void setnAgencyID(int nAgencyID)
    {
        this.agencyId = nAgencyID;
    }

    public int getnProjectID()
    {
        return projectId;
    }

    public void setnProjectID(int nProjectID)
    {
        this.projectId = nProjectID;
    }

    public int getnActivityID()
    {
        return activityId;
    }

    public void setnActivityID(int nActivityID)
    {
        this.activityId = nActivityID;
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

    public String getStrProjectName()
    {
        return projectName;
    }

    public void setStrProjectName(String strProjectName)
    {
        this.projectName = strProjectName;
    }

    public String getStrAgencyName()
    {
        return agencyName;
    }

    public void setStrAgencyName(String strAgencyName)
    {
        this.agencyName = strAgencyName;
    }

    public String getStrOrganizationPhoto()
    {
        return organizationPhoto;
    }

    public void setStrOrganizationPhoto(String strOrganizationPhoto)
    {
        this.organizationPhoto = strOrganizationPhoto;
    }

    public int getnTime()
    {
        return time;
    }

    public void setnTime(int nTime)
    {
        this.time = nTime;
    }

    public String getStrContent()
    {
        return content;
    }

    public void setStrContent(String strContent)
    {
        this.content = strContent;
    }

    public String getStrProjectPhoto()
    {
        return projectPhoto;
    }

    public void setStrProjectPhoto(String strProjectPhoto)
    {
        this.projectPhoto = strProjectPhoto;
    }

    /**
     * Width and height are stored apart from the photo string and stay 0 until set.
     */
    public int getnProjectPhotoWidth()
    {
        return projectPhotoWidth;
    }

    public void setnProjectPhotoWidth(int nProjectPhotoWidth)
    {
        this.projectPhotoWidth = nProjectPhotoWidth;
    }

    public int getnProjectPhotoHeight()
    {
        return projectPhotoHeight;
    }

    public void setnProjectPhotoHeight(int nProjectPhotoHeight)
    {
        this.projectPhotoHeight = nProjectPhotoHeight;
    }

    /**
     * Stored as a raw int with no meaning mapped to any value; setting it never touches voteCount,
     * so a caller that changes the user's vote must update the count itself.
     */
    public int getnUserVoteStatus()
    {
        return userVoteStatus;
    }

    public void setnUserVoteStatus(int nUserVoteStatus)
    {
        this.userVoteStatus = nUserVoteStatus;
    }

    public int getnVoteCount()
    {
        return voteCount;
    }

    public void setnVoteCount(int nVoteCount)
    {
        this.voteCount = nVoteCount;
    }

    /**
     * ranking is independent of voteCount here; changing the count leaves the ranking as last set.
     */
    public int getnRanking()
    {
        return ranking;
    }

    public void setnRanking(int nRanking)
    {
        this.ranking = nRanking;
    }
}
