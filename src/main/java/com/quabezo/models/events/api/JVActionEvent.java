/*
 * Describes one API request (paging, filters, screen, cache key, ETag flag, token and an optional
 * single-value payload Bundle) as a Parcelable value. Instances come from the constructors or from
 * Builder, and buildUpon copies every field back into a Builder so a request can be varied. equals
 * and hashCode cover the screen, payload, filter strings and token, not paging, class type, cache
 * key or ETag flag. writeToParcel and the Parcel constructor must list fields in the same order.
 */
package com.quabezo.models.events.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.support.ParcelUtil;

import java.io.Serializable;
import java.util.HashMap;

public class JVActionEvent implements Parcelable {
	/**
	 * Bundle keys for the payload; each typed Builder.data overload writes one key and the
	 * matching getter reads it, so a value stored as one kind reads back as null or 0 through the
	 * others.
	 */
	private static final String STRING_DATA = "stringData";
	private static final String INT_DATA = "intData";
	private static final String PARCELABLE_DATA = "parcelableData";
	private static final String SERIALIZABLE_DATA = "serializableData";

	/**
	 * Held by reference, not copied, so it is shared with the caller and with any Builder made by
	 * buildUpon.
	 */
	private Bundle mData;
	private int mPage;
	private int mPerPage;
	private Class<? extends Parcelable> mClassType;
	private int mScreen;
	private String mExcludedMachines;
	private String mSelectedMachine;
	private String mTypes;
	private String mCategories;
	private String mEvents;
	private String mShow;
	/**
	 * Boxed so null can mean no cache key.
	 */
	private Integer mCacheKey;
	private boolean mUseETag;
	private String mToken;

	public JVActionEvent(Bundle data, int page, int perPage, Class<? extends Parcelable> classType, int screen, String excludedMachines, String selectedMachine, String types, String categories, String events, String show, Integer cacheKey, boolean useETag, String token) {
		mData = data;
		mPage = page;
		mPerPage = perPage;
		mClassType = classType;
		mScreen = screen;
		mExcludedMachines = excludedMachines;
		mSelectedMachine = selectedMachine;
		mTypes = types;
		mCategories = categories;
		mEvents = events;
		mShow = show;
		mCacheKey = cacheKey;
		mUseETag = useETag;
		mToken = token;
	}

	/**
	 * Default request for a screen: page 1, 20 per page, ETag off, everything else null.
	 */
	public JVActionEvent(int screen) {
		this(null, 1, 20, null, screen, null, null, null, null, null, null, null, false, null);
	}

	private JVActionEvent() {

	}

	/**
	 * The Builder gets the same Bundle reference; the typed data overloads replace it rather than
	 * write into it, so they leave this event's payload untouched.
	 */
	public Builder buildUpon() {
		return new Builder(mData, mPage, mPerPage, mClassType, mScreen, mExcludedMachines, mSelectedMachine, mTypes, mCategories, mEvents, mShow, mCacheKey, mUseETag, mToken);
	}

	public boolean canUseETag() {
		return mUseETag;
	}

	@SuppressWarnings("EqualsReplaceableByObjectsCall")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		JVActionEvent that = (JVActionEvent) o;

