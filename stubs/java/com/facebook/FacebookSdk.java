// Stand-in for the Facebook SDK (facebook-core/facebook-login; served, but its AARs bring a resource and
// dependency tree this build does not link). Sign-in answers no account: a login attempt ends in an error.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
