/*
 * Pairs a user id with a photo string; Discovery keeps a list of these, and both fields stay at
 * zero and null until set.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class DiscoveryHeaderAvatar implements Serializable {

    private static final long serialVersionUID = -7667919881861491920L;

    private int userId;
    private String userPhoto;

    public int getnUserID() {
        return userId;
    }

    public void setnUserID(int userId) {
        this.userId = userId;
    }

    public String getStrUserPhoto() {
        return userPhoto;
    }

    public void setStrUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public DiscoveryHeaderAvatar() {
        super();
    }

}
