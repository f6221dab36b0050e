package com.gardenor.core.ads.interfaces;

/**
 * Args that can load a banner.
 */
public interface EasyBannerArgs extends EasyAdArgs {
}
