/*
 * Holds the offers of one machine, parsed from JSON or rebuilt from a Parcel, and exposes them
 * through IMachineFiltered. A machine of null is parceled as -1 and read back as null.
 */
package com.quabezo.models.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.store.StoreItem;
import com.quabezo.models.interfaces.IMachineFiltered;

import java.util.ArrayList;
import java.util.List;

/** The shops selling a game on one machine ({"machine": id, "stores": [offer...]}). */
public class Stores implements Parcelable, IMachineFiltered<StoreItem> {

    @SerializedName("machine")
    private Integer mMachine;
    @SerializedName("stores")
    private List<StoreItem> mStores;

    public Stores() {
    }

    @Override
    public Integer getMachine() {
        return mMachine;
    }

    @Override
    public List<StoreItem> getObjects() {
        // A missing list gives a new empty list, and adding to that list does not change mStores.
        return mStores == null ? new ArrayList<StoreItem>() : mStores;
    }

    protected Stores(Parcel in) {
        mMachine = in.readInt();
        if (mMachine < 0) mMachine = null;
        // If writeTypedList was given null, createTypedArrayList returns null here, and getObjects
        // covers that case.
        mStores = in.createTypedArrayList(StoreItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMachine == null ? -1 : mMachine);
        dest.writeTypedList(mStores);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Stores> CREATOR = new Creator<Stores>() {
        @Override
        public Stores createFromParcel(Parcel in) {
            return new Stores(in);
        }

        @Override
        public Stores[] newArray(int size) {
            return new Stores[size];
        }
    };
}
