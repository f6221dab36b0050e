package com.gardenor.core.ads.smart.interfaces;

/**
 * Marker for the app's own Smart ad views, which route their clicks through an
 * {@link EasySASAdClickHandler}.
 */
public interface IEasyCustomSASAdView {
}
