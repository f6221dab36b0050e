/*
 * Loads one ad from server JSON and reports the outcome through a listener. loadAd gets a renderer
 * and parser matched to the subclass from AdContentDataFactory and parses the content.
 * processParsedAd then checks the selected media asset, lets the subclass take the parsed data and
 * settings, and reports success or a coded error. Tracking events and error URLs gathered during
 * parsing are kept on the instance. Later, their macros are expanded and the URLs are passed to
 * the listener's onTrackingUrl rather than requested here. loadAd must run before any tracking
 * call, because the event map and current asset are filled there.
 */
package adcontent;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adparse.AdParser;
import adparse.AdRenderer;
import adparse.ParseStatus;
import adparse.ParsedAd;
import adsettings.BehaviorSettings;
import adsettings.ComponentSettings;
import adsettings.ValueSettings;
import advertising.AdvertisingInfo;
import deviceinfo.DeviceInfo;
import httpresult.HttpResult;
import logging.Logger;
import logging.RemoteLogger;
import tv.melsadex.adserver.parser.json.JsonAdData;
import tv.melsadex.adserver.parser.json.jsonSettings.JsonAdSettings;
import tv.melsadex.utils.MelsadexError;
import validation.ResponseValidator;

public abstract class AdContentData
{
    private static String TAG = "AdContentData";

    protected String publisherId;
    protected  JsonAdData adData;

    // Click-through url, for Vast & Display
    protected String clickUrl;

    /**
     * replaceMacros fills every one of these placeholders with the same current Unix time in
     * seconds, so all of them in one URL get one value.
     */
    public static final String[] CACHE_BUSTER_MACROS = {"[RANDOM]", "[TIMESTAMP]", "[CACHE_BREAKER]", "[RND]", "[CACHEBUSTING]"};
    private AdContentCallback listener;

    /**
     * Handed to ParsedAd.getTrackingEvents as the duration, which is declared nullable there.
     */
    protected Long contentDuration;

    protected List<String> errorTrackingUrls;
    /**
     * Keyed by event id, either a plain event name or a name with a "-" suffix; filled by
     * loadTrackingEvents and read by sendTrackingEvent.
     */
    protected HashMap<String, TrackingEvent> trackingEvents;

    protected BehaviorSettings behaviorSettings;
    protected ComponentSettings componentSettings;
    protected ValueSettings valueSettings;

    /**
     * Asset chosen by the parser; its url feeds [ASSETURI] and the remote error log.
     */
    protected MediaAsset currentAsset;
    /**
     * Stays 0 until setViewability is called; every tracking URL built afterwards uses the current
     * value for [VIEWABILITY].
     */
    protected int viewability;

    protected CreativeDataType creativeType;

    public AdContentData(final String publisherId, final JsonAdData adData,final AdContentCallback listener) {
        this.publisherId = publisherId;
        this.adData = adData;
        this.listener = listener;
        trackingEvents = new HashMap<>();
    }

