/*
 * Describes one shared item, with its photo dimensions, counters and a list of follower avatars,
 * and is Java-serializable. Its string getters return an empty string in place of null, and the
 * avatar-list getter returns an empty list, so callers can use results without null checks. The
 * setters store whatever they are given, including null.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Discovery implements Serializable {

    private static final long serialVersionUID = 8426357228113279591L;

    private int shareId;
    private String shareName;
    private String shareUrl;
    private String photo;
    private int photoWidth;
    private int photoHeight;

    /**
     * Stores every argument as given, including the list reference, so later changes to that list
     * appear in this object.
     */
    public Discovery(int shareId, String shareName, String shareUrl, String photo, int photoWidth, int photoHeight, List<DiscoveryHeaderAvatar> followUserList, int joinCount, int clickCount) {
        this.shareId = shareId;
        this.shareName = shareName;
        this.shareUrl = shareUrl;
        this.photo = photo;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;
        this.followUserList = followUserList;
        this.joinCount = joinCount;
        this.clickCount = clickCount;
    }

    private List<DiscoveryHeaderAvatar> followUserList;
    private int joinCount;
    private int clickCount;

    public int getnShareID() {
        return shareId;
    }

    public void setnShareID(int shareId) {
        this.shareId = shareId;
    }

    public String getStrShareName() {
        return shareName==null?"":shareName;
    }

    public void setStrShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getStrShareUrl() {
        return shareUrl==null?"":shareUrl;
    }

    public void setStrShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getStrPhoto() {
        return photo==null?"":photo;
    }

    public void setStrPhoto(String photo) {
        this.photo = photo;
    }

    public int getnPhotoWidth() {
        return photoWidth;
    }

    public void setnPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getnPhotoheight() {
        return photoHeight;
    }

    public void setnPhotoheight(int photoHeight) {
        this.photoHeight = photoHeight;
    }

    public List<DiscoveryHeaderAvatar> getArrFollowUserList() {
        // When the field is null, a fresh ArrayList is returned on every call and never stored, so
        // items added to it are lost; set a list first to keep additions.
        return followUserList==null?new ArrayList<DiscoveryHeaderAvatar>():followUserList;
    }

    public void setArrFollowUserList(List<DiscoveryHeaderAvatar> followUserList) {
        this.followUserList = followUserList;
    }

    public int getnJoinCount() {
        return joinCount;
    }

    public void setnJoinCount(int joinCount) {
        this.joinCount = joinCount;
    }

    public int getnClickCount() {
        return clickCount;
    }

    public void setnClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * Leaves counts and sizes at zero and every reference null; the null-masking getters still
     * return empty values.
     */
    public Discovery() {
        super();
    }
}
