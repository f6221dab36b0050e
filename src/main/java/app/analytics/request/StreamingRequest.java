/*
 * Builds a streaming playback hit from a StreamingTagImpl, a playback state and an event type. The
 * constructor marks the request as audience when the state is completed, and it adds session,
 * position, media and consent fields to the shared parameter map. In compact view mode the
 * reported state is forced to PLAY and a tt flag is added. buildUrl adjusts the endpoint on the
 * given TrackingConfig and adds the visitor id, then hands off to BaseRequest.buildUrl.
 */
package app.analytics.request;

import core.AppContextHolder;
import player.api.StreamingTag.ConsentStatus;
import player.api.StreamingTag.PlaybackState;
import player.api.StreamingTag.ViewMode;
import streamtag.StreamingTagImpl;
import app.tracking.TrackingConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class StreamingRequest extends BaseRequest {

    public enum EventType {

        EVENT("state"),
        POLLING("polling");

        private String label;

        EventType(String label) {
            this.label = label;
        }

        /**
         * A linear search over both constants that returns null when no label matches: polling
         * gives POLLING, and an unknown string gives null.
         */
        public static EventType fromLabel(String label) {
            for (EventType e : EventType.values()) {
                if (e.getLabel().equals(label)) {
                    return e;
                }
            }
            return null;
        }

        public String getLabel() {
            return label;
        }
    }

    private ViewMode displayMode;

    public StreamingRequest(StreamingTagImpl tag, PlaybackState state, EventType type, boolean noTimestamp, ViewMode displayMode) {
        super(tag, state.isCompleted(), noTimestamp);
        this.displayMode = displayMode;
        HashMap params = getParams();
        putParam("dom", tag.getSessionId(), params);
        putParam("cmsPO", String.valueOf(tag.getCurrentPosition()), params);
        putParam("cmsOP", String.valueOf(tag.getPreviousPosition()), params);
        // Compact mode always reports PLAY's code in cmsPS, whatever state was passed, and
        // getPlayerState then reads PLAY back.
        PlaybackState newState = (displayMode == ViewMode.COMPACT) ? PlaybackState.PLAY : state;
        putParam("cmsPS", String.valueOf(newState.getCode()), getParams());
        putParam("cmsMV", "5.3", params);
        putParam("cmsME", tag.getMediaType(), params);
        putParam("cmsDU", String.valueOf(tag.getLength()), params);
        putParam("cmsPL", AppContextHolder.device.getOsName(), params);
        putParam("cmsEV", type.getLabel(), params);
        putParam("cmsSN", tag.getAdTag(), params);
        putParam("cmsS1", tag.getCaption(), params);
        putParam("cmsS2", tag.getLicenseKey(), params);
        putParam("cmsS3", tag.getManifestUrl(), params);
        putParam("cmsS4", tag.getContentId(), params);
        putParam("cmsS5", tag.getAdTagUrl(), params);
        // This key is always written, because an enum name is never empty. setDeviceId reads it
        // and upper-cases it with the same root locale to get the constant back.
        putParam("ct", tag.getConsentStatus().name().toLowerCase(Locale.ROOT), params);
        if (tag.getTrackingId() != null && !tag.getTrackingId().isEmpty()) {
            putParam("cstr", tag.getTrackingId(), params);
        }
        putParam("cs", tag.isCasting() ? "1" : "0", params);
        putParam("cmsGR", tag.getMediaName(), params);
        putParam("cmsSD", String.valueOf(tag.getPlaybackPosition()), params);

        if(displayMode == ViewMode.COMPACT){
            // Written only in compact mode: c without a timestamp, d with one.
            putParam("tt", noTimestamp ? "c" : "d", params);
        }
    }

    @Override
    public String buildUrl(TrackingConfig tracking, String visitorId, long deltaTimestamp) {

        // This writes into the caller's TrackingConfig, so the change stays for later requests
        // that share that object.
        if(tracking.enabled) tracking.endpoint = tracking.getBaseUrl();

        // This matters because the base buildUrl reads tracking.endpoint only when timestamps are
        // off.
        if(displayMode == ViewMode.COMPACT && !hasTimestamp()){
            // Compact mode without timestamp always sends to the default endpoint
            tracking.endpoint = "https://c.estat.com/m/web/";
        }
        // Must be put before super.buildUrl, which reads the map to build the query string.
        putParam("cmsVI", URLEncoder.encode(visitorId), getParams());

        return super.buildUrl(tracking, URLEncoder.encode(visitorId), deltaTimestamp);
    }

    @Override
    public boolean isStreaming() {
        return true;
    }

    @Override
    public void setDeviceId(String uid) {
        // The device id is added only with OPTIN consent, which is read back from the ct
        // parameter.
        if (ConsentStatus.valueOf(((String) params.get("ct")).toUpperCase(Locale.ROOT)) == ConsentStatus.OPTIN) {
            super.setDeviceId(uid);
        }
    }

    @Override
    public String toString() {
        HashMap params = getParams();
        return String.format(Locale.getDefault(),
                "StreamingRequest Event( %s ) Type( %s ) Serial( %s ) Levels( %s / %s / %s / %s / %s ) Positions ( %s -> %s ) Device ID ( %s )",
                PlaybackState.fromCode(Integer.valueOf((String) params.get("cmsPS"))).name(),
                EventType.fromLabel((String) params.get("cmsEV")).name(),
                getSerial(),
                params.get("cmsS1"), params.get("cmsS2"), params.get("cmsS3"),
                params.get("cmsS4"), params.get("cmsS5"),
                params.get("cmsOP"), params.get("cmsPO"),
                params.get("did"));
    }

    /**
     * setRank and setOffset only add to the map, so their values appear only if called before
     * buildUrl.
     */
    public void setRank(int rank) {
        putParam("cmsRK", String.valueOf(rank), getParams());
    }

    public void setOffset(int offset) {
        putParam("oft", "" + offset, getParams());
    }

    /**
     * Parses cmsPS back into a state from the integer code the constructor stored as a string.
     */
    public PlaybackState getPlayerState() {
        return PlaybackState.fromCode(Integer.valueOf((String) getParams().get("cmsPS")));
    }
}
