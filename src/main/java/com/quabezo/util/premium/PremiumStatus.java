/*
 * Holds the four premium subscription flags (active, trial, expired, canceled) as a value that can
 * be parceled and compared. diff reports which flags differ between two statuses as a BitSet, the
 * same type PremiumStatusListener receives. equals and hashCode cover all four flags.
 */
package com.quabezo.util.premium;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.BitSet;

public class PremiumStatus implements Parcelable {
    public interface PremiumStatusListener {
        void onStatusChanged(BitSet bitSet);
    }

    private boolean active;
    private boolean trial;
    private boolean expired;
    private boolean canceled;

    public PremiumStatus(final boolean active, final boolean trial, final boolean expired, final boolean canceled) {
        this.active = active;
        this.trial = trial;
        this.expired = expired;
        this.canceled = canceled;
    }

    /**
     * Each flag has a bit index: 0 for active, 1 for trial, 2 for expired, 3 for canceled. Going
     * from active and in trial to active without trial sets only bit 1. Two equal statuses give an
     * empty BitSet.
     */
    public BitSet diff(final @NonNull PremiumStatus status) {
        final BitSet diff = new BitSet(4);

        if (this.active != status.active) {
            diff.set(0);
        }

        if (this.trial != status.trial) {
            diff.set(1);
        }

        if (this.expired != status.expired) {
            diff.set(2);
        }

        if (this.canceled != status.canceled) {
            diff.set(3);
        }

        return diff;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isTrial() {
        return this.trial;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        final PremiumStatus that = (PremiumStatus) o;

        return active == that.active && trial == that.trial && expired == that.expired && canceled == that.canceled;
    }

    @Override
    public int hashCode() {
        // Folds the flags as 0 or 1 with the 31 multiplier, so (true, false, false, false) hashes
        // to 1*31*31*31 = 29791.
        int result = (active ? 1 : 0);
        result = 31 * result + (trial ? 1 : 0);
        result = 31 * result + (expired ? 1 : 0);
        result = 31 * result + (canceled ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Each flag is written as one byte, 1 or 0, in the same order the Parcel constructor reads
        // them back.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trial ? (byte) 1 : (byte) 0);
        dest.writeByte(this.expired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canceled ? (byte) 1 : (byte) 0);
    }

    protected PremiumStatus(final Parcel in) {
        this.active = in.readByte() != 0;
        this.trial = in.readByte() != 0;
        this.expired = in.readByte() != 0;
        this.canceled = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PremiumStatus> CREATOR = new Parcelable.Creator<PremiumStatus>() {
        @Override
        public PremiumStatus createFromParcel(final Parcel source) {
            return new PremiumStatus(source);
        }

        @Override
        public PremiumStatus[] newArray(final int size) {
            return new PremiumStatus[size];
        }
    };
}
