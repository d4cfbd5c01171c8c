/*
 * Wraps a list of Subscription entries and an int recommend flag so the pair can travel together
 * in an Android Parcel.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MomentResult implements Parcelable {

	public MomentResult(List<Subscription> arrMomentlist, int nIsRecommend) {
		this.arrMomentlist = arrMomentlist;
		this.nIsRecommend = nIsRecommend;
	}

	public MomentResult() {
	}

	private List<Subscription> arrMomentlist;
	private int nIsRecommend;

	public List<Subscription> getArrMomentlist() {
		return arrMomentlist;
	}

	public void setArrMomentlist(List<Subscription> arrMomentlist) {
		this.arrMomentlist = arrMomentlist;
	}

	public int getnIsRecommend() {
		return nIsRecommend;
	}

	public void setnIsRecommend(int nIsRecommend) {
		this.nIsRecommend = nIsRecommend;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeList writes each element through writeValue, so every Subscription must be a type
		// that Parcel can write, or the write throws.
		dest.writeList(this.arrMomentlist);
		dest.writeInt(this.nIsRecommend);

	}

	protected MomentResult(Parcel in) {
		// Reading always starts from a new ArrayList, so a list written as null comes back empty
		// rather than null. The Subscription class loader lets readList rebuild the element types.
		this.arrMomentlist = new ArrayList<Subscription>();
		in.readList(this.arrMomentlist, Subscription.class.getClassLoader());
		this.nIsRecommend = in.readInt();
	}

	public static final Parcelable.Creator<MomentResult> CREATOR = new Parcelable.Creator<MomentResult>() {
		public MomentResult createFromParcel(Parcel source) {
			return new MomentResult(source);
		}

		public MomentResult[] newArray(int size) {
			return new MomentResult[size];
		}
	};
}
