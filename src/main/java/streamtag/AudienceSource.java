/*
 * Acts as the player-side listener for one stream tag and audience id pair. Each call to
 * setMediaInfo wraps this object, with the key, value and ids, into an AudienceRequest and queues
 * it through AppContextHolder, so the request can read the serial, custom data, consent and
 * descriptive fields from this instance. The other members only hold or report values: the stream
 * tag is given as both serial number and quality, the audience id as custom data, and season,
 * episode, genre and license URL are fixed at null.
 */
package streamtag;

import java.util.concurrent.atomic.AtomicInteger;

import app.analytics.request.AudienceRequest;
import core.AppContextHolder;
import player.api.PlaybackListener;
import player.api.StreamingTag;

/**
 * The audience measurement of one serial (stream tag) and audience id: each page or screen seen
 * is sent as a hit with its four levels.
 */
public class AudienceSource implements PlaybackListener {
    /**
     * Shared by every instance in the process: getAndIncrement on the AtomicInteger gives each new
     * source its own id even when sources are built on several threads, starting at 1, then 2, and
     * so on. This counter is separate from the one in StreamingTagBase.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * Set once at construction and returned unchanged by getId.
     */
    private final int id = sNextId.getAndIncrement();
    private final String streamTag;
    private final String audienceId;
    private String subtitle;
    private String description;
    private String thumbnailUrl;
    private String category;
    private String author;
    private String duration;
    private String publishDate;
    private String region;
    private String language;
    private String sourceUrl;
    private String title;

    public AudienceSource(String streamTag, String audienceId) {
        this.streamTag = streamTag;
        this.audienceId = audienceId;
    }

    @Override
    public void setMediaInfo(String key, String value, String id, String externalId) {
        // Nothing is sent here: the hit goes to AppContextHolder's queue, and each call builds a
        // new request, so repeating a call with the same key queues a second request.
        AppContextHolder.enqueue(new AudienceRequest(this, key, value, id, externalId));
    }

    @Override
    public String getSerialNumber() {
        return streamTag;
    }

    /** The serial the requests are sent under (read by the requests as the quality). */
    @Override
    public String getQuality() {
        // Same value as getSerialNumber, because setQuality below ignores its argument.
        return streamTag;
    }

    @Override
    public void setQuality(String quality) {
    }

    @Override
    public String getCustomData() {
        // The audience id travels as the custom data.
        return audienceId;
    }

    /** Audience hits carry no user id: no consent is recorded for them. */
    @Override
    public StreamingTag.ConsentStatus getConsentStatus() {
        return StreamingTag.ConsentStatus.OPTOUT;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    /**
     * The text is kept under duration and read back by getDuration.
     */
    @Override
    public void setDurationText(String duration) {
        this.duration = duration;
    }

    @Override
    public String getDuration() {
        return duration;
    }

    /**
     * The argument named playbackDate is stored as the publish date.
     */
    @Override
    public void setPublishDate(String playbackDate) {
        this.publishDate = playbackDate;
    }

    @Override
    public String getPublishDate() {
        return publishDate;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @Override
    public String getSourceUrl() {
        return sourceUrl;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns null whatever has been set, as do getEpisode, getGenre and getLicenseUrl.
     */
    @Override
    public String getSeason() {
        return null;
    }

    @Override
    public String getEpisode() {
        return null;
    }

    @Override
    public String getGenre() {
        return null;
    }

    @Override
    public String getLicenseUrl() {
        return null;
    }
}
