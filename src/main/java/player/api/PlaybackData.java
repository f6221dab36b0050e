package player.api;

/**
 * Setters and getters are not all paired: setDurationText pairs with getDuration, and getSeason,
 * getEpisode, getGenre, getLicenseUrl, getCustomData, getConsentStatus and getId have no setter
 * here.
 */
public interface PlaybackData {
    void setSubtitle(String subtitle);

    void setDescription(String description);

    void setThumbnailUrl(String url);

    void setCategory(String category);

    void setAuthor(String author);

    void setDurationText(String duration);

    void setPublishDate(String playbackDate);

    void setRegion(String region);

    void setLanguage(String language);

    void setQuality(String quality);

    String getQuality();

    StreamingTag.ConsentStatus getConsentStatus();

    String getRegion();

    String getLanguage();

    String getPublishDate();

    String getAuthor();

    String getSubtitle();

    void setSourceUrl(String sourceUrl);

    String getSourceUrl();

    String getThumbnailUrl();

    String getCategory();

    String getDuration();

    String getSeason();

    String getEpisode();

    String getGenre();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    String getLicenseUrl();

    String getCustomData();

    int getId();

    /** The content rating, when the tag measures one. */
    default String getRating() {
        return null;
    }

    /** The kind of media (e.g. video, audio), when the tag measures one. */
    default String getMediaType() {
        return null;
    }

    /** The measurement serial the data is sent under; null when the tag has none. */
    default String getSerialNumber() {
        return null;
    }
}
