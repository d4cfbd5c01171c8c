/*
 * Holds search filter values as a Java-serializable bean: an int area id, a string area id, a
 * keyword and a salary id. It also offers two type-name string constants.
 */
package com.lanvinex.miracle.model;

import java.io.Serializable;

public class FilterJob implements Serializable {

    private static final long serialVersionUID = -6502001585648334059L;

    public static final String TYEP_NORMAL = "normal";
    public static final String TYEP_SEARCH = "search";
    private int areaId;
    private String keyWord;
    private int salaryId;
    /**
     * Kept separately from the int areaId; setting one never updates the other.
     */
    private String strAreaId;


    public int getnAreaID() {
        return areaId;
    }

    public void setnAreaID(int areaId) {
        this.areaId = areaId;
    }

    public String getStrKeyWord() {
        return keyWord;
    }

    public void setStrKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getnSalaryID() {
        return salaryId;
    }

    public void setnSalaryID(int salaryId) {
        this.salaryId = salaryId;
    }

    public String getStrAreaID() {
        return strAreaId;
    }

    public void setStrAreaID(String strAreaId) {
        this.strAreaId = strAreaId;
    }

    /**
     * Prints the keyword, the salary id and the string area id; the int areaId is not included.
     */
    @Override
    public String toString() {
        return "FilterJob [ strKeyWord=" + keyWord + ", nSalaryID=" + salaryId
                + "strAreaID=" + strAreaId +"]";
    }
}
