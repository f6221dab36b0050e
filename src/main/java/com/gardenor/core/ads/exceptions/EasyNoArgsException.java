package com.gardenor.core.ads.exceptions;

/**
 * An ad was asked for without args to load it with.
 */
public class EasyNoArgsException extends Exception {
    public EasyNoArgsException() {
        super("No ad args");
    }
}
