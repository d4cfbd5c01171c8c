/*
 * Holds one organization record: its id and name, the id and name of its agency, a photo string
 * with an int width and height, and an int status code. Every member is a plain getter and setter
 * pair with no validation, so the width and height are only what the caller stored and stay 0
 * until set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * Serializable with a computed serialVersionUID, so adding or renaming a field changes the
 * serialized form and older copies no longer deserialize.
 */
public class Organization implements Serializable
{
    private int organizationId;
    private String organizationName;
    private int agencyId;
    private String agencyName;
    private String organizationPhoto;
    private int organizationPhotoWidth;
    private int organizationPhotoHeight;
    private int status;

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

    public int getnAgencyID()
    {
        return agencyId;
    }

    public void setnAgencyID(int nAgencyID)
    {
        this.agencyId = nAgencyID;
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

    public int getnOrganizationPhotoWidth()
    {
        return organizationPhotoWidth;
    }

    public void setnOrganizationPhotoWidth(int nOrganizationPhotoWidth)
    {
        this.organizationPhotoWidth = nOrganizationPhotoWidth;
    }

    public int getnOrganizationPhotoHeight()
    {
        return organizationPhotoHeight;
    }

    public void setnOrganizationPhotoHeight(int nOrganizationPhotoHeight)
    {
        this.organizationPhotoHeight = nOrganizationPhotoHeight;
    }

    /**
     * Returns the status exactly as stored; this class attaches no meaning to its values.
     */
    public int getnStatus()
    {
        return status;
    }

    public void setnStatus(int nStatus)
    {
        this.status = nStatus;
    }
}
