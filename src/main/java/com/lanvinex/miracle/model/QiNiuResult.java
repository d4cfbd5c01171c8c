/*
 * Holds three strings, hash, key and persistentId, with getters and setters named directly after
 * the fields, unlike the prefixed accessors of most classes here. It is Serializable with a
 * computed serialVersionUID.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class QiNiuResult implements Serializable
{
    private String hash;
    private String key;
    private String persistentId;

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getPersistentId()
    {
        return persistentId;
    }

    public void setPersistentId(String persistentId)
    {
        this.persistentId = persistentId;
    }
}
