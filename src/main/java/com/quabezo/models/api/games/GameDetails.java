/*
 * Holds the extended details of a game (content text, ratings, languages, themes, regional release
 * dates, media, genres, business model, modes and addin games) as a plain Parcelable. There are
 * setters only for content and the end-of-service date, and the rest arrive through the Parcel
 * constructor or field-level mapping. writeToParcel and the Parcel constructor must list the
 * fields in the same order.
 */
package com.quabezo.models.api.games;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings({"unused", "WeakerAccess"})
public class GameDetails implements Parcelable {

    private String content;
    private ArrayList<String> pegi;
    private ArrayList<String> langs;
    private ArrayList<Integer> themes;
    private ArrayList<String> publishers;
    private String releaseDateFr;
    private String releaseDateJp;
    private ArrayList<String> medias;
    private String releaseDateUs;
    private String endOfServiceDate;
    private ArrayList<Integer> genres;
    private String website;
    private ArrayList<String> businessModel;
    private ArrayList<Integer> modes;
    private ArrayList<Game> addins;

    public GameDetails() {
    }

    // Reads back in the order writeToParcel writes. Themes, genres and modes are given fresh lists
    // first because Parcel.readList appends into an existing list rather than creating one.
    protected GameDetails(Parcel in) {
        this.content = in.readString();
        this.pegi = in.createStringArrayList();
        this.langs = in.createStringArrayList();
        this.themes = new ArrayList<Integer>();
        in.readList(this.themes, Integer.class.getClassLoader());
        this.publishers = in.createStringArrayList();
        this.releaseDateFr = in.readString();
        this.releaseDateJp = in.readString();
        this.medias = in.createStringArrayList();
        this.releaseDateUs = in.readString();
        this.endOfServiceDate = in.readString();
        this.genres = new ArrayList<Integer>();
        in.readList(this.genres, Integer.class.getClassLoader());
        this.website = in.readString();
        this.businessModel = in.createStringArrayList();
        this.modes = new ArrayList<Integer>();
        in.readList(this.modes, Integer.class.getClassLoader());
        // Each addin is rebuilt with Game.CREATOR, so it comes back as a plain Game carrying its
        // own details, and nesting can recurse through those details.
        this.addins = in.createTypedArrayList(Game.CREATOR);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndOfServiceDate(String endOfServiceDate) {
        this.endOfServiceDate = endOfServiceDate;
    }

    public ArrayList<Game> getAddins() {
        return addins;
    }

    public ArrayList<String> getBusinessModel() {
        return businessModel;
    }

    public String getContent() {
        return content;
    }

    public String getEndOfServiceDate() {
        return endOfServiceDate;
    }

    public ArrayList<Integer> getGenres() {
        return genres;
    }

    public ArrayList<String> getLangs() {
        return langs;
    }

    public ArrayList<String> getMedias() {
        return medias;
    }

    public ArrayList<Integer> getModes() {
        return modes;
    }

    public ArrayList<String> getPegi() {
        return pegi;
    }

    public ArrayList<String> getPublishers() {
        return publishers;
    }

    public String getReleaseDateFr() {
        return releaseDateFr;
    }

    public String getReleaseDateJp() {
        return releaseDateJp;
    }

    public String getReleaseDateUs() {
        return releaseDateUs;
    }

    public ArrayList<Integer> getThemes() {
        return themes;
    }

    public String getWebsite() {
        return website;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Any new field must be added here and at the matching position in the Parcel constructor. The
    // Integer lists use the generic writeList, and the addins use writeTypedList so that each Game
    // writes itself.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeStringList(this.pegi);
        dest.writeStringList(this.langs);
        dest.writeList(this.themes);
        dest.writeStringList(this.publishers);
        dest.writeString(this.releaseDateFr);
        dest.writeString(this.releaseDateJp);
        dest.writeStringList(this.medias);
        dest.writeString(this.releaseDateUs);
        dest.writeString(this.endOfServiceDate);
        dest.writeList(this.genres);
        dest.writeString(this.website);
        dest.writeStringList(this.businessModel);
        dest.writeList(this.modes);
        // Writes each addin through the Game's own writeToParcel, including that game's details.
        dest.writeTypedList(this.addins);
    }

    public static final Parcelable.Creator<GameDetails> CREATOR = new Parcelable.Creator<GameDetails>() {
        @Override
        public GameDetails createFromParcel(Parcel source) {
            return new GameDetails(source);
        }

        @Override
        public GameDetails[] newArray(int size) {
            return new GameDetails[size];
        }
    };
}
