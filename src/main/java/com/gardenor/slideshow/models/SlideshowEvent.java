/*
 * Immutable event sent to the host through onEvent. It pairs one EventType constant with optional
 * SlideshowEventParams, and toString shows a readable name for the type alongside the params.
 */
package com.gardenor.slideshow.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SlideshowEvent {

    /**
     * Source retention leaves only plain int constants 0 to 11 at runtime, so the constructors
     * accept any int; the annotation only lets lint flag other values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventType {
        int PREROLL_DISPLAYED = 0;
        int PREROLL_CLICKED = 1;
        int PREROLL_CLOSED = 2;
        int ITEM_CREATED = 3;
        int ITEM_BECOME_VISIBLE = 4;
        int ITEM_BECOME_INVISIBLE = 5;
        int ITEM_DESTROYED = 6;
        int PAGE_SELECTED = 7;
        int SLIDESHOW_OPENING = 8;
        int SWIPE_RIGHT = 9;
        int SWIPE_LEFT = 10;
        int CONTENT_LOADED = 11;
    }

    private int mType;
    private SlideshowEventParams mEventParams;

    /**
     * Params stay null with this constructor, so getParams returns null and callers must check
     * before use.
     */
    public SlideshowEvent(@EventType int type) {
        mType = type;
    }

    public SlideshowEvent(@EventType int type, SlideshowEventParams params) {
        mType = type;
        mEventParams = params;
    }

    public int getType() {
        return mType;
    }

    public SlideshowEventParams getParams() {
        return mEventParams;
    }

    @Override
    public String toString() {
        return "SlideshowEvent{" +
                "mType=" + typeToString(mType) +
                ", mEventParams=" + mEventParams +
                '}';
    }

    /**
     * Maps each EventType constant to a label, for example 7 to "Page selected". Any int outside 0
     * to 11 falls through to null, which toString prints as "mType=null".
     */
    private static String typeToString(@EventType int type) {
        switch (type) {
            case EventType.PREROLL_DISPLAYED:
                return "Preroll displayed";
            case EventType.PREROLL_CLICKED:
                return "Preroll clicked";
            case EventType.PREROLL_CLOSED:
                return "Preroll closed";
            case EventType.ITEM_CREATED:
                return "Item created";
            case EventType.ITEM_BECOME_VISIBLE:
                return "Item became visible";
            case EventType.ITEM_BECOME_INVISIBLE:
                return "Item became invisible";
            case EventType.ITEM_DESTROYED:
                return "Item destroyed";
            case EventType.PAGE_SELECTED:
                return "Page selected";
            case EventType.SWIPE_LEFT:
                return "Swipe left";
            case EventType.SWIPE_RIGHT:
                return "Swipe right";
            case EventType.SLIDESHOW_OPENING:
                return "Slideshow opening";
            case EventType.CONTENT_LOADED:
                return "Content loaded";
        }
        return null;
    }
}
