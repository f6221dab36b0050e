package com.quabezo.models.interfaces;

import android.os.Parcelable;

/**
 * Interface for filter content.
 *
 */
public interface IFilterContent extends Parcelable {

  /**
   * Label for the filter. DefaultFilterItem returns its name here.
   */
  String text();
}
