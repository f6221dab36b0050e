package tracking;

/**
 * The VAST linear tracking events, named as in the VAST document.
 */
public enum TrackingEvent {
    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,
    mute,
    unmute,
    pause,
    rewind,
    resume,
    fullscreen,
    exitFullscreen,
    expand,
    collapse,
    acceptInvitationLinear,
    closeLinear,
    skip,
    progress
}
