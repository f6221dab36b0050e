/*
 * Holds the settings for placing native ads in a recycler list: the Smart, AdMob and DFP argument
 * objects, a position mode, and either a repeating frequency with offset or a list of specific
 * indices. The static factories return a Builder already set to one mode: type 0 for repeating,
 * driven by a frequency, or type 1 for specific indices. Chained builder calls fill in the other
 * fields, and build passes every builder field to the full constructor. After building, the plain
 * setters can still change any field, and getLoadThreshold derives a default when no threshold was
 * given.
 */
package com.gardenor.core.ads.easy.nativead.util;

import androidx.annotation.NonNull;

import com.gardenor.core.ads.google.admob.models.EasyAdMobNativeArgs;
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.ads.smart.models.EasySmartArgs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class EasyNativeAdRecyclerConfiguration {

    /**
     * Shared instance with position type 2, which neither factory sets, zero frequency and offset,
     * no indices and no network args; its null threshold makes getLoadThreshold return 2 / 2 = 1.
     * Because the setters change fields in place, calling one on NONE changes it for every holder
     * of this reference.
     */
    public static EasyNativeAdRecyclerConfiguration NONE = new EasyNativeAdRecyclerConfiguration(null, null, null, null,
                                                                                                 2, 0, 0, false, null,
                                                                                                 null);

    /**
     * Frequency is stored as given, with no range check; it also feeds the default load threshold.
     */
    public static Builder repeating(int frequency) {
        return new Builder(frequency);
    }

    /**
     * Keeps firstIndex first and the others in call order; a null varargs array adds nothing
     * beyond firstIndex.
     */
    public static Builder specific(@NonNull SpecificNativeIndex firstIndex, SpecificNativeIndex... otherIndices) {
        return new Builder(firstIndex, otherIndices);
    }

    /**
     * The builder copies the collection into its own ArrayList, so later changes to the caller's
     * collection do not reach it.
     */
    public static Builder specific(@NonNull Collection<SpecificNativeIndex> indices) {
        return new Builder(indices);
    }

    protected EasyAdMobNativeArgs mAdMobArgs;
    protected EasyDfpNativeArgs mDfpArgs;
    protected int mFrequency;
    protected List<SpecificNativeIndex> mIndices;
    /**
     * Boxed so that null can mean "not set", which makes getLoadThreshold compute a default
     * instead.
     */
    protected Integer mLoadThreshold;
    protected int mOffset;
    /**
     * The builder constructors set 0 for repeating positions and 1 for specific indices.
     */
    protected int mPositionType;
    protected EasySmartArgs mSmartArgs;
    protected Class<? extends EasyBasicSmartResponse> mSmartResponseClass;
    protected boolean mHasFirst;

    public EasyNativeAdRecyclerConfiguration() {
    }

    /**
     * Stores every argument as given; the indices list is not copied, so the built object shares
     * it with the builder that passed it.
     */
    public EasyNativeAdRecyclerConfiguration(EasySmartArgs smartArgs, Class<? extends EasyBasicSmartResponse> smartResponseClass, EasyAdMobNativeArgs adMobArgs,
                                             EasyDfpNativeArgs dfpArgs, int positionType, int frequency, int offset, boolean hasFirst, List<SpecificNativeIndex> indices,
                                             Integer loadThreshold) {
        mSmartArgs = smartArgs;
        mSmartResponseClass = smartResponseClass;
        mAdMobArgs = adMobArgs;
        mDfpArgs = dfpArgs;
        mPositionType = positionType;
        mFrequency = frequency;
        mOffset = offset;
        mHasFirst = hasFirst;
        mIndices = indices;
        mLoadThreshold = loadThreshold;
    }

    public EasyAdMobNativeArgs getAdMobArgs() {
        return mAdMobArgs;
    }

    public EasyDfpNativeArgs getDfpArgs() {
        return mDfpArgs;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public List<SpecificNativeIndex> getIndices() {
        return mIndices;
    }

    /**
     * With no explicit threshold, specific mode always gives 3 and any other mode gives frequency
     * / 2 with integer division, e.g. frequency 7 gives 3. A threshold that was set is returned
     * unchanged.
     */
    public int getLoadThreshold() {
        if (mLoadThreshold == null) {
            // Position type 1 means specific indices
            return mPositionType == 1 ? 3 : mFrequency / 2;
        } else {
            return mLoadThreshold;
        }
    }

    public int getOffset() {
        return mOffset;
    }

    public int getPositionType() {
        return mPositionType;
    }

    public EasySmartArgs getSmartArgs() {
        return mSmartArgs;
    }

    public Class<? extends EasyBasicSmartResponse> getSmartResponseClass() {
        return mSmartResponseClass;
    }

    public boolean hasFirst() {
        return mHasFirst;
    }

    public void setAdMobArgs(EasyAdMobNativeArgs adMobArgs) {
        mAdMobArgs = adMobArgs;
    }

    public void setDfpArgs(EasyDfpNativeArgs dfpArgs) {
        mDfpArgs = dfpArgs;
    }

    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public void setHasFirst(boolean hasFirst) {
        mHasFirst = hasFirst;
    }

    public void setIndices(List<SpecificNativeIndex> indices) {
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

    public void setSmartArgs(EasySmartArgs smartArgs) {
        mSmartArgs = smartArgs;
    }

    public void setSmartResponseClass(Class<? extends EasyBasicSmartResponse> smartResponseClass) {
        mSmartResponseClass = smartResponseClass;
    }

    /**
     * Collects settings through chained calls; each call overwrites the earlier value of its field
     * and returns the same builder.
     */
    public static class Builder {

        protected EasyAdMobNativeArgs mAdMobArgs;
        protected EasyDfpNativeArgs mDfpArgs;
        protected int mFrequency;
        protected List<SpecificNativeIndex> mIndices;
        protected Integer mLoadThreshold;
        protected int mOffset;
        protected int mPositionType;
        protected EasySmartArgs mSmartArgs;
        /**
         * Stays EasyBasicSmartResponse unless smartNativeClass replaces it.
         */
        protected Class<? extends EasyBasicSmartResponse> mSmartResponseClass = EasyBasicSmartResponse.class;
        protected boolean mHasFirst;

        /**
         * mIndices stays null in this mode, and offset, args and threshold stay at their defaults
         * until set.
         */
        protected Builder(int frequency) {
            // Repeating positions
            mPositionType = 0;
            mFrequency = frequency;
        }

        protected Builder(@NonNull SpecificNativeIndex firstIndex, SpecificNativeIndex... otherIndices) {
            // Specific positions
            mPositionType = 1;
            mIndices = new ArrayList<>();
            mIndices.add(firstIndex);
            // Java passes an empty array when no extra indices are given; the null check only
            // covers an explicit null array.
            if (otherIndices != null) {
                mIndices.addAll(Arrays.asList(otherIndices));
            }
        }

        protected Builder(@NonNull Collection<SpecificNativeIndex> indices) {
            // Specific positions
            mPositionType = 1;
            mIndices = new ArrayList<>(indices);
        }

        public Builder adMobArgs(EasyAdMobNativeArgs adMobArgs) {
            mAdMobArgs = adMobArgs;
            return this;
        }

        public Builder addDfpArgs(EasyDfpNativeArgs dfpArgs) {
            mDfpArgs = dfpArgs;
            return this;
        }

        /**
         * Precondition: the builder must come from a specific(...) factory, because in repeating
         * mode mIndices is null and add would throw NullPointerException.
         */
        public Builder addSpecificIndices(@NonNull SpecificNativeIndex firstIndex, SpecificNativeIndex... otherIndices) {
            mIndices.add(firstIndex);
            if (otherIndices != null) {
                mIndices.addAll(Arrays.asList(otherIndices));
            }
            return this;
        }

        /**
         * The indices list is handed over by reference, so calling addSpecificIndices after build
         * also changes the built configuration.
         */
        public EasyNativeAdRecyclerConfiguration build() {
            return new EasyNativeAdRecyclerConfiguration(mSmartArgs, mSmartResponseClass, mAdMobArgs, mDfpArgs, mPositionType, mFrequency, mOffset, mHasFirst, mIndices,
                                                         mLoadThreshold);
        }

        /**
         * Once this is called, the int is boxed and getLoadThreshold no longer derives a default.
         */
        public Builder loadThreshold(int loadThreshold) {
            mLoadThreshold = loadThreshold;
            return this;
        }

        /**
         * Sets only the offset; it does not switch the position mode.
         */
        public Builder repeatingOffset(int offset) {
            mOffset = offset;
            return this;
        }

        public Builder smartArgs(EasySmartArgs smartArgs) {
            mSmartArgs = smartArgs;
            return this;
        }

        public Builder smartNativeClass(Class<? extends EasyBasicSmartResponse> smartResponseClass) {
            mSmartResponseClass = smartResponseClass;
            return this;
        }

        /**
         * Sets the hasFirst flag; nothing can unset it on the builder.
         */
        public Builder withFirst() {
            mHasFirst = true;
            return this;
        }

    }

}
