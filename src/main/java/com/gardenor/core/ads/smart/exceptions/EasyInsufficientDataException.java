package com.gardenor.core.ads.smart.exceptions;

/**
 * The args lack what a Smart request needs (site, page or format).
 */
public class EasyInsufficientDataException extends Exception {
    public EasyInsufficientDataException() {
        super("Insufficient data to request a Smart ad");
    }
}
