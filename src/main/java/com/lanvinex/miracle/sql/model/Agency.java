/*
 * Plain record for one row of the agency table that AgencyDao reads and writes. Its fields are
 * boxed so any column may be null, and it is Parcelable so an instance can be passed between
 * Android components. Parcel writing and the CREATOR's reading both follow the field order of the
 * eight-argument constructor, which is also the column order AgencyDao uses.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Agency implements Parcelable  {


    /**
     * Row key. AgencyDao binds it when non-null and sets it from the row id after a normal insert.
     */
    private Long id;

    private String name;
    private Integer cityid;
    private String firstchar;
    private Integer weight;
    private Integer isdeleted;

    private Integer soncityid;
    private Long updatetime;


    public Agency() {
    }

    public Agency(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order 0 to 7 that AgencyDao.readEntity passes, so the two
     * must change together.
     */
    public Agency(Long id, String name, Integer cityid, String firstchar, Integer weight, Integer isdeleted, Integer soncityid, Long updatetime) {
        this.id = id;
        this.name = name;
        this.cityid = cityid;
        this.firstchar = firstchar;
        this.weight = weight;
        this.isdeleted = isdeleted;
        this.soncityid = soncityid;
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
	
    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }
	
    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }
	
    public Integer getSoncityid() {
        return soncityid;
    }

    public void setSoncityid(Integer soncityid) {
        this.soncityid = soncityid;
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

    /**
     * Writes the eight fields in constructor order as primitive values; the flags argument is not
     * used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(cityid);
        parcel.writeString(this.firstchar);
        parcel.writeInt(this.weight);
        parcel.writeInt(isdeleted);
        parcel.writeInt(soncityid);
        parcel.writeLong(this.updatetime);
    }

    //反序列化
    public static final Parcelable.Creator<Agency> CREATOR = new Creator<Agency>() {
        @Override
        public Agency createFromParcel(Parcel in){
            // Reads back in exactly the order writeToParcel wrote. Adding or moving a field means
            // editing both places, or every later value is read from the wrong slot.
            return new Agency(
                    in.readLong(),
                    in.readString(),
                    in.readInt(),
                    in.readString(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readLong()
            );
        }
        @Override
        public  Agency[] newArray(int size) {
            return new Agency[size];
        }
    };

}
