/*
 * A mutable holder with one getter and setter per field and no checks. Unset strings stay null,
 * and an unset duration stays 0.
 */
package com.gardenor.webediads.player.models;

/**
 * What the media session shows of the video being played (title, posters, URL, duration).
 */
public class MediaData {
    private String title;
    private String posterUrl;
    /**
     * Stored apart from posterUrl; either may be set without the other.
     */
    private String posterHdUrl;
    private String contentUrl;
    /**
     * Stays 0 until setDuration is called, and nothing here rejects a negative value.
     */
    private long duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getPosterHdUrl() {
        return posterHdUrl;
    }

    public void setPosterHdUrl(String posterHdUrl) {
        this.posterHdUrl = posterHdUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
