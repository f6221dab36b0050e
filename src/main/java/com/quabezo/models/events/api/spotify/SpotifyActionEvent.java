/*
 * Carries a Spotify action request: an action code, the id of the bean it concerns and an optional
 * payload, with getType mapping the action code to a soundtrack type string.
 */
package com.quabezo.models.events.api.spotify;

import com.quabezo.models.api.games.GameSoundtrack;
import com.quabezo.models.api.spotify.SpotifyAction;

public class SpotifyActionEvent {
  private int mBeanId;
  @SpotifyAction
  private int mAction;
  private Object mData;
  
  public SpotifyActionEvent(@SpotifyAction int action, int beanId) {
    mAction = action;
    mBeanId = beanId;
  }
  
  /**
   * Returns this so the payload can be chained onto construction, as in new
   * SpotifyActionEvent(action, id).data(x).
   */
  public SpotifyActionEvent data(Object data) {
    mData = data;
    return this;
  }
  
  @SpotifyAction
  public int getAction() {
    return mAction;
  }
  
  public int getBeanId() {
    return mBeanId;
  }
  
  public Object getData() {
    return mData;
  }
  
  @GameSoundtrack.Type
  public String getType() {
    // action 0 is a playlist, any other action an album
    return mAction == 0 ? "playlist" : "album";
  }
}
