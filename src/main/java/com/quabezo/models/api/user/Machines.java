package com.quabezo.models.api.user;

import com.google.gson.annotations.SerializedName;

/** The body that saves a user's machine list (owned or excluded). */
public class Machines {
    @SerializedName("machines")
    private final int[] mMachines;

    public Machines(int[] machines) {
        mMachines = machines;
    }

    public int[] getMachines() {
        return mMachines;
    }
}
