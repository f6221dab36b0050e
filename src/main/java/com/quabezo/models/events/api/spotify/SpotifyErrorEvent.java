/*
 * Reports a failed Spotify action by wrapping the originating SpotifyActionEvent, so a receiver
 * can tell which request failed.
 */
package com.quabezo.models.events.api.spotify;

public class SpotifyErrorEvent {
  private SpotifyActionEvent mActionEvent;
  
  public SpotifyErrorEvent(SpotifyActionEvent actionEvent) {
    mActionEvent = actionEvent;
  }
  
  public SpotifyActionEvent getActionEvent() {
    return mActionEvent;
  }
}
