/*
 * Carries one coupon's values between Android components, either as a Parcel or through Java
 * serialization. writeToParcel emits the twelve fields in a fixed sequence. The Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. The two lists must
 * stay aligned field for field and type for type, or every later value is read from the wrong
 * position. The public accessors read and write the private fields directly, with no checks.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and any change to the
 * fields changes it.
 */
public class Coupon implements Parcelable, Serializable {

    private int couponId;
    private int userId;
    private int orderId;
    private String bestowGoodsId;
    private int couponType;
    private String couponName;
    private float money;
    private long expireDate;
    private int isUsed;
    private int status;
    private int limit;
    private String title;

    /**
     * Leaves every number at zero and every string null until the setters run.
     */
    public Coupon() {
        super();
    }

    /**
     * Reads in exactly the order writeToParcel writes: three ints, a string, an int, a string, a
     * float, a long, three ints and a string. Adding a field means inserting its read and its
     * write at matching positions.
     */
    protected Coupon(Parcel in) {
        couponId = in.readInt();
        userId = in.readInt();
        orderId = in.readInt();
        bestowGoodsId = in.readString();
        couponType = in.readInt();
        couponName = in.readString();
        money = in.readFloat();
        expireDate = in.readLong();
        isUsed = in.readInt();
        status = in.readInt();
        limit = in.readInt();
        title = in.readString();
    }

    public String getStrTitle() {
        return title;
    }

    public void setStrTitle(String title) {
        this.title = title;
    }

    public int getnLimit() {
        return limit;
    }

    public void setnLimit(int limit) {
        this.limit = limit;
    }

    public int getnCouponID() {
        return couponId;
    }

    public void setnCouponID(int couponId) {
        this.couponId = couponId;
    }

    public int getnUserID() {
        return userId;
    }

    public void setnUserID(int userId) {
        this.userId = userId;
    }

    public int getnOrserID() {
        return orderId;
    }

    public void setnOrserID(int orderId) {
        this.orderId = orderId;
    }

    public String getnBestowGoodsID() {
        return bestowGoodsId;
    }

    public void setnBestowGoodsID(String bestowGoodsId) {
        this.bestowGoodsId = bestowGoodsId;
    }

    public int getnCouponType() {
        return couponType;
    }

    public void setnCouponType(int couponType) {
        this.couponType = couponType;
    }

    public String getStrCouponName() {
        return couponName;
    }

    public void setStrCouponName(String couponName) {
        this.couponName = couponName;
    }

    public float getnMoney() {
        return money;
    }

    public void setnMoney(float money) {
        this.money = money;
    }

    public long getnExpiredate() {
        return expireDate;
    }

    public void setnExpiredate(long expireDate) {
        this.expireDate = expireDate;
    }

    public int getnIsUsed() {
        return isUsed;
    }

    public void setnIsUsed(int isUsed) {
        this.isUsed = isUsed;
    }

    public int getnStatus() {
        return status;
    }

    public void setnStatus(int status) {
        this.status = status;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel carries no special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(couponId);
        dest.writeInt(userId);
        dest.writeInt(orderId);
        dest.writeString(bestowGoodsId);
        dest.writeInt(couponType);
        dest.writeString(couponName);
        dest.writeFloat(money);
        dest.writeLong(expireDate);
        dest.writeInt(isUsed);
        dest.writeInt(status);
        dest.writeInt(limit);
        dest.writeString(title);

    }

    /**
     * Android finds this through the public static CREATOR field when unparceling; newArray
     * supplies typed arrays when coupons are parcelled as an array.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
