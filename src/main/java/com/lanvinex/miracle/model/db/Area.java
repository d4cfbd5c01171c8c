package com.lanvinex.miracle.model.db;

import java.io.Serializable;

/**
 * An area as the pickers show it: AreaDao copies it from a stored area and adds how many areas
 * lie directly under it.
 */
public class Area implements Serializable {

    private int id;
    private int topid;
    private int parentid;
    private String name;
    private int childCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTopid() {
        return topid;
    }

    public void setTopid(int topid) {
        this.topid = topid;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
