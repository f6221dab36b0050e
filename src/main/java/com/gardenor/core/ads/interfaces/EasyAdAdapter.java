package com.gardenor.core.ads.interfaces;

/**
 * An adapter that loads ads from one source. Managers ask it whether it handles given args or a
 * given ad before handing them over.
 */
public interface EasyAdAdapter {

    default boolean handlesArgs(Object args) {
        return false;
    }

    default boolean handlesAd(Object ad) {
        return false;
    }

    /**
     * Destroys one ad loaded by this adapter.
     */
    default void destroy(Object ad) {
    }

    /**
     * Releases the adapter itself.
     */
    default void onDestroy() {
    }
}
