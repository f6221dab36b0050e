package com.quabezo.models.api.spotify;

/**
 * Result of a Spotify request.
 */
public interface SpotifyCallback<T> {
    void onSuccess(T result);

    void onError();
}
