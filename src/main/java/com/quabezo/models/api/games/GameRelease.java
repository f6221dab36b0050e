/*
 * Extends Game with the list of release machine ids from the JSON key "releaseMachines". Its
 * Parcel form is the full Game form followed by that list, so it must be written and read after
 * the superclass's fields.
 */
package com.quabezo.models.api.games;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import app.support.ParcelUtil;

import java.util.List;

public class GameRelease extends Game {

    private static final String FIELD_MACHINES = "releaseMachines";

    @SerializedName(FIELD_MACHINES)
    protected List<Integer> mReleaseMachines;

    public GameRelease() {
    }

    /**
     * Reads the superclass fields first and then the list, matching writeToParcel below.
     */
    protected GameRelease(Parcel in) {
        super(in);
        mReleaseMachines = ParcelUtil.readIntegerList(in);
    }

    public List<Integer> getReleaseMachines() {
        return mReleaseMachines;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtil.writeIntegerList(dest, mReleaseMachines);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shadows Game.CREATOR so that unparceling a GameRelease also consumes the trailing machine
     * list.
     */
    public static final Creator<GameRelease> CREATOR = new Creator<GameRelease>() {

        @Override
        public GameRelease createFromParcel(Parcel source) {
            return new GameRelease(source);
        }

        @Override
        public GameRelease[] newArray(int size) {
            return new GameRelease[size];
        }
    };
}
