package vastmodel;

import android.content.Context;
import android.util.DisplayMetrics;

import timeutil.TimeUtils;
import tracking.TrackingEvent;
import tracking.TrackingEvents;
import vast.VastAdInfo;
import vast.VastMediaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A parsed VAST document: its ads, played one after the other (prerolls, or the postrolls that
 * follow the content), and the ads with id "0" that only count an impression and are never played.
 */
public class VastAdModel {
    /** Id of an ad that carries no video to play, only URLs to hit. */
    public static final String BLACK_AD_ID = "0";

    /** Set when the VAST request ran out of time. */
    public boolean timedOut;

    private final String source;
    private final List<String> errorTrackings = new ArrayList<>();
    private final List<Ad> ads = new ArrayList<>();
    private final LinkedList<Ad> blackAds = new LinkedList<>();
    private int currentAdIndex = -1;
    private boolean prepared;

    public VastAdModel(String source) {
        this.source = source;
    }

    /** Called by the parser for each ad, in document order. */
    public void addAd(Ad ad) {
        if (BLACK_AD_ID.equals(ad.id)) {
            blackAds.add(ad);
        } else {
            ads.add(ad);
        }
    }

    public void addErrorTracking(String url) {
        errorTrackings.add(url);
    }

    public String getSource() {
        return source;
    }

    /** The document-level Error URLs. */
    public List<String> getErrorTrackings() {
        return errorTrackings;
    }

    /** Number of playable ads. */
    public int getAdCount() {
        return ads.size();
    }

    public int getCurrentAdIndex() {
        return currentAdIndex;
    }

    /** The current ad, or null before the first moveToNextAd. */
    public Ad getAd() {
        return currentAdIndex >= 0 && currentAdIndex < ads.size() ? ads.get(currentAdIndex) : null;
    }

    private Ad getNextAd() {
        int next = currentAdIndex + 1;
        return next < ads.size() ? ads.get(next) : null;
    }

    public String getId() {
        Ad ad = getAd();
        return ad == null ? null : ad.id;
    }

    public boolean hasNextAd() {
        return currentAdIndex + 1 < ads.size();
    }

    public void moveToNextAd() {
        if (hasNextAd()) {
            currentAdIndex++;
        }
    }

    /** Number of queued ads with id "0". */
    public int getAdQueueSize() {
        return blackAds.size();
    }

    public void removeFirstAd() {
        blackAds.poll();
    }

    /** The impression URLs of the first queued ad with id "0"; empty when there is none. */
    public List<String> getHitUrls() {
        Ad ad = blackAds.peek();
        return ad == null ? Collections.<String>emptyList() : ad.impressionUrls;
    }

