/*
 * Holds the name and the Premium flag of the connected Spotify account; both are fixed at
 * construction.
 */
package com.quabezo.models.api.spotify;

/**
 * The connected Spotify account.
 */
public class SpotifyUser {
    private final String name;
    private final boolean premium;

    public SpotifyUser(String name, boolean premium) {
        this.name = name;
        this.premium = premium;
    }

    public String getName() {
        return name;
    }

    public boolean isPremium() {
        return premium;
    }
}
