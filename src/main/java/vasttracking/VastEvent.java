package vasttracking;

import adparse.TrackingEventType;

/**
 * The VAST linear tracking events; the name is the event attribute of a Tracking element.
 */
public enum VastEvent implements TrackingEventType {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    resume,
    rewind,
    skip,
    close,
    progress,
    fullscreen,
    exitFullscreen,
    expand,
    collapse;

    /** Unknown or null input throws IllegalArgumentException. */
    public static VastEvent fromValue(String value) {
        for (VastEvent event : values()) {
            if (event.name().equals(value)) {
                return event;
            }
        }
        throw new IllegalArgumentException("Unknown VAST event: " + value);
    }
}
