/*
 * Bundles a list of LanguageRecord rows and a list of MultiLanguage rows so both can be passed
 * between Android components in one Parcel. writeToParcel writes the record list and then the
 * multi-language list. The Parcel constructor reads them back in that same order through each
 * element type's CREATOR.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvinex.miracle.sql.model.LanguageRecord;
import com.lanvinex.miracle.sql.model.MultiLanguage;

import java.util.List;

public class LanguageSyncData implements Parcelable {

    //qjapp_language_record
    private List<LanguageRecord> qjappLanguageRecord;
    //qjapp_multi_language
    private List<MultiLanguage> qjappMultiLanguage;


    public LanguageSyncData(List<LanguageRecord> mLanguageRecord, List<MultiLanguage> mMultiLanguage) {
        this.qjappLanguageRecord = mLanguageRecord;
        this.qjappMultiLanguage = mMultiLanguage;
    }

    public LanguageSyncData() {
    }

    /**
     * The accessor names follow the snake_case keys noted above the fields, not the field names.
     */
    public List<LanguageRecord> getQjapp_language_record() {
        return qjappLanguageRecord;
    }

    public void setQjapp_language_record(List<LanguageRecord> mLanguageRecord) {
        this.qjappLanguageRecord = mLanguageRecord;
    }

    public List<MultiLanguage> getQjapp_multi_language() {
        return qjappMultiLanguage;
    }

    public void setQjapp_multi_language(List<MultiLanguage> mMultiLanguage) {
        this.qjappMultiLanguage = mMultiLanguage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If these writes are reordered without reordering the reads in the Parcel constructor,
        // record data goes to the multi-language reader. A null list is written as a -1 count and
        // comes back as null.
        dest.writeTypedList(this.qjappLanguageRecord);
        dest.writeTypedList(this.qjappMultiLanguage);
    }

    protected LanguageSyncData(Parcel in) {
        this.qjappLanguageRecord = in.createTypedArrayList(LanguageRecord.CREATOR);
        this.qjappMultiLanguage = in.createTypedArrayList(MultiLanguage.CREATOR);
    }

    public static final Creator<LanguageSyncData> CREATOR = new Creator<LanguageSyncData>() {
        public LanguageSyncData createFromParcel(Parcel source) {
            return new LanguageSyncData(source);
        }

        public LanguageSyncData[] newArray(int size) {
            return new LanguageSyncData[size];
        }
    };
}
