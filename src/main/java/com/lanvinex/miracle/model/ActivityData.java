/*
 * Serializable record for one entry in an activity list: an ID, a name, a type and a class code, a
 * link URL, and small and big photo paths, each photo with its own width and height. The string
 * getters return an empty string instead of null, so callers can use the values without null
 * checks, while the int getters return the stored value unchanged. No serialVersionUID is declared
 * and the warning is suppressed, so Java computes one from the class shape; adding or removing a
 * field changes it, and earlier serialized instances then fail to deserialize.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

/**
 * 功能：活动列表
 */

@SuppressWarnings("serial")
public class ActivityData implements Serializable {
    private int nActivityID;
    private String strActivityName;
    private int nType;
    private String strActivitySmallPhoto;
    private int nSmallPhotoWidth;
    private int nSmallPhotoheight;
    private String strActivityBigPhoto;
    /**
     * The big photo width and height start at -1, while the small photo size starts at 0. A
     * reading of -1 therefore means the setter was never called or was given -1.
     */
    private int nBigPhotoWidth = -1;
    private int nBigPhotoheight = -1;
    private String strActivityUrl;
    private int nClass;	//活动类型

    public int getnClass() {
        return nClass;
    }

    public void setnClass(int nClass) {
        this.nClass = nClass;
    }

    /**
     * A null URL comes back as "", so an unset URL and an empty one look the same to callers.
     */
    public String getStrActivityUrl() {
        return strActivityUrl == null ? "" : strActivityUrl;
    }

    public void setStrActivityUrl(String strActivityUrl) {
        this.strActivityUrl = strActivityUrl;
    }

    public int getnActivityID() {
        return nActivityID;
    }

    public void setnActivityID(int nActivityID) {
        this.nActivityID = nActivityID;
    }

    public String getStrActivityName() {
        return strActivityName == null ? "" : strActivityName;
    }

    public void setStrActivityName(String strActivityName) {
        this.strActivityName = strActivityName;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    public String getStrActivitySmallPhoto() {
        return strActivitySmallPhoto == null ? "" : strActivitySmallPhoto;
    }

    public void setStrActivitySmallPhoto(String strActivitySmallPhoto) {
        this.strActivitySmallPhoto = strActivitySmallPhoto;
    }

    public int getnSmallPhotoWidth() {
        return nSmallPhotoWidth;
    }

    public void setnSmallPhotoWidth(int nSmallPhotoWidth) {
        this.nSmallPhotoWidth = nSmallPhotoWidth;
    }

    public int getnSmallPhotoheight() {
        return nSmallPhotoheight;
    }

    public void setnSmallPhotoheight(int nSmallPhotoheight) {
        this.nSmallPhotoheight = nSmallPhotoheight;
    }

    /**
     * Like the other string getters, this maps null to "" while the field itself keeps null.
     */
    public String getStrActivityBigPhoto() {
        return strActivityBigPhoto == null ? "" : strActivityBigPhoto;
    }

    public void setStrActivityBigPhoto(String strActivityBigPhoto) {
        this.strActivityBigPhoto = strActivityBigPhoto;
    }

    public int getnBigPhotoWidth() {
        return nBigPhotoWidth;
    }

    public void setnBigPhotoWidth(int nBigPhotoWidth) {
        this.nBigPhotoWidth = nBigPhotoWidth;
    }

    public int getnBigPhotoheight() {
        return nBigPhotoheight;
    }

    public void setnBigPhotoheight(int nBigPhotoheight) {
        this.nBigPhotoheight = nBigPhotoheight;
    }

}