    /**
     * Merges the parsed ad's events into the existing map, so an id that is already present is
     * overwritten; a null result from the parsed ad leaves the map unchanged.
     */
    private void loadTrackingEvents(@Nullable Long duration, final ParsedAd parsedAd) {
        final HashMap<String, TrackingEvent> trackingEvents = parsedAd.getTrackingEvents(duration);
        if (trackingEvents == null)
        {
            return;
        }
        for (final Map.Entry<String, TrackingEvent> entry : trackingEvents.entrySet())
        {
            this.trackingEvents.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Checks the parsed ad in stages and returns true only right after onAdAvailable. Each failing
     * stage reports XmlError or WrongSettings with an extra detail, tracks the error code where
     * one is given, and returns false.
     */
    private boolean processParsedAd(Context context,@NonNull ParsedAd data)
    {
        final List<MediaAsset> mediaAssets = data.getMediaAssets();

        if (mediaAssets == null || mediaAssets.isEmpty())
        {
            // zero HTTP media files found in the VAST document, exit
            trackErrorCode(context, 300);
            MelsadexError adError = MelsadexError.XmlError;
            adError.setAdditionalError(String.valueOf(300));
            listener.onAdError(adError);
            return false;
        }

        // A selected asset without a url is rejected with code 403 before any validation request
        // is made.
        currentAsset = data.getSelectedAsset();
        if (currentAsset == null || currentAsset.url == null)
        {
            trackErrorCode(context, 403);
            MelsadexError adError = MelsadexError.XmlError;
            adError.setAdditionalError(String.valueOf(403));
            listener.onAdError(adError);
            return false;
        }

        HttpResult result = ResponseValidator.validate(currentAsset);
        if (result != null && result.isSuccessful())
        {
            // Order matters: applyParsedData sets clickUrl and subclass fields such as the VAST
            // skip offset, which applySettings and the click check below read, and applySettings
            // creates the componentSettings used just after.
            applyParsedData(data);
            loadTrackingEvents(contentDuration, data);

            if (!applySettings(adData.getSettings()))
            {
                final MelsadexError adError = MelsadexError.WrongSettings;
                adError.setAdditionalError("Failed to load settings");
                listener.onAdError(adError);
                return false;
            }

            // Without a click-through URL both click buttons are hidden, since a click would have
            // nowhere to go.
            if (TextUtils.isEmpty(clickUrl))
            {
                componentSettings.getClickButton().setDisplay(false);
                componentSettings.getCallButtonPanel().getCallButton().setDisplay(false);
            }

            listener.onAdAvailable();
            return true;
        }

        //media asset not valid
        MelsadexError adError = MelsadexError.XmlError;

        // Maps the validation result: status 408 or 503 gives 402, 404 gives 401, and any other
        // status or a null result keeps 400.
        int errorCode = 400;
        if (result != null && (result.getStatusCode() == 408 || result.getStatusCode() == 503))
        {
            errorCode = 402;
        }
        else if (result != null && result.getStatusCode() == 404)
        {
            errorCode = 401;
        }

        trackErrorCode(context, errorCode);
        adError.setAdditionalError(String.valueOf(errorCode));
        listener.onAdError(adError);
        return false;
    }

    //region path macros out
    public static String replaceMacros(Context context, String url, String action, String publisherId, MediaAsset asset, @Nullable Integer viewability) {
        // Substitutes macros by plain string replacement and returns the new string; a null url
        // gives null. A macro whose value is missing (null action, publisher, asset, device id or
        // tracking flag) is left in the URL as written.
        if (url == null) {
            return null;
        }
        if (action != null) {
            url = url.replace("[ACTION]", action);
        }
        // [DOMAIN] and [BUNDLEID] both receive the bundle id.
        url = url.replace("[DOMAIN]", DeviceInfo.getBundleId(context));
        url = url.replace("[BANDWIDTH]", DeviceInfo.getBandwidth(context));
        url = url.replace("[BUNDLEID]", DeviceInfo.getBundleId(context));
        url = url.replace("[ENV]", DeviceInfo.getEnvironment());
        if (viewability != null) {
            url = url.replace("[VIEWABILITY]", String.valueOf(viewability));
        }
        if (publisherId != null) {
            url = url.replace("[PID]", publisherId);
        }
        if (asset != null) {
            url = url.replace("[ASSETURI]", asset.getUri().toString());
        }
        // Cache busting uses whole seconds, so 12345678 ms becomes "12345" and two calls within
        // the same second give the same value.
        String randomNumber = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
        for (String macro : AdContentData.CACHE_BUSTER_MACROS) {
            url = url.replace(macro, randomNumber);
        }
        // Device id and limit-tracking are read from static fields of AdvertisingInfo; while those
        // are null their macros stay unresolved.
        String deviceId = AdvertisingInfo.deviceId;
        if (deviceId != null) {
            url = url.replace("[DEVICEID]", deviceId);
        }
        Boolean limitTracking = AdvertisingInfo.limitTracking;
        if (limitTracking != null) {
            url = url.replace("[LIMIT_TRACKING]", String.valueOf(limitTracking));
        }
        return url;
    }

    /**
     * Looks up the event by id and passes each of its URLs, after buildTrackingUrl, to
     * onTrackingUrl. An unknown id sends and logs nothing, and a known id with no URLs only logs.
     * buildTrackingUrl is overridable, so the VAST subclass also fills the playhead here.
     */
    protected void sendTrackingEvent(final Context context, final String eventId) {
        final TrackingEvent trackingEvent = trackingEvents.get(eventId);
        if (trackingEvent == null) {
            return;
        }

        if (!trackingEvent.getUrls().isEmpty()) {
            for (final String url : trackingEvent.getUrls()) {
                final String finalUrl = buildTrackingUrl(context, url);
                Logger.verbose(TAG, "sendTrackingEvent: " + trackingEvent.getEventName() + " " + finalUrl );
                listener.onTrackingUrl(finalUrl);
            }
        } else {
            Logger.verbose(TAG, "sendTrackingEvent: event " + trackingEvent.getEventName() + " does not exist.");
        }
    }

    /**
     * A null or empty list does nothing; each entry goes through sendUrlEvent, which skips null
     * entries.
     */
    protected void sendUrlEvents(Context context, final List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (final String url : urls) {
            sendUrlEvent(context, url);
        }
    }

    /**
     * processParsedAd calls this after asset validation and before loadTrackingEvents and
     * applySettings; implementations cast the ParsedAd to their own parsed type.
     */
    protected abstract void applyParsedData(final ParsedAd parsedAd);

    /**
     * Must create all three settings objects for isReady to become true; returning false makes
     * processParsedAd report WrongSettings.
     */
    protected abstract boolean applySettings(@Nullable final JsonAdSettings adSettings);

    protected void sendUrlEvent(Context context, final String url)
    {
        if (url == null)
        {
            return;
        }
        Logger.verbose(TAG, "sendUrlEvent: " + url);
        listener.onTrackingUrl(buildTrackingUrl(context, url));
    }
    //endregion

    public @Nullable String getClickUrl() {
        return clickUrl;
    }

    public BehaviorSettings getBehaviorSettings()
    {
        return behaviorSettings;
    }

    public ComponentSettings getComponentSettings()
    {
        return componentSettings;
    }

    public ValueSettings getValueSettings()
    {
        return valueSettings;
    }

    public CreativeDataType getCreativeType()
    {
        return creativeType;
    }

    public MediaAsset getCurrentAsset()
    {
        return currentAsset;
    }

    public void loadAd(Context context) {
        // onAdLoading fires first, so the listener sees it even when creating the renderer or
        // parser fails right after.
        listener.onAdLoading();

        // Renderer and parser come from parallel instanceof checks in the factory; a subclass
        // other than the two it knows gets null here and an InternalError.
        AdRenderer picker = AdContentDataFactory.createLayoutPicker(this, context.getResources().getDisplayMetrics());

        if (picker == null)
        {
            MelsadexError adError = MelsadexError.InternalError;
            adError.setAdditionalError("Unable to create a mediaPicker");
            listener.onAdError(adError);
            return;
        }

        AdParser mediaPicker = AdContentDataFactory.createMediaPicker(this, picker);
        if (mediaPicker == null)
        {
            MelsadexError adError = MelsadexError.InternalError;
            adError.setAdditionalError("Unable to create a mediaPicker");
            listener.onAdError(adError);
            return;
        }

        // Status and parsed ad are read separately, because a parsed ad can exist alongside a
        // failing status; that is why error URLs are loaded before the status check.
        ParseStatus parseStatus = mediaPicker.parse(adData.getContent());
        ParsedAd parsedAd = mediaPicker.getParsedAd();

        if (parsedAd == null)
        {
            // Error URLs are loaded only after this check, so this code reaches them only if an
            // earlier load on this instance left them set; otherwise trackErrorCode returns at
            // once.
            trackErrorCode(context, 100);
            MelsadexError adError = MelsadexError.XmlError;
            adError.setAdditionalError(String.valueOf(100));
            listener.onAdError(adError);
            return;
        }

        loadErrorTrackingUrls(parsedAd);

        // None and PostValidation both count as success. Every other status maps to a code, for
        // example Timeout to 301, and a status not listed in the switch keeps 900.
        if (parseStatus != ParseStatus.None && parseStatus != ParseStatus.PostValidation)
        {
            MelsadexError adError = MelsadexError.XmlError;
            Logger.debug(TAG, "Error with xml Parsing : " + parseStatus.toString());
            int errorCode = 900;
            switch (parseStatus)
            {
                case Timeout:
                    errorCode = 301;
                    break;
                case XmlOpenOrDead:
                    errorCode = 300;
                    break;
                case XmlParse:
                    errorCode = 100;
                    break;
                case SchemaValidation:
                    errorCode = 101;
                    break;
                case ExceededWrapperLimit:
                    errorCode = 302;
                    break;
            }
            trackErrorCode(context, errorCode);
            adError.setAdditionalError(String.valueOf(errorCode));
            listener.onAdError(adError);
            return;
        }

        // The boolean result is ignored; callers learn the outcome only through the listener.
        processParsedAd(context, parsedAd);
    }

    public boolean isReady()
    {
        // True only after applySettings has filled all three settings; a failed loadValues leaves
        // behavior and component settings unset, so this stays false.
        return behaviorSettings != null && componentSettings != null && valueSettings != null;
    }

    /**
     * Applies the shared macros with this instance's publisher, current asset and viewability;
     * [ACTION] stays unresolved because no action is passed.
     */
    public String buildTrackingUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        return replaceMacros(context, url, null, publisherId, currentAsset, viewability);
    }

    public void setViewability(final int viewability) {
        this.viewability = viewability;
    }

    //region error tracking
    private void loadErrorTrackingUrls(final ParsedAd parsedAd) {
        // errorTrackingUrls can still be null afterwards if the parsed ad returns none, which
        // makes trackErrorCode a no-op.
        if (parsedAd == null) {
            return;
        }
        errorTrackingUrls = parsedAd.getErrorUrls();
    }

    /**
     * Sends the error code to the remote logger and to the error tracking urls.
     * @param context the current used context
     * @param errorCode the error code which want to be tracked
     */
    public void trackErrorCode(Context context, final int errorCode) {
        // With no error URLs loaded nothing is logged remotely either, because this return comes
        // before the remote log.
        if (errorTrackingUrls == null) {
            return;
        }

        Logger.debug(TAG, "trackErrorCode errorCode:" + errorCode);
        try {
            // The remote log is wrapped so that any exception from it cannot stop the error URLs
            // below from being sent; a missing asset, url or mime type is logged as "-".
            RemoteLogger.init(context).log("ve", true,
                    "pid", publisherId,
                    "er", errorCode,
                    "mdf",currentAsset == null || currentAsset.url == null ? "-" : currentAsset.url,
                    "mdt", currentAsset == null || TextUtils.isEmpty(currentAsset.mimeType) ? "-" : currentAsset.mimeType);
        } catch (Exception e) {
            // Ignore internal error
        }

        for (final String errorUrl : errorTrackingUrls) {
            if (!TextUtils.isEmpty(errorUrl)) {
                // [ERRORCODE] is filled here, and sendUrlEvent then applies the remaining macros;
                // for example code 402 turns "e=[ERRORCODE]" into "e=402".
                String finalUrl = errorUrl.replace("[ERRORCODE]", Integer.toString(errorCode));
                sendUrlEvent(context, finalUrl);
            }
        }
    }
    //endregion

    public enum CreativeDataType {
        /**
         * Each subclass constructor sets its own value, so callers can tell the content kind
         * without an instanceof check.
         */
        CreativeDataVast,
        CreativeDataDisplay
    }
}
