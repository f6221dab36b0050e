/*
 * Holds a Spotify track as the JSON fields it arrives with, plus its artists. It is parceled field
 * by field: the five scalar fields in declaration order, then the artists as a typed list, each
 * Artist holding only its name.
 */
package com.quabezo.models.api.spotify;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A track of a soundtrack, with the field names of the Spotify Web API. preview_url is a 30 second
 * excerpt anyone can play; uri opens the whole track in the Spotify app.
 */
public class Track implements Parcelable {

    public String id;
    public String name;
    public String uri;
    public String preview_url;
    /**
     * The track's length in milliseconds; a 3:30 track gives 210000.
     */
    public long duration_ms;
    public List<Artist> artists;

    public static class Artist implements Parcelable {
        public String name;

        public Artist(String name) {
            this.name = name;
        }

        protected Artist(Parcel in) {
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
        }

        public static final Creator<Artist> CREATOR = new Creator<Artist>() {
            @Override
            public Artist createFromParcel(Parcel source) {
                return new Artist(source);
            }

            @Override
            public Artist[] newArray(int size) {
                return new Artist[size];
            }
        };
    }

    public Track() {
    }

    protected Track(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.uri = in.readString();
        this.preview_url = in.readString();
        this.duration_ms = in.readLong();
        // readTypedList fills an existing list, so one is created first.
        this.artists = new ArrayList<>();
        in.readTypedList(this.artists, Artist.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order of the Parcel constructor: id, name, uri, preview_url,
        // duration_ms, then artists.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.uri);
        dest.writeString(this.preview_url);
        dest.writeLong(this.duration_ms);
        dest.writeTypedList(this.artists);
    }

    public static final Creator<Track> CREATOR = new Creator<Track>() {
        @Override
        public Track createFromParcel(Parcel source) {
            return new Track(source);
        }

        @Override
        public Track[] newArray(int size) {
            return new Track[size];
        }
    };
}
