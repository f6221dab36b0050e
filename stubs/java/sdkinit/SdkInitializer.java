// Stand-in for the Dailymotion player SDK's start-up initializer (not served): it keeps the
// application context for the player views created later.
package sdkinit;

import android.content.Context;

public class SdkInitializer {
    private volatile Context appContext;

    public void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
