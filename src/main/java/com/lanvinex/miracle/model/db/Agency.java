package com.lanvinex.miracle.model.db;

import java.io.Serializable;

/**
 * An agency (school) as the pickers show it: AgencyDao copies it from a stored agency, with the
 * row id as tempId. The location search adds its distance, and the natural order is nearest
 * first, with agencies of unknown distance last.
 */
public class Agency implements Serializable, Comparable<Agency> {

    private int tempId;
    private String name;
    private Integer cityid;
    private String firstchar;
    private Double nDistance;

    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCityid() {
        return cityid;
    }

    public void setCityid(Integer cityid) {
        this.cityid = cityid;
    }

    public String getFirstchar() {
        return firstchar;
    }

    public void setFirstchar(String firstchar) {
        this.firstchar = firstchar;
    }

    public Double getnDistance() {
        return nDistance;
    }

    public void setnDistance(double nDistance) {
        this.nDistance = nDistance;
    }

    @Override
    public int compareTo(Agency another) {
        if (nDistance == null) {
            return another.nDistance == null ? 0 : 1;
        }
        if (another.nDistance == null) {
            return -1;
        }
        return Double.compare(nDistance, another.nDistance);
    }
}
