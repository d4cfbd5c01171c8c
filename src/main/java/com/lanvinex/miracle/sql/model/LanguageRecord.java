/*
 * Holds one translated-name row in boxed fields so a missing value stays null, and implements
 * Parcelable so the record can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the eight fields in one fixed order, with the two String fields written
 * by writeString and the rest by writeValue.
 */
package com.lanvinex.miracle.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One translated name: the name of row link of table table_name in language language_id.
 * Rows come in News.getNewsList (arrSyncData.qjapp_language_record) and LanguageRecordDao keeps
 * them; on arrival name holds JSON text whose "name" member is the translation.
 */
public class LanguageRecord implements Parcelable {

    private Long id;
    /**
     * This is a Long while link, the row id in table_name, is an Integer, so their getters and
     * Parcel reads use different boxed types.
     */
    private Long language_id;
    private String name;
    private String table_name;
    private Integer isdeleted;
    private Integer link;
    private Long updatetime;
    private Long createtime;

    public LanguageRecord() {
    }

    /**
     * Takes all eight fields in declaration order, the same order writeToParcel writes them; the
     * no-argument constructor leaves every field null.
     */
    public LanguageRecord(Long id, Long language_id, String name, String table_name, Integer isdeleted, Integer link, Long updatetime, Long createtime) {
        this.id = id;
        this.language_id = language_id;
        this.name = name;
        this.table_name = table_name;
        this.isdeleted = isdeleted;
        this.link = link;
        this.updatetime = updatetime;
        this.createtime = createtime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(Long language_id) {
        this.language_id = language_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTable_name() {
        return table_name;
    }

    public void setTable_name(String table_name) {
        this.table_name = table_name;
    }

    public Integer getIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(Integer isdeleted) {
        this.isdeleted = isdeleted;
    }

    public Integer getLink() {
        return link;
    }

    public void setLink(Integer link) {
        this.link = link;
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
        // writeValue keeps nulls; the Parcel constructor reads in the same order.
        out.writeValue(this.id);
        out.writeValue(this.language_id);
        // name and table_name are consecutive Strings, so reading them back in swapped order would
        // go unnoticed at runtime and mix up the translation and the table name.
        out.writeString(this.name);
        out.writeString(this.table_name);
        out.writeValue(this.isdeleted);
        out.writeValue(this.link);
        out.writeValue(this.updatetime);
        out.writeValue(this.createtime);
    }

    /**
     * Casts each readValue result to the declared type; a null written by writeValue comes back as
     * null, so the cast does not fail.
     */
    protected LanguageRecord(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.language_id = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.table_name = in.readString();
        this.isdeleted = (Integer) in.readValue(Integer.class.getClassLoader());
        this.link = (Integer) in.readValue(Integer.class.getClassLoader());
        this.updatetime = (Long) in.readValue(Long.class.getClassLoader());
        this.createtime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild records from a Parcel, and newArray to size arrays of them
     * when a list or array is unparcelled.
     */
    public static final Creator<LanguageRecord> CREATOR = new Creator<LanguageRecord>() {
        @Override
        public LanguageRecord createFromParcel(Parcel source) {
            return new LanguageRecord(source);
        }

        @Override
        public LanguageRecord[] newArray(int size) {
            return new LanguageRecord[size];
        }
    };
}
