/*
 * Pairs one Coupon with its list of CouponGoodList entries and parcels both. writeToParcel writes
 * the coupon first, then the typed list, and the Parcel constructor reads them in the same order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CouponList implements Parcelable {

    private Coupon coupon;
    private List<CouponGoodList> goodList;

    public CouponList() {
        super();
    }

    public Coupon getArrCoupon() {
        return coupon;
    }

    public void setArrCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public List<CouponGoodList> getArrGoodList() {
        return goodList;
    }

    public void setArrGoodList(List<CouponGoodList> goodList) {
        this.goodList = goodList;
    }

    protected CouponList(Parcel in) {
        // Uses Coupon's class loader so the class named in the parcel can be resolved; a null
        // coupon that was written reads back as null.
        coupon = in.readParcelable(Coupon.class.getClassLoader());
        // goodList is always null at this point, so a new list is created for readTypedList to
        // fill.
        if (goodList == null) {
            goodList = new ArrayList<CouponGoodList>();
        }
        in.readTypedList(goodList, CouponGoodList.CREATOR);
    }

    public static final Creator<CouponList> CREATOR = new Creator<CouponList>() {
        @Override
        public CouponList createFromParcel(Parcel in) {
            return new CouponList(in);
        }

        @Override
        public CouponList[] newArray(int size) {
            return new CouponList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(coupon, flags);
        dest.writeTypedList(goodList);
    }


    /**
     * Stores both references as given, so later changes to the passed list show up here.
     */
    public CouponList(List<CouponGoodList> goodList, Coupon coupon) {
        this.goodList = goodList;
        this.coupon = coupon;
    }
}
