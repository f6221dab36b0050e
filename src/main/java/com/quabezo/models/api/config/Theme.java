/*
 * Holds one theme from the config JSON, a long id and a name. Equality and hashing use the id
 * only. It is Parcelable with the same two-field order both ways. STRING_CONVERTER maps a theme id
 * to its display name through Config.
 */
package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.gson.annotations.SerializedName;

public class Theme implements Parcelable {
	public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
		@Override
		public Theme createFromParcel(Parcel source) {
			return new Theme(source);
		}

		@Override
		public Theme[] newArray(int size) {
			return new Theme[size];
		}
	};
	/**
	 * Maps a boxed int id to a name by delegating to Config.getThemeName, for use in Guava
	 * transforms.
	 */
	public static final Function<Integer, String> STRING_CONVERTER = new Function<Integer, String>() {
		@Override
		public String apply(Integer input) {
			return Config.getThemeName(input);
		}
	};
	private static final String FIELD_ID = "id"; //$NON-NLS-1$
	private static final String FIELD_NAME = "name"; //$NON-NLS-1$
	@SerializedName(FIELD_ID)
	private long mId;
	@SerializedName(FIELD_NAME)
	private String mName;

	public Theme() {
		super();
	}

	/**
	 * Reads the long id and then the name, the same order writeToParcel uses.
	 */
	public Theme(Parcel source) {
		super();

		mId = source.readLong();
		mName = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Compares ids only, matching hashCode.
		return (o instanceof Theme) && (((Theme) o).getId() == mId);
	}

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public int hashCode() {
		// Long.hashCode folds the high and low 32 bits together with XOR, so id 5 hashes to 5.
		return Long.valueOf(mId).hashCode();
	}

	public void setId(long id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
		dest.writeString(mName);
	}
}
