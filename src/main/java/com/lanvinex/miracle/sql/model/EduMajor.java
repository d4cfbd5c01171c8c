/*
 * Entity for EduMajorDao, and also Parcelable so it can be passed between Android components;
 * every field is boxed or a String, so each can be null in memory, in a parcel and in the table.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, and the
 * five-argument constructor follows the table's column order for EduMajorDao.readEntity.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One major (field of study) offered by an agency (school); agencyid is the agency id.
 */
public class EduMajor implements Parcelable {

    private Long id;
    private String name;
    /**
     * Integer here while the key is Long; EduMajorDao.queryByAgencyId compares it with an int
     * agency id.
     */
    private Integer agencyid;
    /**
     * EduMajorDao.queryByAgencyId keeps only rows where this equals 0, so a row with a null
     * isdeleted is left out as well as one with any nonzero value.
     */
    private Integer isdeleted;
    private Long updatetime;

    public EduMajor() {
    }

    public EduMajor(Long id, String name, Integer agencyid, Integer isdeleted, Long updatetime) {
        this.id = id;
        this.name = name;
        this.agencyid = agencyid;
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

    public Integer getAgencyid() {
        return agencyid;
    }

    public void setAgencyid(Integer agencyid) {
        this.agencyid = agencyid;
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
        out.writeString(this.name);
        out.writeValue(this.agencyid);
        out.writeValue(this.isdeleted);
        out.writeValue(this.updatetime);
    }

    protected EduMajor(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.agencyid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isdeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android reads this static field to rebuild EduMajor objects; createFromParcel delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<EduMajor> CREATOR = new Creator<EduMajor>() {
        @Override
        public EduMajor createFromParcel(Parcel source) {
            return new EduMajor(source);
        }

        @Override
        public EduMajor[] newArray(int size) {
            return new EduMajor[size];
        }
    };
}
