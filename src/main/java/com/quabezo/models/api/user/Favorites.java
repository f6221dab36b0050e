/*
 * Holds a user's favourite games, forums and topics, each as a Content page filled from JSON; any
 * one of them is null when the response leaves it out.
 */
package com.quabezo.models.api.user;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.forum.Forum;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.games.Game;

/** A user's favourites: games, forums and topics, each as its first page. */
public class Favorites {
    @SerializedName("games")
    private Content<Game> mGames;
    @SerializedName("forums")
    private Content<Forum> mForums;
    @SerializedName("topics")
    private Content<Topic> mTopics;

    public Content<Game> getGames() {
        return mGames;
    }

    public Content<Forum> getForums() {
        return mForums;
    }

    public Content<Topic> getTopics() {
        return mTopics;
    }
}
