/*
 * Holds the state common to the concrete tags: a process-wide id from a static counter, and the
 * constructor's key, which is returned as the session key, the serial number and the quality. It
 * also holds a valid flag that starts true and that subclasses may change, plus descriptive
 * strings that start null and are only stored and read back. setQuality ignores its argument, and
 * season, episode, genre and license URL return null here, so a subclass must override them to
 * report a value.
 */
package streamtag;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What every measurement tag has: an id unique in the process, the serial (key) it reports
 * under, whether it may send at all, and the descriptive data of the content it measures.
 */
public abstract class StreamingTagBase {
    /**
     * An AtomicInteger keeps ids distinct when tags are built on several threads; the first tag
     * gets 1.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final int id = sNextId.getAndIncrement();
    private final String sessionKey;
    /**
     * Protected and not final, so only subclasses and classes in this package can clear it.
     */
    protected boolean valid = true;

    private String title;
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

    /**
     * The key is stored as given with no null check, and the three key getters then return that
     * null.
     */
    protected StreamingTagBase(String key) {
        this.sessionKey = key;
    }

    public int getId() {
        return id;
    }

    /** The serial the tag's session and configuration are cached under. */
    public String getSessionKey() {
        return sessionKey;
    }

    public String getSerialNumber() {
        return sessionKey;
    }

    /** The serial the requests are sent under (the requests read it as the quality). */
    public String getQuality() {
        return sessionKey;
    }

    /**
     * Empty body, so quality always stays the session key.
     */
    public void setQuality(String quality) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String url) {
        this.thumbnailUrl = url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Stores the text read back by getDuration.
     */
    public void setDurationText(String duration) {
        this.duration = duration;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String playbackDate) {
        this.publishDate = playbackDate;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Fixed at null here, as are getEpisode, getGenre and getLicenseUrl.
     */
    public String getSeason() {
        return null;
    }

    public String getEpisode() {
        return null;
    }

    public String getGenre() {
        return null;
    }

    public String getLicenseUrl() {
        return null;
    }
}
