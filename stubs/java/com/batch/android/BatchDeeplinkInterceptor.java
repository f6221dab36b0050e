// Stand-in for the Batch SDK (not served): the app's hook that turns a push's deep link into screens.
package com.batch.android;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

public interface BatchDeeplinkInterceptor {
    Intent getIntent(Context context, String deeplink);

    TaskStackBuilder getTaskStackBuilder(Context context, String deeplink);
}
