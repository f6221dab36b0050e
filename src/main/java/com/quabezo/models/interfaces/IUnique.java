package com.quabezo.models.interfaces;

import android.os.Parcelable;

/**
 * Interface to common stuff that always comes with an id.
 *
 */
public interface IUnique extends Parcelable {

  /**
   * The id is a primitive int, so every implementer always has one.
   */
  int getId();
}
