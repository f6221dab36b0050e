// Stand-in for Google Cast (play-services-cast-framework, not served): no cast device is ever found.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class SessionProvider {
    private final Context context;
    private final String category;

    protected SessionProvider(Context applicationContext, String category) {
        this.context = applicationContext;
        this.category = category;
    }

    public final Context getContext() {
        return context;
    }

    public final String getCategory() {
        return category;
    }
}
