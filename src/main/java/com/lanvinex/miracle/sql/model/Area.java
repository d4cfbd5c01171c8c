/*
 * Plain record for one area row, with boxed fields so any of them may be null, that can be put
 * into an Android Parcel. writeToParcel writes the six fields in the order of the six-argument
 * constructor. The CREATOR reads them back in that same order and passes them straight to that
 * constructor.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Area implements Parcelable {
    /**
     * Row key, and the first value written to and read from the parcel.
     */
    private Long id;
    private Integer topid;
    private Integer parentid;

    private String name;
    private Integer isdeleted;

    private Long updatetime;


    public Area() {
    }

    public Area(Long id) {
        this.id = id;
    }

    public Area(Long id, Integer topid, Integer parentid, String name, Integer isdeleted, Long updatetime) {
        this.id = id;
        this.topid = topid;
        this.parentid = parentid;
        this.name = name;
        this.isdeleted = isdeleted;
        this.updatetime = updatetime;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
	
    public Integer getTopid() {
        return topid;
    }

    public void setTopid(Integer topid) {
        this.topid = topid;
    }
	
    public Integer getParentid() {
        return parentid;
    }

    public void setParentid(Integer parentid) {
        this.parentid = parentid;
    }
	
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * The flags argument is ignored. The field order here is the contract with createFromParcel
     * below.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeInt(this.topid);
        parcel.writeInt(this.parentid);
        parcel.writeString(this.name);
        parcel.writeInt(this.isdeleted);
        parcel.writeLong(this.updatetime);
    }

    //反序列化
    public static final Parcelable.Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in){
            // Reads id, topid, parentid, name, isdeleted and updatetime in the order they were
            // written. A field added to one side only shifts every later read onto the wrong
            // value.
            return new Area(
                    in.readLong(),
                    in.readInt(),
                    in.readInt(),
                    in.readString(),
                    in.readInt(),
                    in.readLong()
            );
        }
        @Override
        public  Area[] newArray(int size) {
            return new Area[size];
        }
    };

}
