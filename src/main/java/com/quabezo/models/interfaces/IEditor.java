package com.quabezo.models.interfaces;

/** Describes content that may have received editor modifications. */
public interface IEditor {

  /**
   * Whether or not the content type has received editor modifications.
   *
   * @return boolean
   */
  boolean isEditor();
}
