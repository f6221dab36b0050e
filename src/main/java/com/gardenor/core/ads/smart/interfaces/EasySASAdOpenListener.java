package com.gardenor.core.ads.smart.interfaces;

/**
 * Told of each url a Smart ad opens.
 */
public interface EasySASAdOpenListener {
    void onOpened(String url);
}
