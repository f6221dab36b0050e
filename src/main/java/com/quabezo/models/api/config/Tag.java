/*
 * Carries the six tag lists from the config JSON: chronicles, events, genres, machines, modes and
 * themes. Gson fills the lists by the JSON keys held in the FIELD_ constants. It is Parcelable,
 * and each list is written and read through the CREATOR of its element type. The parcel order is
 * genres, chronicles, modes, events, machines, themes, which differs from the field order, and the
 * writer and the constructor must keep it identical.
 */
package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tag implements Parcelable {
	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
		@Override
		public Tag createFromParcel(Parcel source) {
			return new Tag(source);
		}

		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
	};
	/**
	 * These constants are the JSON keys Gson matches against; renaming one breaks deserialization
	 * of that list.
	 */
	private static final String FIELD_CHRONICLES = "chronicles"; //$NON-NLS-1$
	private static final String FIELD_EVENTS = "events"; //$NON-NLS-1$
	private static final String FIELD_GENRES = "genres"; //$NON-NLS-1$
	private static final String FIELD_MACHINES = "machines"; //$NON-NLS-1$
	private static final String FIELD_MODES = "modes"; //$NON-NLS-1$
	private static final String FIELD_THEMES = "themes"; //$NON-NLS-1$
	@SerializedName(FIELD_CHRONICLES)
	private List<Chronicle> mChronicles;
	@SerializedName(FIELD_EVENTS)
	private List<Event> mEvents;
	@SerializedName(FIELD_GENRES)
	private List<Genre> mGenres;
	@SerializedName(FIELD_MACHINES)
	private List<Machine> mMachines;
	@SerializedName(FIELD_MODES)
	private List<Mode> mModes;
	@SerializedName(FIELD_THEMES)
	private List<Theme> mThemes;

	public Tag() {
		super();
	}

	/**
	 * Lists are read back in exactly the order writeToParcel writes them. A mismatch would feed
	 * one type's data to another type's CREATOR.
	 */
	public Tag(Parcel source) {
		super();

		// A list that was written as null comes back as null, not empty, so getters can return
		// null after parceling as well as after JSON parsing.
		mGenres = source.createTypedArrayList(Genre.CREATOR);
		mChronicles = source.createTypedArrayList(Chronicle.CREATOR);
		mModes = source.createTypedArrayList(Mode.CREATOR);
		mEvents = source.createTypedArrayList(Event.CREATOR);
		mMachines = source.createTypedArrayList(Machine.CREATOR);
		mThemes = source.createTypedArrayList(Theme.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public List<Chronicle> getChronicles() {
		return mChronicles;
	}

	public List<Event> getEvents() {
		return mEvents;
	}

	public List<Genre> getGenres() {
		return mGenres;
	}

	public List<Machine> getMachines() {
		return mMachines;
	}

	public List<Mode> getModes() {
		return mModes;
	}

	public List<Theme> getThemes() {
		return mThemes;
	}

	public void setChronicles(List<Chronicle> chronicles) {
		mChronicles = chronicles;
	}

	public void setEvents(List<Event> events) {
		mEvents = events;
	}

	public void setGenres(List<Genre> genres) {
		mGenres = genres;
	}

	public void setMachines(List<Machine> machines) {
		mMachines = machines;
	}

	public void setModes(List<Mode> modes) {
		mModes = modes;
	}

	public void setThemes(List<Theme> themes) {
		mThemes = themes;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this sequence in step with the Parcel constructor above; each call writes a count
		// and then the elements.
		dest.writeTypedList(mGenres);
		dest.writeTypedList(mChronicles);
		dest.writeTypedList(mModes);
		dest.writeTypedList(mEvents);
		dest.writeTypedList(mMachines);
		dest.writeTypedList(mThemes);
	}
}
