package com.quabezo.models.tagging.warner;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the publisher's game list (res/raw/warner.json): a game known by its own id only,
 * or on one machine under the publisher's specific id.
 */
public class GameInfo {
    @SerializedName("id")
    private int mId;
    @SerializedName("machine")
    private Integer mMachine;
    @SerializedName("specificId")
    private Integer mSpecificId;

    public int getId() {
        return mId;
    }

    public Integer getMachine() {
        return mMachine;
    }

    public Integer getSpecificId() {
        return mSpecificId;
    }

    /** True when the entry gives no machine: the game's own id is what the publisher knows. */
    public boolean isIdOnly() {
        return mMachine == null || mSpecificId == null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameInfo)) return false;
        GameInfo other = (GameInfo) o;
        return mId == other.mId && java.util.Objects.equals(mMachine, other.mMachine)
                && java.util.Objects.equals(mSpecificId, other.mSpecificId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mId, mMachine, mSpecificId);
    }
}