    /**
     * The media file of the current ad that suits the device: a progressive MP4 whose width is the
     * closest to the screen's; null when the ad has none.
     */
    public VastMediaFile selectMediaFile(Context context) {
        Ad ad = getAd();
        if (ad == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        VastMediaFile best = null;
        for (VastMediaFile file : ad.mediaFiles) {
            if (file.getUrl() == null || file.getUrl().isEmpty()
                    || !"video/mp4".equalsIgnoreCase(file.getType())
                    || "streaming".equalsIgnoreCase(file.getDelivery())) {
                continue;
            }
            if (best == null || Math.abs(file.getWidth() - screenWidth) < Math.abs(best.getWidth() - screenWidth)) {
                best = file;
            }
        }
        return best;
    }

    public boolean isSkippable() {
        return getSkipOffset() != null;
    }

    /** Time from the start of the current ad after which it can be skipped; null if it can't. */
    public Date getSkipOffset() {
        Ad ad = getAd();
        if (ad == null || ad.skipOffset == null) {
            return null;
        }
        String offset = ad.skipOffset.trim();
        if (offset.endsWith("%")) {
            long duration = TimeUtils.parseTime(ad.duration);
            if (duration < 0) {
                return null;
            }
            try {
                return new Date(duration * Integer.parseInt(offset.substring(0, offset.length() - 1).trim()) / 100);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        long time = TimeUtils.parseTime(offset);
        return time < 0 ? null : new Date(time);
    }

    public VastAdInfo getAdInfo() {
        Ad ad = getAd();
        return ad == null ? null : new VastAdInfo(ad.title, ad.description, ad.callToAction);
    }

    public String getClickThroughUrl() {
        Ad ad = getAd();
        return ad == null ? null : ad.clickThroughUrl;
    }

    public List<String> getClickTrackingUrls() {
        Ad ad = getAd();
        return ad == null ? Collections.<String>emptyList() : ad.clickTrackingUrls;
    }

    public List<String> getImpressionUrls() {
        Ad ad = getAd();
        return ad == null ? Collections.<String>emptyList() : ad.impressionUrls;
    }

    /** The Error URLs of the current ad, then those of the document. */
    public List<String> getErrorUrls() {
        List<String> urls = new ArrayList<>();
        Ad ad = getAd();
        if (ad != null) {
            urls.addAll(ad.errorUrls);
        }
        urls.addAll(errorTrackings);
        return urls;
    }

    public List<String> getTrackingUrls(TrackingEvent event) {
        return getProgressTrackingEvents().getTrackingUrls(event);
    }

    public TrackingEvents getProgressTrackingEvents() {
        Ad ad = getAd();
        return ad == null ? new TrackingEvents() : ad.trackingEvents;
    }

    // Postrolls: the videos the ads promote, announced by the languet during the content.

    public VideoInfo getCurrentVideoInfo() {
        Ad ad = getAd();
        return ad == null ? null : ad.videoInfo;
    }

    public boolean hasCurrentVideoInfo() {
        return getCurrentVideoInfo() != null;
    }

    public VideoInfo getNextVideoInfo() {
        Ad ad = getNextAd();
        return ad == null ? null : ad.videoInfo;
    }

    /** The next ad promotes a video whose details must be fetched. */
    public boolean isExtraDataNeeded() {
        VideoInfo info = getNextVideoInfo();
        return info != null && info.getCode() != null;
    }

    /** The video the languet announces during the content: that of the first ad. */
    public VideoInfo getMainMedia() {
        return ads.isEmpty() ? null : ads.get(0).videoInfo;
    }

    public boolean hasPostrollMedia() {
        return getPostrollMedia() != null;
    }

    public VideoInfo getPostrollMedia() {
        return getNextVideoInfo();
    }

    public boolean hasPostroll() {
        return !prepared && !ads.isEmpty();
    }

    public boolean hasPendingPostroll() {
        return prepared && hasNextAd();
    }

    /** Readies the ads to be played after the content, from the first one. */
    public void prepare() {
        prepared = true;
        currentAdIndex = -1;
    }

    public boolean hasLanguetData() {
        return getLanguetData() != null;
    }

    /** What the languet shows for the first ad: its label, and its video code as extra data. */
    public LanguetData getLanguetData() {
        if (ads.isEmpty()) {
            return null;
        }
        Ad ad = ads.get(0);
        if (ad.bottomLabel == null && ad.videoInfo == null) {
            return null;
        }
        return new LanguetData(ad.bottomLabel, ad.videoInfo == null ? null : ad.videoInfo.getCode());
    }

    /** One VAST ad with its linear creative, as the parser read it. */
    public static class Ad {
        public String id;
        public String title;
        public String description;
        public String callToAction;
        public String bottomLabel;
        public VideoInfo videoInfo;
        public String duration;
        public String skipOffset;
        public String clickThroughUrl;
        public final List<String> impressionUrls = new ArrayList<>();
        public final List<String> errorUrls = new ArrayList<>();
        public final List<String> clickTrackingUrls = new ArrayList<>();
        public final List<VastMediaFile> mediaFiles = new ArrayList<>();
        public final TrackingEvents trackingEvents = new TrackingEvents();

        public String getTitle() {
            return title;
        }
    }

    /** The video an ad promotes: its code and title. */
    public static class VideoInfo {
        private final String code;
        private final String title;

        public VideoInfo(String code, String title) {
            this.code = code;
            this.title = title;
        }

        public String getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class LanguetData {
        private final String bottomLabel;
        private final String extraData;

        public LanguetData(String bottomLabel, String extraData) {
            this.bottomLabel = bottomLabel;
            this.extraData = extraData;
        }

        public String getBottomLabel() {
            return bottomLabel;
        }

        public String getExtraData() {
            return extraData;
        }
    }
}
