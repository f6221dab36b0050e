package com.gardenor.core.ads.easy.nativead.util;

/**
 * One native ad slot at a given list index, counted as {@link com.gardenor.core.ads.easy.util.SpecificAdIndex} does.
 */
public class SpecificNativeIndex {
    public final int index;
    public final int mode;

    public SpecificNativeIndex(int index, int mode) {
        this.index = index;
        this.mode = mode;
    }

    public SpecificNativeIndex(int index) {
        this(index, 0);
    }

    @Override
    public String toString() {
        return "SpecificNativeIndex{index=" + index + ", mode=" + mode + '}';
    }
}
