/*
 * Source-retained int constants that identify API actions and screens, plus one string key for
 * bundles. Since retention is SOURCE, the annotation is gone at runtime and only the inlined int
 * values remain. JVCallback compares an event's screen against these values to choose caching,
 * session and profile handling.
 */
package com.quabezo.models.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface JVAction {

    String BUNDLE_KEY = "jvAction";

    /**
     * NONE is the only negative value; every other constant here is zero or positive.
     */
    int NONE = -1;

    int CONFIG = 0;

    int LIST_HEADLINES = 1;
    int LIST_NEWSFEED = 2;
    int NEWS = 3;
    int LIST_HP_SPONSO = 4;

    // Videos screen
    int VIDEO = 5;
    int VIDEO_RELATED = 6;
    int LIST_VIDEO = 7;

    // Articles
    int SUMMARY_CHRONICLES = 8;
    int SUMMARY_VIDEO = 9;
    int ARTICLE = 10;
    int LIST_ARTICLE_PREVIEW = 11;
    int LIST_ARTICLE_TESTS = 12;

    // Games screen
    int GAME = 14;
    int LIST_GAME_RELEASES = 15;
    int LIST_GAME_TRENDING = 16;
    int LIST_GAME_AWAITED = 17;
    int SUMMARY_GAMES = 18;
    int LIST_WIKIS_TOP = 19;

    // Search
    int SEARCH = 20;
    int LIST_SEARCH_AUTOCOMPLETE = 21;
    int LIST_SEARCH_GAMES = 22;
    int LIST_SEARCH_NEWS = 23;
    int LIST_SEARCH_ARTICLES = 24;
    int LIST_SEARCH_VIDEOS = 25;
    int LIST_SEARCH_WIKIS = 26;

    // Account
    int LOGIN = 27;
    int FORGOTTEN_PASSWORD = 28;
    int LOGOUT = 29;
    int REGISTER = 30;

    int MY_ACCOUNT = 31;
    int ACCOUNT = 32;
    int VALIDATE = 33;
    int UPLOAD_AVATAR = 34;
    int UPLOAD_COVER = 35;

    int PROFILE = 36;
    int PAGE = 37;
    int CAPTCHA = 38;
    int LIST_COMMENTS = 46;
    int LIST_COMMENT_ANSWERS = 47;
    int TOP_COMMENT = 48;
    int COMMENT = 49;

    // Votes
    int UP_VOTE = 43;
    int DOWN_VOTE = 45;
    int REMOVE_VOTE = 44;

    int ADD_COMMENT = 42;
    int REPORT = 40;
    int STORES = 41;


    int LIST_NEWS_HIGH_TECH = 50;
    int LIST_TEST_HIGH_TECH = 51;
    int LIST_GUIDE_HIGH_TECH = 52;
    int SUMMARY_TECH = 53;
    int SPONSO = 54;

    int LIST_ARTICLE_LATEST_NEWS = 120;
    int LIST_ARTICLE_NEWS_BON_PLAN = 121;

    // Newsletters
    int PARTNERS_NEWSLETTERS_UPDATE = 301;
    int EDITORIAL_NEWSLETTERS_UPDATE = 302;
    int NEWSLETTERS_STATUS = 303;
}
