/*
 * Describes where ads go in a list, plus the AdMob and DFP arguments and a load threshold. There
 * are two placement modes: repeating every mFrequency items (type 0) or at listed indices (type
 * 1). The static factories return a Builder whose constructor fixes the mode. Chained options
 * follow, and build() copies every builder field into a new configuration. Built configurations
 * stay mutable through their setters.
 */
package com.gardenor.core.ads.easy.util;

import androidx.annotation.NonNull;

import com.gardenor.core.ads.google.admob.models.EasyAdMobNativeArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class EasyAdRecyclerConfiguration {

    /**
     * NONE uses position type 2, which is neither repeating nor specific, with no args and
     * frequency 0; it is one shared instance, so a setter call on it is seen by every holder.
     */
    public static EasyAdRecyclerConfiguration NONE = new EasyAdRecyclerConfiguration(null, null, 2, 0, 0, false, null, null);

    protected EasyAdMobNativeArgs mAdMobArgs;

    protected EasyDfpArgs mDfpArgs;

    // 0: repeating positions, 1: specific positions
    protected int mPositionType;
    protected int mFrequency;
    protected int mOffset;
    protected boolean mHasFirst;
    protected List<SpecificAdIndex> mIndices;
    /**
     * Null means no explicit threshold; getLoadThreshold then derives one from the mode.
     */
    protected Integer mLoadThreshold;

    public static Builder repeating(int frequency) {
        return new Builder(frequency);
    }

    /**
     * The first index is required and the rest are optional varargs, appended in the order given.
     */
    public static Builder specific(@NonNull SpecificAdIndex specificAdIndex, SpecificAdIndex... firstIndices) {
        return new Builder(specificAdIndex, firstIndices);
    }

    public static Builder specific(@NonNull Collection<SpecificAdIndex> specificAdIndices) {
        return new Builder(specificAdIndices);
    }

    public EasyAdMobNativeArgs getAdMobArgs() {
        return mAdMobArgs;
    }

    public EasyDfpArgs getDfpArgs() {
        return mDfpArgs;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public List<SpecificAdIndex> getIndices() {
        return mIndices;
    }

    public int getLoadThreshold() {
        // With no explicit threshold, specific mode gives 3 and repeating mode gives half the
        // frequency by integer division, e.g. frequency 7 gives 3 and frequency 1 gives 0; an
        // explicit value is unboxed and returned as set.
        return (mLoadThreshold == null) ? ((mPositionType == 1) ? 3 : (mFrequency / 2)) : mLoadThreshold;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getPositionType() {
        return mPositionType;
    }

    public boolean hasFirst() {
        return mHasFirst;
    }

    public void setAdMobArgs(EasyAdMobNativeArgs adMobArgs) {
        mAdMobArgs = adMobArgs;
    }

    public void setDfpArgs(EasyDfpArgs dfpArgs) {
        mDfpArgs = dfpArgs;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public void setHasFirst(boolean hasFirst) {
        mHasFirst = hasFirst;
    }

    public void setIndices(List<SpecificAdIndex> indices) {
        mIndices = indices;
    }

    public void setLoadThreshold(Integer loadThreshold) {
        mLoadThreshold = loadThreshold;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setPositionType(int positionType) {
        mPositionType = positionType;
    }

    public EasyAdRecyclerConfiguration() {
    }

    public EasyAdRecyclerConfiguration(EasyAdMobNativeArgs adMobArgs,
                                       EasyDfpArgs dfpArgs,
                                       int positionType,
                                       int frequency,
                                       int offset,
                                       boolean hasFirst,
                                       List<SpecificAdIndex> indices,
                                       Integer loadThreshold) {
        mAdMobArgs = adMobArgs;
        mDfpArgs = dfpArgs;
        mPositionType = positionType;
        mFrequency = frequency;
        mOffset = offset;
        mHasFirst = hasFirst;
        mIndices = indices;
        mLoadThreshold = loadThreshold;
    }


    public static class Builder {
        protected int mPositionType;
        protected int mFrequency;
        protected int mOffset;
        protected boolean mHasFirst;
        protected List<SpecificAdIndex> mIndices;
        protected Integer mLoadThreshold;
        protected EasyAdMobNativeArgs mAdMobArgs;
        protected EasyDfpArgs mDfpArgs;

        protected Builder(int frequency) {
            // A repeating builder leaves mIndices and mLoadThreshold null.
            mPositionType = 0;
            mFrequency = frequency;
        }

        protected Builder(@NonNull SpecificAdIndex specificAdIndex, SpecificAdIndex... firstIndices) {
            mPositionType = 1;
            // A fresh ArrayList is used so later addSpecificIndices calls can append to it.
            mIndices = new ArrayList<>();
            mIndices.add(specificAdIndex);
            if (firstIndices != null) {
                mIndices.addAll(Arrays.asList(firstIndices));
            }
        }

        protected Builder(@NonNull Collection<SpecificAdIndex> specificAdIndices) {
            mPositionType = 1;
            // Copying into a new ArrayList means later changes to the caller's collection do not
            // reach the builder.
            mIndices = new ArrayList<>(specificAdIndices);
        }

        /**
         * The offset is stored in any mode; nothing here limits it to repeating builders.
         */
        public Builder repeatingOffset(int offset) {
            mOffset = offset;
            return this;
        }

        /**
         * Call only on a builder made by specific(...), because the repeating constructor leaves
         * mIndices null.
         */
        public Builder addSpecificIndices(@NonNull SpecificAdIndex specificAdIndex, SpecificAdIndex... otherSpecificIndices) {
            mIndices.add(specificAdIndex);
            if (otherSpecificIndices != null) {
                mIndices.addAll(Arrays.asList(otherSpecificIndices));
            }
            return this;
        }

        public Builder adMobArgs(EasyAdMobNativeArgs adMobArgs) {
            mAdMobArgs = adMobArgs;
            return this;
        }

        public Builder addDfpArgs(EasyDfpArgs dfpArgs) {
            mDfpArgs = dfpArgs;
            return this;
        }

        public Builder withFirst() {
            mHasFirst = true;
            return this;
        }

        public Builder loadThreshold(int loadThreshold) {
            mLoadThreshold = loadThreshold;
            return this;
        }

        public EasyAdRecyclerConfiguration build() {
            // The builder's own list is handed over, not a copy, so indices added to this builder
            // after build() also appear in the built configuration.
            return new EasyAdRecyclerConfiguration(mAdMobArgs, mDfpArgs, mPositionType, mFrequency, mOffset, mHasFirst, mIndices, mLoadThreshold);
        }

    }

}
