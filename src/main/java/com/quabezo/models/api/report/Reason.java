/*
 * Holds one report reason, an id and a title, either filled by Gson from JSON or built with the
 * two-argument constructor, and passed between components as a Parcel.
 */
package com.quabezo.models.api.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Reason implements Parcelable {

	public static final Creator<Reason> CREATOR = new Creator<Reason>() {
		@Override
		public Reason createFromParcel(Parcel in) { return new Reason(in); }

		@Override
		public Reason[] newArray(int size) { return new Reason[size]; }
	};

	@SerializedName("id")
	private int mId;

	@SerializedName("title")
	private String mTitle;

	public int getId() { return mId; }

	public String getTitle() { return mTitle; }

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mTitle);
	}

	/**
	 * Private because only CREATOR rebuilds a Reason from a Parcel. It reads the id, then the
	 * title, in the order writeToParcel writes them.
	 */
	private Reason(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
	}

	public Reason(int id, String title) {
		mId = id;
		mTitle = title;
	}
}