		// Page, per-page, class type, cache key and ETag flag are not compared, so requests for
		// different pages of the same screen and filters are equal; hashCode skips the same fields
		// to stay consistent.
		if (mScreen != that.mScreen) return false;
		if (mData != null ? !bundleEquals(mData, that.mData) : that.mData != null) return false;
		if (mExcludedMachines != null ? !mExcludedMachines.equals(that.mExcludedMachines) : that.mExcludedMachines != null)
			return false;
		if (mSelectedMachine != null ? !mSelectedMachine.equals(that.mSelectedMachine) : that.mSelectedMachine != null)
			return false;
		if (mTypes != null ? !mTypes.equals(that.mTypes) : that.mTypes != null)
			return false;
		if (mCategories != null ? !mCategories.equals(that.mCategories) : that.mCategories != null)
			return false;
		if (mEvents != null ? !mEvents.equals(that.mEvents) : that.mEvents != null)
			return false;
		if (mShow != null ? !mShow.equals(that.mShow) : that.mShow != null)
			return false;
		return mToken != null ? mToken.equals(that.mToken) : that.mToken == null;
	}

	/**
	 * Copies both bundles into HashMaps and lets HashMap.equals compare them: same keys and each
	 * value equal by its own equals, so array values match only the same array instance.
	 */
	private static boolean bundleEquals(final Bundle a, final Bundle b) {
		if (a == null) return b == null;
		if (b == null) return false;
		HashMap<String, Object> x = new HashMap<>();
		for (final String s : a.keySet()) {
			x.put(s, a.get(s));
		}
		HashMap<String, Object> y = new HashMap<>();
		for (final String s : b.keySet()) {
			y.put(s, b.get(s));
		}
		return x.equals(y);
	}

	/**
	 * Hashes the same key-to-value map bundleEquals compares, so equal payloads hash alike; null
	 * gives 0.
	 */
	private static int bundleHashCode(final Bundle a) {
		if (a == null) return 0;
		HashMap<String, Object> x = new HashMap<>();
		for (final String s : a.keySet()) {
			x.put(s, a.get(s));
		}
		return x.hashCode();
	}

	public Integer getCacheKey() {
		return mCacheKey;
	}

	public String getCategories() {
		return mCategories;
	}

	public Class<? extends Parcelable> getClassType() {
		return mClassType;
	}

	public Bundle getData() {
		return mData;
	}

	public String getEvents() {
		return mEvents;
	}

	public String getExcludedMachines() {
		return mExcludedMachines;
	}

	/**
	 * Bundle.getInt gives 0 for a missing key, so no payload, no int and a stored 0 all read back
	 * as 0.
	 */
	public int getIntData() {
		return mData == null ? 0 : mData.getInt(INT_DATA);
	}

	public int getPage() {
		return mPage;
	}

	/**
	 * T comes from the call site; a stored value of another type fails with ClassCastException
	 * where the result is assigned.
	 */
	public <T extends Parcelable> T getParcelableData() {
		return mData == null ? null : mData.<T>getParcelable(PARCELABLE_DATA);
	}

	public int getPerPage() {
		return mPerPage;
	}

	public int getScreen() {
		return mScreen;
	}

	public String getSelectedMachine() {
		return mSelectedMachine;
	}

	/**
	 * Unchecked cast, so a wrong T surfaces as ClassCastException at the caller.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getSerializableData() {
		return mData == null ? null : (T) mData.getSerializable(SERIALIZABLE_DATA);
	}

	public String getShow() {
		return mShow;
	}

	public String getStringData() {
		return mData == null ? null : mData.getString(STRING_DATA);
	}

	public String getToken() {
		return mToken;
	}

	public String getTypes() {
		return mTypes;
	}

	@Override
	public int hashCode() {
		// With a null payload and screen 2 the next line gives 0*31+2=2, and each later null
		// string multiplies by 31 and adds 0; int overflow wraps.
		int result = mData == null ? 0 : bundleHashCode(mData);
		result = 31 * result + mScreen;
		result = 31 * result + (mExcludedMachines != null ? mExcludedMachines.hashCode() : 0);
		result = 31 * result + (mSelectedMachine != null ? mSelectedMachine.hashCode() : 0);
		result = 31 * result + (mTypes != null ? mTypes.hashCode() : 0);
		result = 31 * result + (mCategories != null ? mCategories.hashCode() : 0);
		result = 31 * result + (mEvents != null ? mEvents.hashCode() : 0);
		result = 31 * result + (mShow != null ? mShow.hashCode() : 0);
		result = 31 * result + (mToken != null ? mToken.hashCode() : 0);
		return result;
	}

	public void setCacheKey(Integer cacheKey) {
		mCacheKey = cacheKey;
	}

	public void setCategories(String categories) {
		mCategories = categories;
	}

	public void setClassType(Class<? extends Parcelable> classType) {
		mClassType = classType;
	}

	public void setData(Bundle data) {
		mData = data;
	}

	public void setEvents(String events) {
		mEvents = events;
	}

	public void setExcludedMachines(String excludedMachines) {
		mExcludedMachines = excludedMachines;
	}

	public void setPage(int page) {
		mPage = page;
	}

	public void setPerPage(int perPage) {
		mPerPage = perPage;
	}

	public void setScreen(int screen) {
		mScreen = screen;
	}

	public void setSelectedMachine(String selectedMachine) {
		mSelectedMachine = selectedMachine;
	}

	public void setShow(String show) {
		mShow = show;
	}

	public void setTypes(String types) {
		mTypes = types;
	}

	public void setUseETag(boolean useETag) {
		mUseETag = useETag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(this.mData);
		dest.writeInt(this.mPage);
		dest.writeInt(this.mPerPage);
		ParcelUtil.writeClass(dest, this.mClassType);
		dest.writeInt(this.mScreen);
		dest.writeString(this.mExcludedMachines);
		dest.writeString(this.mSelectedMachine);
		dest.writeString(this.mTypes);
		dest.writeString(this.mCategories);
		dest.writeString(this.mEvents);
		dest.writeString(this.mShow);
		ParcelUtil.writeInteger(dest, this.mCacheKey);
		// The flag travels as a byte, 1 or 0, and the constructor treats any nonzero byte as true.
		dest.writeByte((byte) (this.mUseETag ? 1 : 0));
		dest.writeString(this.mToken);
	}

	protected JVActionEvent(Parcel in) {
		// The runtime class's loader lets readBundle unmarshal Parcelable or Serializable payload
		// values.
		this.mData = in.readBundle(getClass().getClassLoader());
		this.mPage = in.readInt();
		this.mPerPage = in.readInt();
		this.mClassType = ParcelUtil.readClass(in, getClass().getClassLoader());
		this.mScreen = in.readInt();
		this.mExcludedMachines = in.readString();
		this.mSelectedMachine = in.readString();
		this.mTypes = in.readString();
		this.mCategories = in.readString();
		this.mEvents = in.readString();
		this.mShow = in.readString();
		this.mCacheKey = ParcelUtil.readInteger(in);
		this.mUseETag = in.readByte() != 0;
		this.mToken = in.readString();
	}

	/**
	 * The Parcelable protocol needs this public static CREATOR to rebuild instances from a Parcel.
	 */
	public static final Creator<JVActionEvent> CREATOR = new Creator<JVActionEvent>() {
		@Override
		public JVActionEvent createFromParcel(Parcel source) {
			return new JVActionEvent(source);
		}

		@Override
		public JVActionEvent[] newArray(int size) {
			return new JVActionEvent[size];
		}
	};

	/**
	 * Mutable; build() copies the current fields into a new event, so one Builder can yield
	 * several events that share any Bundle set on it.
	 */
	public static class Builder {
		private Bundle mData;
		private int mPage;
		private int mPerPage;
		private Class<? extends Parcelable> mClassType;
		private int mScreen;
		private String mExcludedMachines;
		private String mSelectedMachine;
		private String mTypes;
		private String mCategories;
		private String mEvents;
		private String mShow;
		private Integer mCacheKey;
		private boolean mUseETag;
		private String mToken;

		public Builder(Bundle data, int page, int perPage, Class<? extends Parcelable> classType, int screen, String excludedMachines, String selectedMachine, String types, String categories, String events, String show, Integer cacheKey, boolean useETag, String token) {
			mData = data;
			mPage = page;
			mPerPage = perPage;
			mClassType = classType;
			mScreen = screen;
			mExcludedMachines = excludedMachines;
			mSelectedMachine = selectedMachine;
			mTypes = types;
			mCategories = categories;
			mEvents = events;
			mShow = show;
			mCacheKey = cacheKey;
			mUseETag = useETag;
			mToken = token;
		}

		/**
		 * Same defaults as JVActionEvent(int): page 1, 20 per page, other fields null or false.
		 */
		public Builder(int screen) {
			mPage = 1;
			mPerPage = 20;
			mScreen = screen;
		}

		public JVActionEvent build() {
			return new JVActionEvent(mData, mPage, mPerPage, mClassType, mScreen, mExcludedMachines, mSelectedMachine, mTypes, mCategories, mEvents, mShow, mCacheKey, mUseETag, mToken);
		}

		public Builder cacheKey(int cacheKey) {
			mCacheKey = cacheKey;
			return this;
		}

		public Builder categories(String categories) {
			mCategories = categories;
			return this;
		}

		public Builder classType(Class<? extends Parcelable> classType) {
			mClassType = classType;
			return this;
		}

		/**
		 * A Bundle argument picks this overload over data(Parcelable) as the more specific type,
		 * so it becomes the whole payload rather than a value under the parcelable key.
		 */
		public Builder data(Bundle data) {
			mData = data;
			return this;
		}

		public Builder events(String events) {
			mEvents = events;
			return this;
		}

		public Builder excludedMachines(String excludedMachines) {
			mExcludedMachines = excludedMachines;
			return this;
		}

		public Builder page(int page) {
			mPage = page;
			return this;
		}

		public Builder perPage(int perPage) {
			mPerPage = perPage;
			return this;
		}

		public Builder selectedMachine(String selectedMachine) {
			mSelectedMachine = selectedMachine;
			return this;
		}

		public Builder show(String show) {
			mShow = show;
			return this;
		}

		public Builder token(String token) {
			mToken = token;
			return this;
		}

		public Builder types(String types) {
			mTypes = types;
			return this;
		}

		/**
		 * Only turns the flag on; a Builder from buildUpon keeps the source's flag.
		 */
		public Builder useETag() {
			mUseETag = true;
			return this;
		}

		/**
		 * Each typed overload replaces the payload with a fresh one-entry Bundle, so only the last
		 * call counts: data("a") then data(5) leaves just the int, and getStringData returns null.
		 * A String picks this over data(Serializable).
		 */
		public Builder data(String data) {
			mData = new Bundle(1);
			mData.putString(STRING_DATA, data);
			return this;
		}

		/**
		 * A boxed Integer argument goes to data(Serializable) instead, since Java tries overloads
		 * without unboxing first, and getIntData then returns 0.
		 */
		public Builder data(int data) {
			mData = new Bundle(1);
			mData.putInt(INT_DATA, data);
			return this;
		}

		public Builder data(Parcelable data) {
			mData = new Bundle(1);
			mData.putParcelable(PARCELABLE_DATA, data);
			return this;
		}

		/**
		 * Read back through getSerializableData; the value travels inside the Bundle when the
		 * event is parcelled.
		 */
		public Builder data(Serializable data) {
			mData = new Bundle(1);
			mData.putSerializable(SERIALIZABLE_DATA, data);
			return this;
		}
	}
}
