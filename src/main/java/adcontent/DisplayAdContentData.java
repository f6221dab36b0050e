/*
 * Display ad content: takes the click-through URL from the parsed display model, loads its
 * settings, and offers one track method per display event, each sending the matching entry of the
 * inherited tracking map. TrackingEvent here is the ads.display type, imported over the same-named
 * class in this package, and its string form is the map key.
 */
package adcontent;

import android.content.Context;

import androidx.annotation.Nullable;

import ads.display.TrackingEvent;
import ads.display.DisplayModel;
import adparse.ParsedAd;
import adsettings.BehaviorSettings;
import adsettings.ComponentSettings;
import adsettings.ValueSettings;
import logging.Logger;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;

public class DisplayAdContentData extends AdContentData {

    public DisplayAdContentData(final String publisherId, final JsonAdData adData,final AdContentCallback listener)
    {
        super(publisherId, adData, listener);
        creativeType = CreativeDataType.CreativeDataDisplay;
    }

    @Override
    protected void applyParsedData(ParsedAd parsedAd)
    {
        // The cast relies on the parser the factory creates for this subclass producing a
        // DisplayModel.
        final DisplayModel displayModel = (DisplayModel)parsedAd;
        clickUrl = displayModel.getClickThroughUrl();
    }

    @Override
    protected boolean applySettings(@Nullable final JsonAdSettings adSettings)
    {
        if (adSettings == null)
        {
            Logger.logError("DisplayAdContentData", "No Settings to load the Ad, aborting");
            return false;
        }

        // Values load first because ComponentSettings is built from them; if they fail, the other
        // two settings stay unset and isReady stays false.
        valueSettings = new ValueSettings();
        if (!valueSettings.loadValues(adSettings.mValues))
        {
            return false;
        }

        behaviorSettings = new BehaviorSettings();
        behaviorSettings.loadBehavior(adSettings.mBehavior);
        componentSettings = new ComponentSettings(valueSettings.getValues());
        // Passes -1L where the VAST variant passes its skip offset.
        componentSettings.loadComponents(adSettings.mComponents, -1L);

        return true;
    }

    public void trackClick(Context context) {
        sendTrackingEvent(context, TrackingEvent.click.toString());
    }

    public void trackClose(Context context) {
        sendTrackingEvent(context, TrackingEvent.close.toString());
    }

    public void trackImpression(Context context) {
        sendTrackingEvent(context, TrackingEvent.impression.toString());
    }

    public void trackOpen(Context context, final int time) {
        // The key is the open event's string with the time appended, so time 5 adds "-5".
        sendTrackingEvent(context, TrackingEvent.open.toString() + "-" + time);
    }

    public void trackOpenExpand(Context context) {
        sendTrackingEvent(context, TrackingEvent.openExpand.toString());
    }

    public void trackSkip(Context context) {
        sendTrackingEvent(context, TrackingEvent.skip.toString());
    }

    public void trackVisible(Context context, final int viewability) {
        // A viewability of 1 also fires the plain visible event; every value, 1 included, fires
        // the key with "-" and the value appended.
        if (viewability ==  1)
        {
            sendTrackingEvent(context, TrackingEvent.visible.toString());
        }
        sendTrackingEvent(context, TrackingEvent.visible.toString() + "-" + viewability);
    }
}
