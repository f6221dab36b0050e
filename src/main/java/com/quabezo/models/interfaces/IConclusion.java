package com.quabezo.models.interfaces;

import oc.ContentDate;

/**
 * Interface for anything that display a conclusion. Comes with a couple of date methods, and
 * extends {@link IUser}.
 *
 */
public interface IConclusion extends IUser {

  /**
   * The publish and update dates both come as ContentDate.
   */
  ContentDate getPublishDate();

  ContentDate getUpdateDate();

  String getConclusion();
}
