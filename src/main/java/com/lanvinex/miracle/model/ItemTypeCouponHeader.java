/*
 * Parcelable and Serializable type with no fields, so writing it to a Parcel stores nothing, and
 * reading it back just creates a new empty instance through CREATOR.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Item type for coupon header
 */
public class ItemTypeCouponHeader implements Parcelable, Serializable {

    public ItemTypeCouponHeader() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, which matches the constructor below reading nothing; adding a field means
     * changing both together.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    protected ItemTypeCouponHeader(final Parcel in) {
    }

    public static final Creator<ItemTypeCouponHeader> CREATOR = new Creator<ItemTypeCouponHeader>() {
        @Override
        public ItemTypeCouponHeader createFromParcel(final Parcel source) {
            return new ItemTypeCouponHeader(source);
        }

        @Override
        public ItemTypeCouponHeader[] newArray(final int size) {
            return new ItemTypeCouponHeader[size];
        }
    };

}
