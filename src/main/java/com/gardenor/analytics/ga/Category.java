package com.gardenor.analytics.ga;

/**
 * Google Analytics event categories. categoryName is the text sent with the hit.
 */
public enum Category {
    UX("UX"),
    CRM("CRM"),
    E_COMMERCE("E-Commerce"),
    FAVS("Favs"),
    LEGAL("Legal"),
    MUSIC_PLAYER("Music_Player"),
    // the TV player's layers tag under these (TVPlayerActivity looks them up with fromName)
    VIDEO_PLAYER("video-player"),
    VIDEO_PREROLL("video-preroll"),
    VIDEO_POSTROLL("video-postroll");

    public final String categoryName;

    Category(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Returns the category whose categoryName or constant name is the given text (ignoring case),
     * or null when none matches.
     */
    public static Category fromName(String name) {
        for (Category category : values()) {
            if (category.categoryName.equalsIgnoreCase(name) || category.name().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return null;
    }
}
