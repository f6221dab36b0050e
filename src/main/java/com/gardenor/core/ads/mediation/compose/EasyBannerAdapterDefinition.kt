package com.gardenor.core.ads.mediation.compose

import android.content.Context
import android.view.View
import com.gardenor.core.ads.interfaces.EasyBannerAdapter

/**
 * One more banner source for a mediation container: the view it loads into and its adapter.
 */
interface EasyBannerAdapterDefinition {
  fun createBannerView(context: Context): View
  fun createAdapter(context: Context): EasyBannerAdapter<*, *>
}
