/*
 * Mutable serializable record for one listing-style entry, holding twenty scalar and string fields
 * plus two lists of ShopComment and ImageArray objects. It is filled either all at once through
 * the twenty-argument constructor or piece by piece through the setters; the two lists and strUrl
 * can be set only through setters. No method checks or derives anything: every getter returns the
 * stored value and every setter overwrites it, so any rule about valid ranges lives in the calling
 * code.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

public class FleaMarketList implements Serializable {

    /**
     * Java serialization compares this value on read, so changing it makes previously serialized
     * FleaMarketList data fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 8780054739758495270L;

    /**
     * Serializing the object also serializes this list, which fails with NotSerializableException
     * if the list implementation or any element is not serializable.
     */
    private List<ShopComment> arrCommentList;

    private List<ImageArray> arrPictureList;

    private int nSecID = 0;

    private int nType = 0;

    private String strTitle;

    private String strDescription;

    private int nGiftType = 0;

    private int nCateID = 0;

    /**
     * Starts at -1 instead of 0, so an object built with the no-argument constructor holds -1 here
     * until setnUserID or the full constructor assigns a value.
     */
    private int nUserID = -1;

    private String strNickName;

    private String strPhoto;

    private int nCityID = 0;

    private int nAgencyID;

    private String strAgencyName;

    private int nTime = 0;

    /**
     * Kept as a float, so a price is held only to about seven significant digits; for example,
     * 19.99 is stored as the nearest float value, not exactly.
     */
    private float nPrice = 0;

    private float nOriginalPrice = 0;

    private int nStatus = 0;

    private int nFavCount = 0;

    private int nCommentCount = 0;

    private int nUserFavStatus = 0;

    /**
     * Also starts at -1, like nUserID, while the other int fields start at 0.
     */
    private int nDistance = -1;

    private String strUrl;

    /**
     * Leaves every field at its declared default: nUserID and nDistance at -1, the other numbers
     * at 0, and both lists, all strings and strUrl at null.
     */
    public FleaMarketList() {
        super();
    }

    /**
     * Assigns the twenty scalar and string fields in parameter order, without checks, so a passed
     * 0 or -1 simply replaces the defaults. arrCommentList, arrPictureList and strUrl are not
     * parameters and stay null until their setters are called.
     */
    public FleaMarketList(final int secID, final int type, final String title, final String description,
                          final int giftType, final int cateID, final int userID, final String nickName, final String photo,
                          final int cityID, final int agencyID, final String agencyName, final int time, final float price, final float originalPrice,
                          final int status, final int favCount, final int commentCount, final int userFavStatus, final int distance) {
        nSecID = secID;
        nType = type;
        strTitle = title;
        strDescription = description;
        nGiftType = giftType;
        nCateID = cateID;
        nUserID = userID;
        strNickName = nickName;
        strPhoto = photo;
        nCityID = cityID;
        nAgencyID = agencyID;
        strAgencyName = agencyName;
        nTime = time;
        nPrice = price;
        nOriginalPrice = originalPrice;
        nStatus = status;
        nFavCount = favCount;
        nCommentCount = commentCount;
        nUserFavStatus = userFavStatus;
        nDistance = distance;
    }

    public int getnSecID() {
        return nSecID;
    }

    public void setnSecID(final int nSecID) {
        this.nSecID = nSecID;
    }

    public int getnType() {
        return nType;
    }

    public void setnType(final int nType) {
        this.nType = nType;
    }

    public int getnGiftType() {
        return nGiftType;
    }

    public void setnGiftType(final int nGiftType) {
        this.nGiftType = nGiftType;
    }

    public int getnCateID() {
        return nCateID;
    }

    public void setnCateID(final int nCateID) {
        this.nCateID = nCateID;
    }

    public int getnUserID() {
        return nUserID;
    }

    public void setnUserID(final int nUserID) {
        this.nUserID = nUserID;
    }

    public String getStrNickName() {
        return strNickName;
    }

    public void setStrNickName(final String strNickName) {
        this.strNickName = strNickName;
    }

    public String getStrPhoto() {
        return strPhoto;
    }

    public void setStrPhoto(final String strPhoto) {
        this.strPhoto = strPhoto;
    }

    public int getnAgencyID() {
        return nAgencyID;
    }

    public void setnAgencyID(final int nAgencyID) {
        this.nAgencyID = nAgencyID;
    }

    public String getStrAgencyName() {
        return strAgencyName;
    }

    public void setStrAgencyName(final String strAgencyName) {
        this.strAgencyName = strAgencyName;
    }

    public int getnTime() {
        return nTime;
    }

    public void setnTime(final int nTime) {
        this.nTime = nTime;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(final String strTitle) {
        this.strTitle = strTitle;
    }

    public String getStrDescription() {
        return strDescription;
    }

    public void setStrDescription(final String strDescription) {
        this.strDescription = strDescription;
    }

    public int getnStatus() {
        return nStatus;
    }

    public void setnStatus(final int nStatus) {
        this.nStatus = nStatus;
    }

    public int getnFavCount() {
        return nFavCount;
    }

    public void setnFavCount(final int nFavCount) {
        this.nFavCount = nFavCount;
    }

    public int getnCommentCount() {
        return nCommentCount;
    }

    public void setnCommentCount(final int nCommentCount) {
        this.nCommentCount = nCommentCount;
    }

    public int getnUserFavStatus() {
        return nUserFavStatus;
    }

    public void setnUserFavStatus(final int nUserFavStatus) {
        this.nUserFavStatus = nUserFavStatus;
    }

    public String getStrUrl() {
        return strUrl;
    }

    public void setStrUrl(final String strUrl) {
        this.strUrl = strUrl;
    }

    public int getnDistance() {
        return nDistance;
    }

    public void setnDistance(final int nDistance) {
        this.nDistance = nDistance;
    }

    public List<ImageArray> getArrPictureList() {
        return arrPictureList;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up through getArrPictureList.
     */
    public void setArrPictureList(final List<ImageArray> arrPictureList) {
        this.arrPictureList = arrPictureList;
    }

    public int getnCityID() {
        return nCityID;
    }

    public void setnCityID(final int nCityID) {
        this.nCityID = nCityID;
    }

    public float getnPrice() {
        return nPrice;
    }

    public void setnPrice(final float nPrice) {
        this.nPrice = nPrice;
    }

    public float getnOriginalPrice() {
        return nOriginalPrice;
    }

    public void setnOriginalPrice(final float nOriginalPrice) {
        this.nOriginalPrice = nOriginalPrice;
    }

    public List<ShopComment> getArrCommentList() {
        return arrCommentList;
    }

    public void setArrCommentList(final List<ShopComment> arrCommentList) {
        this.arrCommentList = arrCommentList;
    }

}
