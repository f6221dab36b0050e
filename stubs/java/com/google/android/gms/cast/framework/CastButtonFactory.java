// Stand-in for Google Cast (play-services-cast-framework, not served): no cast device is ever found.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /** With no cast route ever available, the button stays hidden. */
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setVisibility(android.view.View.GONE);
    }
}
