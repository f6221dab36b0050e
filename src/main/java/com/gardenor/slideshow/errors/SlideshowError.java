package com.gardenor.slideshow.errors;

/**
 * A failure of the slideshow that its host is told about through onError.
 */
public class SlideshowError extends Exception {
    public SlideshowError(String message) {
        super(message);
    }
}
