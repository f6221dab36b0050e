/*
 * Empty final class with no members, retained by @Keep during code shrinking.
 */
package com.gardenor.util.application;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings({"RedundantSuppression", "unused"})
public final class ApplicationMarkerB {
}
