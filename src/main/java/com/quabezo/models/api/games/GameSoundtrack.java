/*
 * Holds a Spotify soundtrack read by Gson from the keys id, type, name, image and tracks. It is
 * parceled field by field, with the tracks written as a typed list. getUri joins the type and id
 * into a Spotify URI. That same pair alone defines equality and hashing, so name, image and tracks
 * don't affect either.
 */
package com.quabezo.models.api.games;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.spotify.Track;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * A game's soundtrack: a Spotify playlist or album, known by its Spotify id, with its tracks.
 * Two soundtracks are equal when they are the same playlist or album.
 */
public class GameSoundtrack implements Parcelable {

    /**
     * Limits the type string to playlist or album through lint checks; retention is source only,
     * so Gson can still store any string in the field.
     */
    @StringDef({"playlist", "album"})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    @SerializedName("id")
    private String mId;

    @Type
    @SerializedName("type")
    private String mType;

    @SerializedName("name")
    private String mName;

    @SerializedName("image")
    private String mImageUrl;

    @SerializedName("tracks")
    private List<Track> mTracks;

    public GameSoundtrack(String id, @Type String type, String name, String imageUrl, List<Track> tracks) {
        mId = id;
        mType = type;
        mName = name;
        mImageUrl = imageUrl;
        mTracks = tracks;
    }

    public String getId() {
        return mId;
    }

    @Type
    public String getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public List<Track> getTracks() {
        return mTracks;
    }

    /**
     * The URI that opens this playlist or album in the Spotify app, for example
     * "spotify:album:4aawyAB9vmqN3uQ7FjRGTy".
     */
    public String getUri() {
        // With a null type or id, the text "null" is joined in its place.
        return "spotify:" + mType + ":" + mId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GameSoundtrack)) {
            return false;
        }
        GameSoundtrack other = (GameSoundtrack) o;
        // String.valueOf turns null into "null", so two soundtracks with null ids and the same
        // type are equal instead of causing an exception.
        return String.valueOf(mType).equals(String.valueOf(other.mType)) && String.valueOf(mId).equals(String.valueOf(other.mId));
    }

    @Override
    public int hashCode() {
        // Concatenation also renders null as "null", so equal soundtracks build the same key text,
        // for example "album:X", and therefore the same hash.
        return (mType + ":" + mId).hashCode();
    }

    /**
     * Reads in the same order writeToParcel writes; the tracks are rebuilt through Track.CREATOR.
     */
    protected GameSoundtrack(Parcel in) {
        mId = in.readString();
        mType = in.readString();
        mName = in.readString();
        mImageUrl = in.readString();
        mTracks = in.createTypedArrayList(Track.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeString(mName);
        dest.writeString(mImageUrl);
        dest.writeTypedList(mTracks);
    }

    public static final Creator<GameSoundtrack> CREATOR = new Creator<GameSoundtrack>() {
        @Override
        public GameSoundtrack createFromParcel(Parcel source) {
            return new GameSoundtrack(source);
        }

        @Override
        public GameSoundtrack[] newArray(int size) {
            return new GameSoundtrack[size];
        }
    };
}
