/*
 * Assembles an analytics hit as a map of string query parameters and turns it into a URL. The
 * constructor copies site id, serial and custom data from the playback tag, fills the map with
 * device, consent and metadata fields, and records the creation time. Subclasses add their own
 * keys through getParams and putParam before buildUrl is called. buildUrl itself writes the
 * network type and, when timestamps are on, a ts value into the same map, then emits every key in
 * sorted order.
 */
package app.analytics.request;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import core.AppContextHolder;
import app.network.NetworkUtils;
import player.api.PlaybackData;
import player.api.StreamingTag.ConsentStatus;
import app.tracking.TrackingConfig;
import util.AdvertisingIds;
import logging.Logger;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public abstract class BaseRequest implements Serializable {

    /**
     * Shared by all instances and supplies the per-request n value.
     */
    private static transient Random random = new Random();

    protected String requestId;
    protected String serial;
    protected String category;
    protected String label;
    protected String customData;
    protected int siteId;
    protected boolean noTimestamp;
    protected boolean audience;

    /**
     * Every write goes through putTruncatedParam, so all values are Strings, and buildUrl casts
     * each value back to String.
     */
    protected HashMap params;
    protected long timestamp;

    public BaseRequest() {}

    public BaseRequest(PlaybackData tag, boolean isAudience, boolean noTimestamp) {
        this.siteId = tag.getId();
        this.serial = tag.getQuality();
        this.customData = tag.getCustomData();
        this.audience = isAudience;
        this.noTimestamp = noTimestamp;
        this.params = buildParams(tag, new HashMap());
        // Creation time in milliseconds. buildUrl adds deltaTimestamp to it when it writes the ts
        // parameter.
        setTimestamp(System.currentTimeMillis());
    }

    /**
     * Maps NetworkUtils connection codes to a label: 0 and 2 to 5 give Gsm, 1 and 6 give Wifi, and
     * any other code gives Unknown.
     */
    protected static String getNetworkType(Context context) {
        switch (NetworkUtils.getConnectionType(context)) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                return "Gsm";
            case 1:
            case 6:
                return "Wifi";
            default:
                return "Unknown";
        }
    }

    public String buildUrl(TrackingConfig tracking, String visitorId, long deltaTimestamp) {

        StringBuilder url = new StringBuilder();

        // With timestamps on, the prefix is a fixed endpoint and tracking.endpoint is ignored;
        // with them off, the configured endpoint is used. The serial is appended straight after
        // the prefix.
        url.append(hasTimestamp() ? "https://c.estat.com/m/web/" : tracking.endpoint);
        url.append(serial);
        url.append("?");

        putParam("m_ntwk", getNetworkType(AppContextHolder.getContext()), params);

        if (hasTimestamp()) {
            // Whole seconds by integer division: a timestamp of 10500 with a delta of 2000 gives
            // ts 12.
            putParam("ts", String.valueOf((timestamp + deltaTimestamp) / 1000L), params);
        }

        //sort
        int itr = 0;
        // TreeMap orders keys by String.compareTo, so uppercase letters sort before lowercase and
        // ml10 falls between ml1 and ml2. Only values are URL-encoded; keys are appended as they
        // are.
        Map<String, String> treeMap = new TreeMap<>(params);
        for (String key : treeMap.keySet()) {
            if(itr > 0) {url.append("&");}
            url.append(key);
            url.append("=");
            url.append(URLEncoder.encode((String) params.get(key)));
            itr++;
        }

        return url.toString();
    }

    protected HashMap buildParams(PlaybackData tag, HashMap params) {
        Point screenSize = AppContextHolder.device.getScreenSize();

        putParam("tag_type", "apps", params);
        putParam("tn", "android", params);
        putParam("scp", "32", params);
        putParam("scw", String.valueOf(screenSize.x), params);
        putParam("sch", String.valueOf(screenSize.y), params);
        // A new random int is drawn each time parameters are built, so two requests from the same
        // tag differ in n.
        putParam("n", String.valueOf(random.nextInt()), params);
        putParam("v", "7.0.1", params);
        // Enum.valueOf throws IllegalArgumentException if the upper-cased name has no
        // ConsentStatus match.
        String consentStatus = tag.getConsentStatus().name().toUpperCase();
        if (ConsentStatus.valueOf(consentStatus) == ConsentStatus.OPTIN) {
            putParam("uid", AdvertisingIds.getUserId(AppContextHolder.getContext()), params);
        }
        putParam("crmid", customData, params);
        putParam("ds", String.valueOf(AppContextHolder.device.getDensity()), params);
        putParam("m_os", AppContextHolder.device.getOsName(), params);
        putParam("m_fw", Build.VERSION.RELEASE, params);

        // Each piece of content metadata is capped at 256 characters, and a missing or empty value
        // leaves its key out.
        putTruncatedParam("ml1", tag.getRating(), 256, params);
        putTruncatedParam("ml2", tag.getGenre(), 256, params);
        putTruncatedParam("ml3", tag.getEpisode(), 256, params);
        putTruncatedParam("ml4", tag.getSeason(), 256, params);
        putTruncatedParam("ml5", tag.getCategory(), 256, params);
        putTruncatedParam("ml6", tag.getSourceUrl(), 256, params);
        putTruncatedParam("ml7", tag.getAuthor(), 256, params);
        putTruncatedParam("ml8", tag.getPublishDate(), 256, params);
        putTruncatedParam("ml9", tag.getRegion(), 256, params);
        putTruncatedParam("ml10", tag.getThumbnailUrl(), 256, params);
        putTruncatedParam("ml11", tag.getDuration(), 256, params);

        putTruncatedParam("msCid", tag.getLicenseUrl(), 256, params);
        putTruncatedParam("msDm", tag.getLanguage(), 256, params);
        putTruncatedParam("msCh", tag.getSubtitle(), 256, params);
        putTruncatedParam("miCh", tag.getTitle(), 256, params);
        return params;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Null or empty values return without touching the map, so any earlier value under that key
     * stays. A positive maxSize keeps only the first maxSize chars, so a 300-char value with
     * maxSize 256 is cut to 256. A zero or negative maxSize keeps the whole value.
     */
    protected void putTruncatedParam(String key, String value, int maxSize, HashMap params) {
        if (value == null || value.equals("")) return;
        if (maxSize > 0) {
            value = value.substring(0, Math.min(maxSize, value.length()));
        }
        params.put(key, value);
    }

    protected void putParam(String key, String value, HashMap params) {
        putTruncatedParam(key, value, -1, params);
    }

    public abstract boolean isStreaming();

    public String getLabel() {
        return label;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSerial() {
        return serial;
    }

    public void setDeviceId(String uid) {
        // This goes through putParam, so a null or empty uid leaves any existing did in place, and
        // the log line shows what the map then holds.
        putParam("did", uid, params);
        Logger.debug("setup DID : " + params.get("did"));
    }

    public boolean isAudience() {
        return this.audience;
    }

    protected HashMap getParams() {
        return params;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getSiteId() {
        return siteId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean hasTimestamp() {
        return !noTimestamp;
    }
}
