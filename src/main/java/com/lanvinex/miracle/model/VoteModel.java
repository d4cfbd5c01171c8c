package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vote of a discussion topic (ShareExperienceTopic.arrVote). No field of it is read.
 */
public class VoteModel implements Parcelable {

	public VoteModel() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<VoteModel> CREATOR = new Creator<VoteModel>() {
		@Override
		public VoteModel createFromParcel(Parcel source) {
			return new VoteModel();
		}

		@Override
		public VoteModel[] newArray(int size) {
			return new VoteModel[size];
		}
	};
}
