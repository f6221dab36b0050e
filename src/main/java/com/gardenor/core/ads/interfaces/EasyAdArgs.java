package com.gardenor.core.ads.interfaces;

/**
 * Marker for the settings of one ad request, whatever the network.
 */
public interface EasyAdArgs {
}
