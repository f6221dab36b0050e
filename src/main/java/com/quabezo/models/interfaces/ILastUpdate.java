package com.quabezo.models.interfaces;

import android.os.Parcelable;

import org.threeten.bp.OffsetDateTime;

/** Describes anything that has content with some update date. */
public interface ILastUpdate extends Parcelable {

  /**
   * Only an update date is required, and implementers must also be Parcelable.
   */
  OffsetDateTime getUpdateDate();
}
