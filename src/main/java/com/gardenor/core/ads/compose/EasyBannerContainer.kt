/*
 * Shows a wrapper's banner view inside a Compose layout through an Android FrameLayout host, but
 * only while the wrapper reports having a view.
 */
package com.gardenor.core.ads.compose

import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun EasyBannerContainer(
    state: EasyBannerWrapper<*>,
    modifier: Modifier = Modifier,
) {
    if (state.hasBannerView) {
        // The hasBannerView flag is snapshot state, so destroying the wrapper recomposes this and
        // drops the host. Each update clears the container before attaching the banner.
        AndroidView(
            factory = { context -> FrameLayout(context) },
            modifier = modifier,
            update = { container ->
                container.removeAllViews()
                state.attachToParent(container)
            },
        )
    }
}
