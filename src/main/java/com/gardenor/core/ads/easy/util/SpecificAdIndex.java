package com.gardenor.core.ads.easy.util;

/**
 * One ad slot at a given list index. Mode 0 counts the index among the list's items without its
 * sections; any other mode uses the original index of the data.
 */
public class SpecificAdIndex {
    public final int index;
    public final int mode;

    public SpecificAdIndex(int index, int mode) {
        this.index = index;
        this.mode = mode;
    }

    public SpecificAdIndex(int index) {
        this(index, 0);
    }

    @Override
    public String toString() {
        return "SpecificAdIndex{index=" + index + ", mode=" + mode + '}';
    }
}
