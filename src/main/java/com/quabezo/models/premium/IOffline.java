package com.quabezo.models.premium;

/**
 * Defines objects that can be downloaded for off line use.
 *
 */
public interface IOffline {

  /**
   * Tells whether the whole object is present for off line use.
   */
  boolean isFull();
}
