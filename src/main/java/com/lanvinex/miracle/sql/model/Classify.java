/*
 * Serves two paths: ClassifyDao maps its first fourteen fields to table columns through the
 * fourteen-argument constructor and the getters, while writeToParcel, the Parcel constructor and
 * CREATOR let a Classify travel between Android components with all seventeen fields. Boxed fields
 * (classifyid, status, isselected, link, updatetime) and the Strings can hold null and match
 * nullable columns; the int fields match the NOT NULL columns and default to 0. The three trailing
 * fields are outside both the constructor and the table, so an object loaded from the database
 * carries 0, 0 and null for them.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One interest group (classify). Rows come from News.getClassify and are kept by ClassifyDao; the
 * group lists of other calls use the same class, and only they fill nIsOfficial, nMomentCount and
 * strContent, which have no column. isselected 0 puts the group among the home tabs, and status is
 * its tab order.
 */
public class Classify implements Parcelable {

    private Long classifyid;
    private String name;
    private String pic;
    private String url;
    private String activityid;
    /**
     * Null means the tab order was not sent; ClassifyDao.upsert then keeps the stored value
     * instead of writing NULL.
     */
    private Integer status;
    private int isnew;
    /**
     * Boxed for the same reason as status: a null isselected leaves the user's stored choice in
     * place during ClassifyDao.upsert.
     */
    private Integer isselected;
    private int isshow;
    private int ishide;
    private int isdeleted;
    private Integer link;
    private String table_name;
    private Long updatetime;

    /**
     * Set only through the setters or the Parcel constructor; the fourteen-argument constructor
     * never fills these three.
     */
    private int nIsOfficial;
    private int nMomentCount;
    private String strContent;

    public Classify() {
    }

    /**
     * Parameters follow the column order 0 to 13 of ClassifyDao.Properties, and
     * ClassifyDao.readEntity passes cursor values by position, so swapping two same-typed
     * parameters such as name and pic would silently exchange those values on every load.
     */
    public Classify(Long classifyid, String name, String pic, String url, String activityid, Integer status,
                    int isnew, Integer isselected, int isshow, int ishide, int isdeleted, Integer link,
                    String table_name, Long updatetime) {
        this.classifyid = classifyid;
        this.name = name;
        this.pic = pic;
        this.url = url;
        this.activityid = activityid;
        this.status = status;
        this.isnew = isnew;
        this.isselected = isselected;
        this.isshow = isshow;
        this.ishide = ishide;
        this.isdeleted = isdeleted;
        this.link = link;
        this.table_name = table_name;
        this.updatetime = updatetime;
    }

    public Long getClassifyid() {
        return classifyid;
    }

    public void setClassifyid(Long classifyid) {
        this.classifyid = classifyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getActivityid() {
        return activityid;
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public Integer getIsselected() {
        return isselected;
    }

    public void setIsselected(Integer isselected) {
        this.isselected = isselected;
    }

    public int getIsshow() {
        return isshow;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public int getIshide() {
        return ishide;
    }

    public void setIshide(int ishide) {
        this.ishide = ishide;
    }

    public int getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(int isdeleted) {
        this.isdeleted = isdeleted;
    }

    public Integer getLink() {
        return link;
    }

    public void setLink(Integer link) {
        this.link = link;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public int getnIsOfficial() {
        return nIsOfficial;
    }

    public void setnIsOfficial(int nIsOfficial) {
        this.nIsOfficial = nIsOfficial;
    }

    public int getnMomentCount() {
        return nMomentCount;
    }

    public void setnMomentCount(int nMomentCount) {
        this.nMomentCount = nMomentCount;
    }

    public String getStrContent() {
        return strContent;
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Boxed fields go through writeValue so nulls survive. The order must match the Parcel
        // constructor below.
        out.writeValue(this.classifyid);
        out.writeString(this.name);
        out.writeString(this.pic);
        out.writeString(this.url);
        out.writeString(this.activityid);
        out.writeValue(this.status);
        // Primitive fields use writeInt, which writes no type tag, so the constructor must read
        // them with readInt at the same position; mixing writeValue with readInt would shift every
        // later field.
        out.writeInt(this.isnew);
        out.writeValue(this.isselected);
        out.writeInt(this.isshow);
        out.writeInt(this.ishide);
        out.writeInt(this.isdeleted);
        out.writeValue(this.link);
        out.writeString(this.table_name);
        out.writeValue(this.updatetime);
        // The three non-column fields go last, so a parceled Classify keeps nIsOfficial,
        // nMomentCount and strContent even though the table would drop them.
        out.writeInt(this.nIsOfficial);
        out.writeInt(this.nMomentCount);
        out.writeString(this.strContent);
    }

    protected Classify(Parcel in) {
        // readValue returns null where writeValue wrote null, so the boxed fields come back
        // exactly as written.
        this.classifyid = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.activityid = in.readString();
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isnew = in.readInt();
        this.isselected = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isshow = in.readInt();
        this.ishide = in.readInt();
        this.isdeleted = in.readInt();
        this.link = (Integer) in.readValue(Integer.class.getClassLoader());
        this.table_name = in.readString();
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
        this.nIsOfficial = in.readInt();
        this.nMomentCount = in.readInt();
        this.strContent = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild a Classify from a parcel;
     * createFromParcel delegates to the protected Parcel constructor, and newArray gives typed
     * arrays of the requested size.
     */
    public static final Creator<Classify> CREATOR = new Creator<Classify>() {
        @Override
        public Classify createFromParcel(Parcel source) {
            return new Classify(source);
        }

        @Override
        public Classify[] newArray(int size) {
            return new Classify[size];
        }
    };
}
