/*
 * Holds one goods entry and passes it through a Parcel or Java serialization. writeToParcel writes
 * seven fields in order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that order, so both sides must change together. CouponList parcels a typed list of these entries
 * after its coupon.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CouponGoodList implements Parcelable, Serializable {
    /*
     *可用的商品列表
     */
    private int goodsId;
    private int cId;
    private String goodsName;
    private float price;
    private float originalPrice;
    private String images;
    private String url;

    /**
     * Read order mirrors writeToParcel: two ints, a string, two floats, then two strings. Any
     * mismatch shifts every later read.
     */
    protected CouponGoodList(Parcel in) {
        goodsId = in.readInt();
        cId = in.readInt();
        goodsName = in.readString();
        price = in.readFloat();
        originalPrice = in.readFloat();
        images = in.readString();
        url = in.readString();
    }

    /**
     * CouponList passes this to readTypedList, which calls createFromParcel once per list element.
     */
    public static final Creator<CouponGoodList> CREATOR = new Creator<CouponGoodList>() {
        @Override
        public CouponGoodList createFromParcel(Parcel in) {
            return new CouponGoodList(in);
        }

        @Override
        public CouponGoodList[] newArray(int size) {
            return new CouponGoodList[size];
        }
    };

    public int getnGoodsID() {
        return goodsId;
    }

    public void setnGoodsID(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getnCID() {
        return cId;
    }

    public void setnCID(int cId) {
        this.cId = cId;
    }

    public String getStrGoodsName() {
        return goodsName;
    }

    public void setStrGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public float getnPrice() {
        return price;
    }

    public void setnPrice(float price) {
        this.price = price;
    }

    public float getnOPrice() {
        return originalPrice;
    }

    public void setnOPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getStrImages() {
        return images;
    }

    public void setStrImages(String images) {
        this.images = images;
    }

    public String getStrUrl() {
        return url;
    }

    public void setStrUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(goodsId);
        dest.writeInt(cId);
        dest.writeString(goodsName);
        dest.writeFloat(price);
        dest.writeFloat(originalPrice);
        dest.writeString(images);
        dest.writeString(url);

    }

    /**
     * Declaring the Parcel constructor removes Java's implicit default one, so this public
     * constructor is what allows new CouponGoodList(). It leaves ids and prices at zero and
     * strings null.
     */
    public CouponGoodList() {
        super();
    }
}
