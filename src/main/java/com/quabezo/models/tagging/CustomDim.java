/*
 * Gives fixed integer indexes for custom dimensions, with CUSTOM_DIM_KEY as the shared key under
 * which they are grouped. The numbers are not contiguous: 37 to 39 and 58 are unassigned, and 40
 * to 46 are declared after 67. Nothing checks that the values stay unique, so a new constant must
 * take a number that no other constant uses.
 */
package com.quabezo.models.tagging;

public interface CustomDim
{
    String CUSTOM_DIM_KEY = "customDims";

    int OPEN = 1;
    int OPEN_NETWORK = 2;
    int CONNECTED_USER = 3;
    int NOTIFICATIONS = 4;
    int PERSONALIZATION = 5;

    int QUERY = 6;
    int GAME_ID = 7;
    int GAME_TITLE = 8;
    int GAME_GENRES = 9;
    int GAME_EDITEUR = 10;
    int GAME_CLASSIFICATION = 11;
    int GAME_MACHINE = 12;
    int GAME_DISTRIBUTION_STATUS = 13;
    int NEWS_ID = 14;
    int NEWS_TITLE = 15;
    int AUTHOR = 16;
    int NEWS_TYPE = 17;

    int TEST_ID = 18;
    int TEST_TITLE = 19;
    int PREVIEW_ID = 20;
    int PREVIEW_TITLE = 21;
    int FEATURE_ID = 22;
    int FEATURE_TITLE = 23;
    int PHOTO_ID = 24;

    int VIDEO_TITLE = 25;
    int VIDEO_FORMAT = 26;
    int VIDEO_THEME = 27;
    int VIDEO_RELATED_ENTITY = 28;
    int VIDEO_PLAYING_TITLE = 29;
    int VIDEO_DISPLAY_CONTEXT = 30;
    int VAST_URL = 31;

    int NEWS_MACHINE = 32;
    int PREVIEW_MACHINE = 33;
    int TEST_MACHINE = 34;
    int FEATURE_MACHINE = 35;
    int VIDEO_MACHINE_ASSOCIATED = 36;

    /**
     * Numbering resumes at 47 because 40 to 46 are declared further down.
     */
    int GAME_DISPLAY_CONTEXT = 47;
    int PHOTO_DISPLAY_CONTEXT = 48;
    int WIKI_DISPLAY_CONTEXT = 49;
    int USER_TYPE = 50;
    int PREMIUM_OFFER_NAME = 51;
    int PREMIUM_SKIN = 52;
    int PREMIUM_VIDEO_QUALITY = 53;

    int DOWNLOAD_CONTEXT = 54;
    int PREMIUM_AD_STATUS = 55;

    int PREMIUM_SPONSO_STATUS = 56;

    int PREMIUM_COMMENT_STATUS = 57;

    int CONSENT_GOOGLE_PURPOSE = 59;
    int IS_PREMIUM = 60;
    int VIDEO_LAUNCH = 61;
    int VIDEO_DISPLAY_HOST_NAME = 62;
    int VIDEO_PLAYING_ID = 63;
    int VIDEO_RELATED_ENTITY_ID = 64;
    int VIDEO_SOUND = 65;
    int ERROR_DETAILS = 66;

    int CONTENT_TYPE = 67;

    /**
     * WIDGET through FEATURE_DISPLAY_CONTEXT fill 40 to 46, between VIDEO_MACHINE_ASSOCIATED and
     * GAME_DISPLAY_CONTEXT.
     */
    int WIDGET = 40;

    int FILTER = 41;
    int FILTER_TYPE = 42;

    int NEWS_DISPLAY_CONTEXT = 43;
    int TEST_DISPLAY_CONTEXT = 44;

    int PREVIEW_DISPLAY_CONTEXT = 45;
    int FEATURE_DISPLAY_CONTEXT = 46;

}
