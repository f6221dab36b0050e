/*
 * Optional payload for a SlideshowEvent. It holds either a content type with a position, or a
 * fragment; the position stays mutable through setPosition.
 */
package com.gardenor.slideshow.models;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SlideshowEventParams {

    /**
     * The fragment stays null with this constructor.
     */
    public SlideshowEventParams(int contentType, int position) {
        this.contentType = contentType;
        this.position = position;
    }

    public SlideshowEventParams(@Nullable Fragment fragment) {
        // -1 marks the position as not given. contentType keeps its default of 0, and setPosition
        // can add a position later.
        this.position = -1;
        this.fragment = fragment;
    }

    private int contentType;
    private int position;
    private Fragment fragment;

    public int getContentType() {
        return contentType;
    }

    @Nullable
    public Fragment getFragment() {
        return fragment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "SlideshowEventParams{" +
                "fragment=" + fragment +
                ", contentType=" + contentType +
                ", position=" + position +
                '}';
    }
}
