package com.quabezo.models.interfaces;

import android.os.Parcelable;

import com.quabezo.models.api.common.JVContentBean;

import java.util.List;

/**
 * Interface for master pages. They hold the various child pages they refer to.
 *
 */
public interface IMasterPage<T extends JVContentBean> extends Parcelable {

  /**
   * Returns children pages for this master page.
   *
   * @return List containing the different pages of this content.
   */
  List<T> getChildren();

  /**
   * Indicates whether or not the current page is in turn a page contained by another master page.
   *
   * @return boolean
   */
  boolean isChild();
}
