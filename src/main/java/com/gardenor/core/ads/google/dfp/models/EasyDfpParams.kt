/*
 * Holds a parameter key and a process-wide mutable version name.
 */
package com.gardenor.core.ads.google.dfp.models

object EasyDfpParams {
    const val VERSION_NAME_PARAM = "versionName"

    var tagVersionName: String = ""
}
