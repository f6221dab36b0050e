package com.quabezo.models.interfaces;

import android.os.Parcelable;

import com.quabezo.models.api.games.Game;

/**
 * Interface to be used by any class which content is related to a {@link Game} object.
 *
 */
public interface IRelatedGame extends Parcelable {

  /**
   * Game this content relates to. Implementers must also be Parcelable.
   */
  Game getRelatedGame();
}
