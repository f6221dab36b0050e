package customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

/**
 * Finds the browser that opens custom tabs: the default browser when it supports them, else the
 * first installed one that does.
 */
public final class CustomTabsHelper {
    private static String packageToUse;

    private CustomTabsHelper() {
    }

    /**
     * The package of the browser to bind and open custom tabs with, or null when none supports
     * them.
     */
    public static synchronized String getPackageToUse(Context context) {
        if (packageToUse != null) {
            return packageToUse;
        }
        final PackageManager pm = context.getPackageManager();
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        final ResolveInfo defaultHandler = pm.resolveActivity(browserIntent, 0);
        final String defaultPackage = defaultHandler == null || defaultHandler.activityInfo == null ? null : defaultHandler.activityInfo.packageName;

        String firstSupporting = null;
        final List<ResolveInfo> browsers = pm.queryIntentActivities(browserIntent, 0);
        for (ResolveInfo info : browsers) {
            final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                    .setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                if (info.activityInfo.packageName.equals(defaultPackage)) {
                    firstSupporting = defaultPackage;
                    break;
                }
                if (firstSupporting == null) {
                    firstSupporting = info.activityInfo.packageName;
                }
            }
        }
        packageToUse = firstSupporting;
        return packageToUse;
    }

    /**
     * Tells the browser which app opened the tab.
     */
    public static void prepareIntent(Context context, Intent intent) {
        intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
    }
}
