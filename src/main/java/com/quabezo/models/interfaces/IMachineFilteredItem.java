package com.quabezo.models.interfaces;

import android.os.Parcelable;

/**
 * Data contract for content that is held in a {@link IMachineFiltered} object. Defines an item
 * only by its view type.
 *
 */
public interface IMachineFilteredItem extends Parcelable {

  /**
   * Items are told apart only by view type, so each kind needs its own value.
   */
  int getViewType();
}
