/*
 * Holds one category row in boxed fields so that a missing value stays null. It lets the row
 * travel between Android components as a Parcel by writing and reading its five fields in one
 * fixed order.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One flea-market (second-hand) goods category.
 */
public class FleaCategory implements Parcelable {

    private Long id;
    private String name;
    private Integer sort;
    /**
     * 0 marks a category still in use, because FleaCategoryDao.queryAll only returns rows whose
     * isdeleted equals 0.
     */
    private Integer isdeleted;
    private Long updatetime;

    public FleaCategory() {
    }

    public FleaCategory(Long id, String name, Integer sort, Integer isdeleted, Long updatetime) {
        this.id = id;
        this.name = name;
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
        // writeString handles a null name on its own, so only the boxed numeric fields need
        // writeValue.
        out.writeString(this.name);
        out.writeValue(this.sort);
        out.writeValue(this.isdeleted);
        out.writeValue(this.updatetime);
    }

    /**
     * Must read the fields in exactly the order writeToParcel wrote them; swapping two readValue
     * calls would put one value in the wrong field or fail the cast.
     */
    protected FleaCategory(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.sort = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isdeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Creator<FleaCategory> CREATOR = new Creator<FleaCategory>() {
        @Override
        public FleaCategory createFromParcel(Parcel source) {
            // Parcel readers use this to rebuild the category through the protected constructor.
            return new FleaCategory(source);
        }

        @Override
        public FleaCategory[] newArray(int size) {
            return new FleaCategory[size];
        }
    };
}
