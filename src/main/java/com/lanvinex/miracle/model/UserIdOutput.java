/*
 * Serializable wrapper for one user ID; its only constructor requires the ID, so there is no
 * no-argument constructor.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class UserIdOutput implements Serializable {
    private int nUserID;
    public UserIdOutput(int nUserID) {
        this.nUserID = nUserID;
    }

    public int getnUserID() {
        return nUserID;
    }

    public void setnUserID(int nUserID) {
        this.nUserID = nUserID;
    }
}
