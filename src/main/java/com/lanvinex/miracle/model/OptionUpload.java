/*
 * Serializable holder of a single option id; the fixed serialVersionUID keeps the stream id stable
 * when the class body changes.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class OptionUpload implements Serializable
{
    private static final long serialVersionUID = -656039701789747998L;

    private int optionId;

    public int getnOptionID()
    {
        return optionId;
    }

    public void setnOptionID(int nOptionID)
    {
        this.optionId = nOptionID;
    }
}
