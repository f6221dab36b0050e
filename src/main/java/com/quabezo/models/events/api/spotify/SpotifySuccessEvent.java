/*
 * Reports a completed Spotify action by pairing the originating SpotifyActionEvent with an untyped
 * result and a track list, all fixed at construction and exposed through getters.
 */
package com.quabezo.models.events.api.spotify;

import com.quabezo.models.api.spotify.Track;

import java.util.List;

public class SpotifySuccessEvent {
  private SpotifyActionEvent mActionEvent;
  private Object mResult;
  private List<Track> mTracks;
  
  public SpotifySuccessEvent(SpotifyActionEvent actionEvent, Object result, List<Track> tracks) {
    mActionEvent = actionEvent;
    mResult = result;
    mTracks = tracks;
  }
  
  public SpotifyActionEvent getActionEvent() {
    return mActionEvent;
  }
  
  public Object getResult() {
    return mResult;
  }
  
  public List<Track> getTracks() {
    return mTracks;
  }
}
