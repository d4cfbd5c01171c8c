/*
 * Wraps a list of organizations together with a recommendation flag and carries both across
 * Android components as a Parcelable. The list is written first and the flag second, and the
 * Parcel constructor reads them in that order.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * 组织
 */
public class CommunityResult implements Parcelable {
	// 组织列表
	private List<Community> organizationList;
	// 是否推荐[1: 是][0: 否]
	private int isRecommend;
	public CommunityResult() {
	}
	public CommunityResult(List<Community> arrOrganizationList,
			int nIsRecommend) {
		// Keeps the given list itself rather than a copy, so later changes to it show through
		// getArrOrganizationList.
		this.organizationList = arrOrganizationList;
		this.isRecommend = nIsRecommend;
	}

	public List<Community> getArrOrganizationList() {
		return organizationList;
	}

	public void setArrOrganizationList(List<Community> arrOrganizationList) {
		this.organizationList = arrOrganizationList;
	}

	public int getnIsRecommend() {
		return isRecommend;
	}

	public void setnIsRecommend(int nIsRecommend) {
		this.isRecommend = nIsRecommend;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.organizationList);
		dest.writeInt(this.isRecommend);
	}

	protected CommunityResult(Parcel in) {
		// Community.CREATOR rebuilds each organization; a null list written by writeTypedList
		// comes back as null.
		this.organizationList = in.createTypedArrayList(Community.CREATOR);
		this.isRecommend = in.readInt();
	}

	public static final Parcelable.Creator<CommunityResult> CREATOR = new Parcelable.Creator<CommunityResult>() {
		@Override
		public CommunityResult createFromParcel(Parcel source) {
			return new CommunityResult(source);
		}

		@Override
		public CommunityResult[] newArray(int size) {
			return new CommunityResult[size];
		}
	};
}
