/*
 * Carries two Subscription values, nNewsID and strHashKey, as a smaller serializable object.
 * toItem builds one by copying those values from a Subscription, and the setters let callers fill
 * one directly.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class SubcriptionHttp implements Serializable
{

    private static final long serialVersionUID = 5807175997376352682L;

    private int nNewsID;

    private String strHashKey;

    /**
     * @return the nNewsID
     */
    public int getnNewsID()
    {
        return nNewsID;
    }

    /**
     * @param nNewsID the nNewsID to set
     */ 
    public void setnNewsID(int nNewsID)
    {
        this.nNewsID = nNewsID;
    }

    /**
     * @return the strHashKey
     */
    public String getStrHashKey()
    {
        return strHashKey;
    }

    /**
     * @param strHashKey the strHashKey to set
     */
    public void setStrHashKey(String strHashKey)
    {
        this.strHashKey = strHashKey;
    }

    /**
     * Returns null for a null subscription instead of throwing; otherwise it copies both values.
     * Subscription.getStrHashKey turns a null key into an empty string, so a key copied from a
     * Subscription is never null.
     */
    public static SubcriptionHttp toItem(Subscription subscription)
    {
        SubcriptionHttp subcription = null;
        if(subscription != null)
        {
            subcription = new SubcriptionHttp();
            subcription.setnNewsID(subscription.getnNewsID());
            subcription.setStrHashKey(subscription.getStrHashKey());
        }
        return subcription;
    }

}
