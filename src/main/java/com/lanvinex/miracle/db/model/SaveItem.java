/*
 * A plain bean with a getter and a setter per field and no checks. The accessor names keep the
 * field prefixes as they stand, e.g. getnSaveID and getStrJson, so renaming a field means renaming
 * its accessors too. Nothing here ties the separate fields to the values inside strJson, and any
 * consistency between them is left to the code that fills the item.
 */
package com.lanvinex.miracle.db.model;

/**
 * One cached moment in LogDatabase: the news id, its time, topic and class, and the whole
 * moment as JSON.
 */
public class SaveItem {

    private int nSaveID;
    private int nTime;
    private String strJson;
    private int nNewsStatus;
    private int nTopic;
    private int nClass;

    public int getnSaveID() {
        return nSaveID;
    }

    public void setnSaveID(int nSaveID) {
        this.nSaveID = nSaveID;
    }

    public int getnTime() {
        return nTime;
    }

    public void setnTime(int nTime) {
        this.nTime = nTime;
    }

    public String getStrJson() {
        return strJson;
    }

    public void setStrJson(String strJson) {
        this.strJson = strJson;
    }

    public int getnNewsStatus() {
        return nNewsStatus;
    }

    public void setnNewsStatus(int nNewsStatus) {
        this.nNewsStatus = nNewsStatus;
    }

    public int getnTopic() {
        return nTopic;
    }

    public void setnTopic(int nTopic) {
        this.nTopic = nTopic;
    }

    public int getnClass() {
        return nClass;
    }

    public void setnClass(int nClass) {
        this.nClass = nClass;
    }
}
