/*
 * Holds the search result counts for each of five content kinds. getTotalCount maps a kind name to
 * its count, and isEmpty asks getTotalCount for every name in CONTENT_TYPES.
 */
package com.quabezo.models.api.search;

import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.ItemCount;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/** How many results a search found in each kind of content (GET search?q=). */
public class Search {

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({"GAMES", "NEWS", "ARTICLES", "VIDEOS", "WIKIS"})
    public @interface ContentType {
    }

    /** The tabs of the results, in display order. */
    public static final String[] CONTENT_TYPES = {"GAMES", "NEWS", "ARTICLES", "VIDEOS", "WIKIS"};

    /**
     * Each count may be missing from the response. getTotalCount then treats it as 0.
     */
    @SerializedName("games")
    private ItemCount mGames;
    @SerializedName("news")
    private ItemCount mNews;
    @SerializedName("articles")
    private ItemCount mArticles;
    @SerializedName("videos")
    private ItemCount mVideos;
    @SerializedName("wikis")
    private ItemCount mWikis;

    public int getTotalCount(@ContentType String contentType) {
        ItemCount count;
        // Uppercases with Locale.ROOT, so "games" matches "GAMES" whatever the device locale is; a
        // Turkish locale would otherwise turn the i of "wikis" into a dotted capital. A null
        // contentType throws here.
        switch (contentType.toUpperCase(Locale.ROOT)) {
            case "GAMES":
                count = mGames;
                break;
            case "NEWS":
                count = mNews;
                break;
            case "ARTICLES":
                count = mArticles;
                break;
            case "VIDEOS":
                count = mVideos;
                break;
            case "WIKIS":
                count = mWikis;
                break;
            default:
                count = null;
        }
        return count == null ? 0 : count.getItemCount();
    }

    /** True when no kind has any result. */
    public boolean isEmpty() {
        // Checks the kinds in display order and stops at the first one with a count above 0.
        for (String type : CONTENT_TYPES) {
            if (getTotalCount(type) > 0) return false;
        }
        return true;
    }
}
