/*
 * Pairs an app User with a Conversation from the imported io.rong.imlib library, so one object
 * carries both. Both fields are set and read through plain accessors with no defaults.
 */
package com.lanvinex.miracle.model;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;

public class UIConversion implements Serializable
{
    private User user;
    
    private Conversation rConversation;

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public Conversation getrConversation()
    {
        return rConversation;
    }

    public void setrConversation(Conversation rConversation)
    {
        this.rConversation = rConversation;
    }
    
}
