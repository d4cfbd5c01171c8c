/*
 * Holds one row of the mobile_sn table managed by MobilesnDao and implements Parcelable so it can
 * be passed between Android components. writeToParcel and the private Parcel constructor must
 * handle the six fields in the same order, because a Parcel is read back by position.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Mobilesn implements Parcelable {

    private Long id;
    /** Not-null value. */
    private String name;
    /** Not-null value. */
    private String sn;
    private String photo;
    /**
     * Both times are Integer; MobilesnDao reads them with getInt and binds them with bindLong.
     */
    private Integer updatetime;
    private Integer createtime;

    public Mobilesn() {
    }

    public Mobilesn(Long id) {
        this.id = id;
    }

    public Mobilesn(Long id, String name, String sn, String photo, Integer updatetime, Integer createtime) {
        this.id = id;
        this.name = name;
        this.sn = sn;
        this.photo = photo;
        this.updatetime = updatetime;
        this.createtime = createtime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    /** Not-null value. */
    public String getSn() {
        return sn;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Integer updatetime) {
        this.updatetime = updatetime;
    }

    public Integer getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Integer createtime) {
        this.createtime = createtime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Boxed fields go through writeValue so that a null survives the round trip; writeString
        // accepts null strings on its own.
        out.writeValue(id);
        out.writeString(name);
        out.writeString(sn);
        out.writeString(photo);
        out.writeValue(updatetime);
        out.writeValue(createtime);
    }

    /**
     * Required by Parcelable; Android calls it to rebuild single instances and to allocate arrays
     * of this type.
     */
    public static final Creator<Mobilesn> CREATOR = new Creator<Mobilesn>() {
        @Override
        public Mobilesn createFromParcel(Parcel in) {
            return new Mobilesn(in);
        }

        @Override
        public Mobilesn[] newArray(int size) {
            return new Mobilesn[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; readValue returns null where
     * null was written.
     */
    private Mobilesn(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.sn = in.readString();
        this.photo = in.readString();
        this.updatetime = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createtime = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
