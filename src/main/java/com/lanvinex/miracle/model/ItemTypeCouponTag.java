/*
 * Parcelable and Serializable holder for a single int, type, which starts at 0 and is copied into
 * and out of a Parcel with writeInt and readInt.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Item type for coupon tag
 */
public class ItemTypeCouponTag implements Parcelable, Serializable {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public ItemTypeCouponTag() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This is the only value written, so the Parcel constructor reads exactly one int back;
        // any added field must be written and read at matching positions.
        dest.writeInt(type);
    }

    protected ItemTypeCouponTag(final Parcel in) {
        type = in.readInt();
    }

    /**
     * Android uses this public static field to rebuild ItemTypeCouponTag objects and arrays from a
     * Parcel.
     */
    public static final Creator<ItemTypeCouponTag> CREATOR = new Creator<ItemTypeCouponTag>() {
        @Override
        public ItemTypeCouponTag createFromParcel(final Parcel source) {
            return new ItemTypeCouponTag(source);
        }

        @Override
        public ItemTypeCouponTag[] newArray(final int size) {
            return new ItemTypeCouponTag[size];
        }
    };

}
