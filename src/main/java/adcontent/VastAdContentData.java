/*
 * VAST ad content: applyParsedData copies the duration, media URL, custom tracking URLs, creative
 * and click-through from the parsed VAST ad. It also converts the skip offset to milliseconds,
 * which applySettings then passes to the component settings. The track methods map player events
 * to keys of the inherited tracking map, and some send two keys, while impressions and custom URLs
 * come from separate lists. trackProgress also records the playhead that buildTrackingUrl puts in
 * place of [CONTENTPLAYHEAD] in every URL sent afterwards.
 */
package adcontent;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

import adparse.ParsedAd;
import adsettings.BehaviorSettings;
import adsettings.ComponentSettings;
import adsettings.ValueSettings;
import logging.Logger;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;
import timeutil.TimeUtils;
import vasttracking.VastCreative;
import vasttracking.VastEvent;
import vasttracking.VastParsedAd;

public class VastAdContentData extends AdContentData {


    private long durationMillis;
    /**
     * Last playhead in whole seconds, recorded by trackProgress; 0 before the first progress call.
     */
    private long contentPlayheadSeconds;

    private VastCreative vastCreative;
    private List<String> trackingUrls;
    private String mediaUrl;

    /**
     * Skip offset in milliseconds, derived from durationMillis; set in applyParsedData and read in
     * applySettings.
     */
    private long skipOffsetMillis;

    public VastAdContentData(final String publisherId, final JsonAdData adData, final AdContentCallback listener)
    {
        super(publisherId, adData, listener);
        creativeType = CreativeDataType.CreativeDataVast;
    }

    public String getMediaUrl()
    {
        return mediaUrl;
    }

    @Override
    protected void applyParsedData(ParsedAd parsedAd)
    {
        final VastParsedAd vastParsedAd = (VastParsedAd)parsedAd;

        // The duration must be parsed first, because the skip offset below is computed from it.
        durationMillis = TimeUtils.parseTime(vastParsedAd.getDuration());
        mediaUrl = vastParsedAd.getMediaUrl();
        trackingUrls = vastParsedAd.getTrackingUrls();
        vastCreative = vastParsedAd.getCreative();

        // processParsedAd uses this click URL to decide whether to hide the click buttons.
        clickUrl = vastCreative.getClickThroughUrl();

        skipOffsetMillis = TimeUtils.parseOffset(durationMillis, vastParsedAd.getSkipOffset());
    }

    @Override
    protected boolean applySettings(@Nullable final JsonAdSettings adSettings)
    {
        if (adSettings == null)
        {
            Logger.logError("VastAdContentData", "No Settings to load the Ad, aborting");
            return false;
        }

        valueSettings = new ValueSettings();
        if (!valueSettings.loadValues(adSettings.mValues))
        {
            return false;
        }

        behaviorSettings = new BehaviorSettings();
        behaviorSettings.loadBehavior(adSettings.mBehavior);
        componentSettings = new ComponentSettings(valueSettings.getValues());
        // Unlike the display variant, the component settings get the real skip offset here.
        componentSettings.loadComponents(adSettings.mComponents, skipOffsetMillis);

        return true;
    }

    @Override
    public String buildTrackingUrl(Context context, String url) {
        // Runs after the base macros, so every URL built through it, including error and
        // impression URLs, carries the playhead from the latest trackProgress call.
        return super.buildTrackingUrl(context, url).replace("[CONTENTPLAYHEAD]", TimeUtils.formatTime(contentPlayheadSeconds));
    }

    public void trackComplete(Context context) {
        sendTrackingEvent(context, VastEvent.complete.toString());
    }

    public void trackCreativeView(Context context) {
        sendTrackingEvent(context, VastEvent.creativeView.toString());
    }

    public void trackFirstQuartile(Context context) {
        sendTrackingEvent(context, VastEvent.firstQuartile.toString());
    }

    public void trackImpressions(Context context) {
        // Impression URLs come from the creative's own list, not from the tracking-event map.
        sendUrlEvents(context, vastCreative.getImpressionUrls());
    }

    public void trackMidpoint(Context context) {
        sendTrackingEvent(context, VastEvent.midpoint.toString());
    }

    public void trackMute(Context context) {
        sendTrackingEvent(context, VastEvent.mute.toString());
    }

    public void trackPause(Context context) {
        sendTrackingEvent(context, VastEvent.pause.toString());
    }

    public void trackProgress(Context context, final long playheadMillis) {
        // Integer division truncates, so 12500 ms gives 12 and the key is the progress name plus
        // "-12"; only seconds that have a registered event send anything.
        contentPlayheadSeconds = playheadMillis / 1000;
        final String eventId = VastEvent.progress.toString() + "-" + Long.toString(contentPlayheadSeconds);
        final TrackingEvent trackingEvent = trackingEvents.get(eventId);

        if (trackingEvent != null) {
            sendTrackingEvent(context, eventId);

        } else {
            Logger.debug("VastAdContentData", "trackProgressEvent already process");
        }
    }

    public void trackResume(Context context) {
        sendTrackingEvent(context, VastEvent.resume.toString());
    }

    public void trackRewind(Context context) {
        sendTrackingEvent(context, VastEvent.rewind.toString());
    }

    public void trackSkip(Context context) {
        // A skip also reports a close, so the listener receives both keys in that order.
        sendTrackingEvent(context, VastEvent.skip.toString());
        sendTrackingEvent(context, VastEvent.close.toString());
    }

    public void trackClose(Context context) {
        sendTrackingEvent(context, VastEvent.close.toString());
    }

    /** Nothing is sent when the ad has no "reset" event. */
    public void trackReset(Context context) {
        sendTrackingEvent(context, "reset");
    }

    public void trackStart(Context context) {
        sendTrackingEvent(context, VastEvent.start.toString());
    }

    public void trackThirdQuartile(Context context) {
        sendTrackingEvent(context, VastEvent.thirdQuartile.toString());
    }

    public void trackUnmute(Context context) {
        sendTrackingEvent(context, VastEvent.unmute.toString());
    }

    public void trackCollapse(Context context) {
        // Collapse also sends exitFullscreen, just as expand below also sends fullscreen.
        sendTrackingEvent(context, VastEvent.collapse.toString());
        sendTrackingEvent(context, VastEvent.exitFullscreen.toString());
    }

    public void trackExpand(Context context) {
        sendTrackingEvent(context, VastEvent.expand.toString());
        sendTrackingEvent(context, VastEvent.fullscreen.toString());
    }

    public void trackCustomEvents(Context context) {
        // Sends the parsed ad's custom tracking URLs through sendUrlEvents, so a null or empty
        // list does nothing.
        sendUrlEvents(context, trackingUrls);
    }
}
