package com.gardenor.slideshow.errors;

/**
 * The slideshow was given no picture to show.
 */
public class EmptyDatasetError extends SlideshowError {
    public EmptyDatasetError() {
        super("The slideshow has no content to display");
    }
}
