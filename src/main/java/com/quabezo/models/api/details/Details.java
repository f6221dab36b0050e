/*
 * Common Parcelable type that each detail model in this package implements.
 */
package com.quabezo.models.api.details;

import android.os.Parcelable;

public interface Details extends Parcelable {
}
