/*
 * Wraps a list of ClubActivity items with a recommend flag and passes both through a Parcel. The
 * list is written with writeList, which stores each element together with its class. It is read
 * back into a fresh ArrayList using ClubActivity's class loader so the element classes can be
 * resolved. The int flag follows the list in both directions.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页活动列表类
 *
 */
public class ActivityResult implements Parcelable {
	
	private List<ClubActivity> arrActlist;	//活动列表
	private int nIsRecommend;				//是否推荐
	
	/**
	 * Stores the list reference it is given, without copying it.
	 */
	public ActivityResult(List<ClubActivity> arrActlist, int nIsRecommend) {
		this.arrActlist = arrActlist;
		this.nIsRecommend = nIsRecommend;
	}
	
	public List<ClubActivity> getArrActlist() {
		return arrActlist;
	}
	public void setArrActlist(List<ClubActivity> arrActlist) {
		this.arrActlist = arrActlist;
	}
	public int getnIsRecommend() {
		return nIsRecommend;
	}
	public void setnIsRecommend(int nIsRecommend) {
		this.nIsRecommend = nIsRecommend;
	}

	public static final Parcelable.Creator<ActivityResult> CREATOR = new Parcelable.Creator<ActivityResult>() {
		public ActivityResult createFromParcel(Parcel in) {
			return new ActivityResult(in);
		}

		public ActivityResult[] newArray(int size) {
			return new ActivityResult[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		// The list must be written before the int, because the Parcel constructor reads it first.
		dest.writeList(arrActlist);
		dest.writeInt(nIsRecommend);
	}
	protected ActivityResult(Parcel in) {
		// The list is created before reading, so after a round trip arrActlist is not null. A null
		// list written by writeList comes back as an empty ArrayList.
		arrActlist = new ArrayList<ClubActivity>();
		in.readList(arrActlist, ClubActivity.class.getClassLoader());
		nIsRecommend = in.readInt();
	}
	/**
	 * The no-arg constructor leaves the list null and the flag 0.
	 */
	public ActivityResult() {
		
	}
}
