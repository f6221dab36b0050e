package com.quabezo.models.interfaces;

import org.threeten.bp.OffsetDateTime;

/**
 * Interface for anything that display a conclusion. Comes with a couple of date methods, and
 * extends {@link IUser}.
 *
 */
public interface IConclusion extends IUser {

  /**
   * The publish and update dates both come as OffsetDateTime.
   */
  OffsetDateTime getPublishDate();

  OffsetDateTime getUpdateDate();

  String getConclusion();
}
