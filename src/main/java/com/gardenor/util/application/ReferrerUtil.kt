@file:JvmName("ReferrerUtil")

package com.gardenor.util.application

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

import com.gardenor.util.compat.getParcelableCompat

/**
 * Returns the referrer of [activity]. Before API 22, it is read from the referrer extras of the
 * activity's intent.
 */
public fun getReferrer(activity: Activity): Uri? {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 -> activity.referrer
        activity.intent?.extras?.getParcelableCompat(Intent.EXTRA_REFERRER, Uri::class.java) != null ->
            activity.intent?.extras?.getParcelableCompat(Intent.EXTRA_REFERRER, Uri::class.java)
        activity.intent?.getStringExtra("android.intent.extra.REFERRER_NAME") != null ->
            Uri.parse(activity.intent?.getStringExtra("android.intent.extra.REFERRER_NAME"))
        else -> null
    }
}
