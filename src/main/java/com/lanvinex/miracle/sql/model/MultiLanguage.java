/*
 * Holds a record with a chName and enName pair, a deletion flag and two Long timestamps, and
 * implements Parcelable so it can be passed between Android components. writeToParcel writes the
 * fields in one order, and the protected Parcel constructor, which CREATOR calls, reads them back
 * in that same order.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiLanguage implements Parcelable {

    private Long id;
    private String chName;
    private String enName;
    private Integer isdeleted;
    private Long updatetime;
    private Long createtime;

    public MultiLanguage() {
    }

    public MultiLanguage(Long id) {
        this.id = id;
    }

    public MultiLanguage(Long id, String chName, String enName, Integer isdeleted, Long updatetime, Long createtime) {
        this.id = id;
        this.chName = chName;
        this.enName = enName;
        this.isdeleted = isdeleted;
        this.updatetime = updatetime;
        this.createtime = createtime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The accessor names use underscores (ch_name, en_name) while the fields are chName and
     * enName, so callers must use these method names.
     */
    public String getCh_name() {
        return chName;
    }

    public void setCh_name(String chName) {
        this.chName = chName;
    }

    public String getEn_name() {
        return enName;
    }

    public void setEn_name(String enName) {
        this.enName = enName;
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

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Boxed fields go through writeValue so that null is kept; the two names go through
        // writeString, which also accepts null.
        out.writeValue(this.id);
        out.writeString(this.chName);
        out.writeString(this.enName);
        out.writeValue(this.isdeleted);
        out.writeValue(this.updatetime);
        out.writeValue(this.createtime);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate arrays of
     * this type.
     */
    public static final Creator<MultiLanguage> CREATOR = new Creator<MultiLanguage>() {
        @Override
        public MultiLanguage createFromParcel(Parcel source) {
            return new MultiLanguage(source);
        }

        @Override
        public MultiLanguage[] newArray(int size) {
            return new MultiLanguage[size];
        }
    };

    /**
     * Reads the fields in writeToParcel's order; changing the order on one side without the other
     * shifts every later field by position.
     */
    protected MultiLanguage(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.chName = in.readString();
        this.enName = in.readString();
        this.isdeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
        this.createtime = (Long) in.readValue(Long.class.getClassLoader());
    }
}
