/*
 * Holds a server response made of a status flag, a pass value, an error message, a total count and
 * a list of ArrUserRankList entries. Callers fill it through setters and read it through getters,
 * with no defaults or checks.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;
import java.util.List;

//服务器返回值格式
public class TalentRankDay implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int				nFlag;				//flag：标志位
    private int				nIsPass;
    private String			strError;
    private int				nTotal;
    /**
     * The getter returns the stored list as is, so it is null when none was set. nTotal is stored
     * separately and is not derived from the list's size.
     */
    private List<ArrUserRankList>	rankLists;

    public int getnFlag()
    {
        return nFlag;
    }

    public void setnFlag(int nFlag)
    {
        this.nFlag = nFlag;
    }

    public int getnIsPass()
    {
        return nIsPass;
    }

    public void setnIsPass(int nIsPass)
    {
        this.nIsPass = nIsPass;
    }

    public String getStrError()
    {
        return strError;
    }

    public void setStrError(String strError)
    {
        this.strError = strError;
    }

    public int getnTotal()
    {
        return nTotal;
    }

    public void setnTotal(int nTotal)
    {
        this.nTotal = nTotal;
    }

    public List<ArrUserRankList> getRankLists()
    {
        return rankLists;
    }

    public void setRankLists(List<ArrUserRankList> rankLists)
    {
        this.rankLists = rankLists;
    }
    
}
