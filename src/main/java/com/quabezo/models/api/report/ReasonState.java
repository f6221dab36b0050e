/*
 * Combines one Reason with a list of reason categories from a single JSON object and parcels both.
 * The reason goes through writeParcelable, which also stores its class name, and the categories go
 * as a typed list rebuilt with ReasonCategory.CREATOR.
 */
package com.quabezo.models.api.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReasonState implements Parcelable {

	public static final Creator<ReasonState> CREATOR = new Creator<ReasonState>() {
		@Override
		public ReasonState createFromParcel(Parcel in) { return new ReasonState(in); }

		@Override
		public ReasonState[] newArray(int size) { return new ReasonState[size]; }
	};

	@SerializedName("reason")
	private Reason mReason;

	@SerializedName("categories")
	private List<ReasonCategory> mCategories;

	public ReasonState() { }

	public List<ReasonCategory> getCategories() { return mCategories; }

	public Reason getReason() { return mReason; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mReason, flags);
		dest.writeTypedList(mCategories);
	}

	protected ReasonState(Parcel in) {
		// Passes Reason's class loader so readParcelable can find Reason.CREATOR from the stored
		// class name. A null reason is read back as null.
		mReason = in.readParcelable(Reason.class.getClassLoader());
		mCategories = in.createTypedArrayList(ReasonCategory.CREATOR);
	}
}
