package com.quabezo.models.tagging.warner;

import android.net.Uri;

import com.quabezo.models.api.common.JVBean;

/** The screens the publisher's tag reports, with the site section and route each one sends. */
public enum WarnerScreen {
    GAME("games", "game"),
    GAME_INFO("games", "game-info"),
    GAME_NEWS("games", "game-news"),
    GAME_TESTS("games", "game-tests"),
    GAME_REVIEWS("games", "game-reviews"),
    GAME_VIDEOS("games", "game-videos"),
    GAME_IMAGES("games", "game-images"),
    GAME_WIKI("games", "game-wiki"),
    GAME_FORUM("games", "game-forum"),
    GAME_STORE("games", "game-store"),
    NEWS("news", "news"),
    TEST("articles", "test"),
    PREVIEW("articles", "preview"),
    FOLDER("articles", "folder"),
    VIDEO("videos", "video"),
    WIKI("wikis", "wiki"),
    WIKI_PAGE("wikis", "wiki-page");

    private final String siteSection;
    private final String siteRoute;

    WarnerScreen(String siteSection, String siteRoute) {
        this.siteSection = siteSection;
        this.siteRoute = siteRoute;
    }

    public String getSiteSection() {
        return siteSection;
    }

    /** The route of the screen; it is the same for every content type shown there. */
    public String getSiteRoute(int contentType) {
        return siteRoute;
    }

    /**
     * The page's name: the last segment of its link without its extension ("jeu-123.htm" gives
     * "jeu-123"), or the game id when the link has no path.
     */
    public String getPageName(JVBean bean, int gameId, Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null || last.isEmpty()) {
            return Integer.toString(gameId);
        }
        int dot = last.lastIndexOf('.');
        return dot > 0 ? last.substring(0, dot) : last;
    }
}
