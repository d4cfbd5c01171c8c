/*
 * Holds one job category row in boxed fields so an absent column stays null, and implements
 * Parcelable by writing the seven fields to a Parcel and reading them back in the same order.
 * JobTypeDao fills these objects from the database and converts them to FourParameter items.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One job category. parentid places it under another category and type is the kind of job it
 * belongs to.
 */
public class JobType implements Parcelable {

    private Long id;
    private String name;
    private Integer parentid;
    private Integer type;
    private Integer sort;
    /**
     * JobTypeDao's queries keep only rows whose isdeleted is 0, so any other value, or null, hides
     * the category.
     */
    private Integer isdeleted;
    private Long updatetime;

    public JobType() {
    }

    /**
     * The argument order matches the column order id, name, parentid, type, sort, isdeleted,
     * updatetime that JobTypeDao.readEntity reads from the cursor.
     */
    public JobType(Long id, String name, Integer parentid, Integer type, Integer sort, Integer isdeleted, Long updatetime) {
        this.id = id;
        this.name = name;
        this.parentid = parentid;
        this.type = type;
        this.sort = sort;
        this.isdeleted = isdeleted;
        this.updatetime = updatetime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps nulls; the Parcel constructor reads in the same order.
        out.writeValue(this.id);
        // name is the only field written with writeString, so the constructor must read it with
        // readString at this same position.
        out.writeString(this.name);
        out.writeValue(this.parentid);
        out.writeValue(this.type);
        out.writeValue(this.sort);
        out.writeValue(this.isdeleted);
        out.writeValue(this.updatetime);
    }

    /**
     * Reads back the seven values in writeToParcel's order. Reading parentid and type the other
     * way round would swap them silently, since both are Integer.
     */
    protected JobType(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.parentid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sort = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isdeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<JobType> CREATOR = new Creator<JobType>() {
        @Override
        public JobType createFromParcel(Parcel source) {
            return new JobType(source);
        }

        @Override
        public JobType[] newArray(int size) {
            return new JobType[size];
        }
    };
}
