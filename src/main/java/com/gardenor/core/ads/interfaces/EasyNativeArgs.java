package com.gardenor.core.ads.interfaces;

/**
 * Args that can load a native ad.
 */
public interface EasyNativeArgs extends EasyAdArgs {
}
