package com.gardenor.core.ads.smart.exceptions;

/**
 * The Smart response held no ad.
 */
public class EasyNoSmartAdAvailable extends Exception {
    public EasyNoSmartAdAvailable() {
        super("No Smart ad available");
    }
}
