/*
 * Groups report reasons under a title. Gson fills it from JSON, and each Reason is parcelled
 * through Reason.CREATOR, so a whole category travels as one Parcel, as can the ReasonState that
 * holds a list of categories.
 */
package com.quabezo.models.api.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReasonCategory implements Parcelable {

	public static final Creator<ReasonCategory> CREATOR = new Creator<ReasonCategory>() {
		@Override
		public ReasonCategory createFromParcel(Parcel in) { return new ReasonCategory(in); }

		@Override
		public ReasonCategory[] newArray(int size) { return new ReasonCategory[size]; }
	};

	@SerializedName("title")
	private String mTitle;

	@SerializedName("reasons")
	private List<Reason> mReasons;

	public List<Reason> getReasons() { return mReasons; }

	public String getTitle() { return mTitle; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeTypedList(mReasons);
	}

	public ReasonCategory() { }

	/**
	 * Reads the title, then the reason list, in the order writeToParcel uses, and a null list
	 * written by writeTypedList comes back as null.
	 */
	private ReasonCategory(Parcel in) {
		mTitle = in.readString();
		mReasons = in.createTypedArrayList(Reason.CREATOR);
	}
}
