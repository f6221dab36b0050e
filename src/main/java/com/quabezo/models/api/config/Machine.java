/*
 * Holds one machine entry from the config JSON, with its id, name, optional alias and optional
 * color string, filled by Gson through the serialized field names. It is also Parcelable, so a
 * machine can be put in a Bundle under BUNDLE_KEY and rebuilt through CREATOR. Two machines are
 * equal exactly when their ids match. The static orderings and converter let callers sort machines
 * or map them to ids. ImportantPredicate and importandIdPredicate test ids against a resource
 * array of important machine ids.
 */
package com.quabezo.models.api.config;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.SerializedName;
import com.quabezo.R;

import kotlin.collections.ArraysKt;

public class Machine implements Parcelable {
	public static final String BUNDLE_KEY = "machine"; //$NON-NLS-1$
	/**
	 * Sorts by name without regard to case, so "alpha" comes before "Beta". A null machine is
	 * mapped to a null key before the comparator sees it.
	 */
	public static final Ordering<Machine> ALPHA_ORDERING = Ordering.from(String.CASE_INSENSITIVE_ORDER).onResultOf(
			new Function<Machine, String>() {
				@Override
				public String apply(@Nullable Machine input) {
					return input == null? null : input.getName();
				}
			});
	/**
	 * Sorts by ascending id, so ids 3, 1, 2 come out as 1, 2, 3. The id is boxed to Integer for
	 * Ordering.natural().
	 */
	public static final Ordering<Machine> ID_ORDERING = Ordering.natural().onResultOf(new Function<Machine, Integer>() {
		@Override
		public Integer apply(@Nullable Machine input) {
			return input == null? null : input.getId();
		}
	});
	public static final Parcelable.Creator<Machine> CREATOR = new Parcelable.Creator<Machine>() {
		@Override
		public Machine createFromParcel(Parcel source) {
			return new Machine(source);
		}

		@Override
		public Machine[] newArray(int size) {
			return new Machine[size];
		}
	};
	/**
	 * Maps a machine to its boxed id for Guava transforms; a null machine yields null.
	 */
	public static final Function<Machine, Integer> ID_CONVERTER = new Function<Machine, Integer>() {
		@Override
		public Integer apply(@Nullable Machine input) {
			return input == null? null : input.getId();
		}
	};
	private static final String FIELD_ALIAS = "alias"; //$NON-NLS-1$
	private static final String FIELD_COLOR = "color"; //$NON-NLS-1$
	private static final String FIELD_ID = "id"; //$NON-NLS-1$
	private static final String FIELD_NAME = "name"; //$NON-NLS-1$
	@SerializedName(FIELD_ALIAS)
	private String mAlias;
	@SerializedName(FIELD_COLOR)
	private String mColor;
	@SerializedName(FIELD_ID)
	private int mId;
	@SerializedName(FIELD_NAME)
	private String mName;

	public Machine() {
		super();
	}

	/**
	 * Reads in the same order writeToParcel writes: id, color, alias, name. If one side's order
	 * changes and the other's doesn't, values land in the wrong fields.
	 */
	public Machine(Parcel source) {
		super();

		mId = source.readInt();
		mColor = source.readString();
		mAlias = source.readString();
		mName = source.readString();
	}

	/**
	 * Works on ids rather than machines: Config.MACHINE_CONVERTER turns each Integer into a
	 * Machine, and that machine is then tested by ImportantPredicate. Each call builds a new
	 * ImportantPredicate, which reads the resource array again.
	 */
	public static Predicate<Integer> importandIdPredicate(Context ctx) {
		return Predicates.compose(new ImportantPredicate(ctx), Config.MACHINE_CONVERTER);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id is compared, which matches hashCode, so machines with the same id but
		// different names or colors are equal in sets and maps.
		return (o instanceof Machine) && (((Machine) o).getId() == mId);
	}

	public String getAlias() {
		return mAlias;
	}

	public String getColor() {
		return mColor;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(mId).hashCode();
	}

	public String resolveAlias() {
		// Uses the alias only when it is non-null and non-empty. An alias of "" falls back to the
		// name.
		return TextUtils.isEmpty(mAlias)? mName : mAlias;
	}

	public int resolveColor(Context ctx) {
		// A null color uses the default badge color resource. Any other value goes to
		// Color.parseColor, which throws IllegalArgumentException for a string it cannot parse,
		// including "".
		return mColor == null? ContextCompat.getColor(ctx, R.color.default_machine_badge_bg) : Color.parseColor(mColor);
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public void setColor(String color) {
		mColor = color;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mColor);
		dest.writeString(mAlias);
		dest.writeString(mName);
	}

	public static class ImportantPredicate implements Predicate<Machine> {
		private final int[] mImportantMachineIds;

		public ImportantPredicate(Context ctx) {
			super();
			// The id array is read once here, so apply does no resource lookups.
			mImportantMachineIds = ctx.getResources().getIntArray(R.array.important_machine_ids);
		}

		@Override
		public boolean apply(@Nullable Machine input) {
			// A null machine is never important. Otherwise this is a linear scan of the id array.
			return input != null && ArraysKt.contains(mImportantMachineIds, input.getId());
		}
	}
}
