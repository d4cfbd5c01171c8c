/*
 * Holds one group type with an int id, photo and name strings and an isSelected int, behind plain
 * getters and setters. It is Serializable and, unlike RecommendInteresting, is not Parcelable.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class RecommendGroupType implements Serializable
{
    private int id;
    private String photo;
    private String name;
    private int isSelected;

    public int getIsSelected()
    {
        return isSelected;
    }

    public void setIsSelected(int isSelected)
    {
        this.isSelected = isSelected;
    }

    public int getnID()
    {
        return id;
    }

    public void setnID(int nID)
    {
        this.id = nID;
    }

    public String getStrName()
    {
        return name;
    }

    public void setStrName(String strName)
    {
        this.name = strName;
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
