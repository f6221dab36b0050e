package com.quabezo.models.interfaces;

import android.os.Parcelable;
import android.text.Spanned;

/**
 * IContent interface, used for anything that represent content of some fashion, like messages or
 * gaming reviews.
 *
 */
public interface IContent extends Parcelable {

  /**
   * Content as Spanned text, so styling spans travel with the characters.
   */
  Spanned getSpannedContent();
}
