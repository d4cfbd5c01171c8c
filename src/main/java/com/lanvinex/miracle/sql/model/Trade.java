/*
 * Carries one trade row as nullable wrapper fields: id, name, parent id, sort position, deleted
 * flag, create and update times, and a hot value. It can travel between Android components as a
 * Parcelable. writeToParcel and the protected Parcel constructor move the eight fields in one
 * fixed order, and CREATOR is how Android reaches that constructor.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the trade (industry) table. Field order matches the column order in
 * TradeDao.Properties and the parcel order.
 */
public class Trade implements Parcelable {

    private Long id;
    private String name;
    private Integer parentid;
    private Integer sort;
    private Integer isdeleted;
    private Long createtime;
    private Long updatetime;
    private Integer hot;

    public Trade() {
    }

    /**
     * Arguments follow the field order. createtime and updatetime are both Long and parentid,
     * sort, isdeleted and hot are all Integer, so the compiler cannot catch a swap among
     * same-typed arguments.
     */
    public Trade(Long id, String name, Integer parentid, Integer sort, Integer isdeleted, Long createtime,
                 Long updatetime, Integer hot) {
        this.id = id;
        this.name = name;
        this.parentid = parentid;
        this.sort = sort;
        this.isdeleted = isdeleted;
        this.createtime = createtime;
        this.updatetime = updatetime;
        this.hot = hot;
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

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public Integer getHot() {
        return hot;
    }

    public void setHot(Integer hot) {
        this.hot = hot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue keeps nulls; the Parcel constructor reads in the same order.
        out.writeValue(this.id);
        // writeString carries a null name as well, so no field needs a null check before writing.
        out.writeString(this.name);
        // writeValue writes a type tag before each Integer or Long, which lets null through and
        // tells readValue what to return.
        out.writeValue(this.parentid);
        out.writeValue(this.sort);
        out.writeValue(this.isdeleted);
        out.writeValue(this.createtime);
        out.writeValue(this.updatetime);
        out.writeValue(this.hot);
    }

    /**
     * Reads must match the write order one for one. Reading out of order would either cast a value
     * to the wrong type and throw ClassCastException, or silently swap same-typed fields such as
     * createtime and updatetime.
     */
    protected Trade(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.parentid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sort = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isdeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createtime = (Long) in.readValue(Long.class.getClassLoader());
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
        this.hot = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild a Trade from a Parcel, for example from an
     * Intent extra.
     */
    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel source) {
            return new Trade(source);
        }

        @Override
        public Trade[] newArray(int size) {
            // newArray only allocates the array; its elements stay null until Android fills them.
            return new Trade[size];
        }
    };
}
