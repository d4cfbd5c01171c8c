/*
 * Bundles the sections of one search result into a single Parcelable: user, moment, activity and
 * organization result objects, plus a classify count. Each section is nested with writeParcelable
 * and rebuilt with readParcelable using its own class loader. The read order matches the write
 * order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResult implements Parcelable {

	private UserResult arrUser;

	private MomentResult arrMoments;

	private ActivityResult arrActivities;

	private CommunityResult arrOrganization;

	private int nClassifyCount;

	public int getnClassifyCount() {
		return nClassifyCount;
	}

	public void setnClassifyCount(int nClassifyCount) {
		this.nClassifyCount = nClassifyCount;
	}

	public MomentResult getArrMoments() {
		return arrMoments;
	}

	public void setArrMoments(MomentResult arrMoments) {
		this.arrMoments = arrMoments;
	}

	public UserResult getArrUser() {
		return arrUser;
	}

	public void setArrUser(UserResult arrUser) {
		this.arrUser = arrUser;
	}

	/**
	 * Leaves arrOrganization null and nClassifyCount at zero. The two-argument constructor below
	 * also leaves arrMoments null.
	 */
	public SearchResult(UserResult arrUser, MomentResult arrMoments,
			ActivityResult arrActivities) {
		super();
		this.arrUser = arrUser;
		this.arrMoments = arrMoments;
		this.arrActivities = arrActivities;
	}

	public SearchResult() {
		super();
	}

	public SearchResult(UserResult arrUser, ActivityResult arrActivities) {
		super();
		this.arrUser = arrUser;
		this.arrActivities = arrActivities;
	}

	public ActivityResult getArrActivities() {
		return arrActivities;
	}

	public void setArrActivities(ActivityResult arrActivities) {
		this.arrActivities = arrActivities;
	}

	public CommunityResult getArrOrganization() {
		return arrOrganization;
	}

	public void setArrOrganization(CommunityResult arrOrganization) {
		this.arrOrganization = arrOrganization;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the class name ahead of each section's data. A null section can
		// therefore be written and comes back as null.
		dest.writeParcelable(arrUser, 0);
		dest.writeParcelable(arrMoments, 0);
		dest.writeParcelable(arrActivities, 0);
		dest.writeParcelable(arrOrganization, 0);
		dest.writeInt(nClassifyCount);
	}

	/**
	 * Used to regenerate the object. All Parcelables must have a CREATOR that
	 * implements these two methods
	 */
	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
		@Override
		public SearchResult createFromParcel(Parcel source) {
			return new SearchResult(source); // using parcelable constructor
		}

		@Override
		public SearchResult[] newArray(int size) {
			return new SearchResult[size];
		}
	};

	/**
	 * Each nested object is read with its own class's loader so the platform can find that type's
	 * CREATOR. The four sections come back in write order, followed by nClassifyCount.
	 */
	protected SearchResult(Parcel in) {
		this.arrUser = in.readParcelable(UserResult.class.getClassLoader());
		this.arrMoments = in.readParcelable(MomentResult.class.getClassLoader());
		this.arrActivities = in.readParcelable(ActivityResult.class
				.getClassLoader());
		this.arrOrganization = in.readParcelable(CommunityResult.class
				.getClassLoader());
		this.nClassifyCount = in.readInt();
	}

}
