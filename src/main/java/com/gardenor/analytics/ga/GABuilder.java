package com.gardenor.analytics.ga;

import android.util.SparseArray;

/**
 * Common part of the Google Analytics tag builders: the tracker to send with (null for the main
 * one), the custom dimensions and the metrics.
 *
 * @param <T> the tag built
 * @param <B> the builder itself, returned by the chained calls
 */
public abstract class GABuilder<T extends GATag, B extends GABuilder<T, B>> {

    final String unitId;
    public final SparseArray<String> customDimens = new SparseArray<>();
    final SparseArray<Float> metrics = new SparseArray<>();

    protected GABuilder(String unitId) {
        this.unitId = unitId;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    /**
     * Sets the custom dimension at index (1-based, as in Google Analytics); a later value for the
     * same index replaces the earlier one.
     */
    public B customDimens(int index, String value) {
        customDimens.put(index, value);
        return self();
    }

    /**
     * Adds all the given custom dimensions; null adds none.
     */
    public B customDimens(SparseArray<String> dimens) {
        if (dimens != null) {
            for (int i = 0; i < dimens.size(); i++) {
                customDimens.put(dimens.keyAt(i), dimens.valueAt(i));
            }
        }
        return self();
    }

    public B metrics(int index, float value) {
        metrics.put(index, value);
        return self();
    }

    public abstract T build();

    /**
     * Builds the tag and sends it.
     */
    public void tag() {
        build().tag();
    }
}
