/*
 * Exposes the host activity's scroll-up ad to fragments; null unless that host is an
 * EasyCoordinatorAdActivity.
 */
@file:JvmName("ScrollUpUtils")

package com.gardenor.core.ads.scrollup

import androidx.fragment.app.Fragment
import com.gardenor.core.ads.activities.EasyCoordinatorAdActivity

val Fragment.nativeScrollUpAd: EasyNativeScrollUpAd?
    get() = (activity as? EasyCoordinatorAdActivity)?.nativeScrollUpAd
