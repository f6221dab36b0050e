/*
 * Intent helpers: check whether a specific activity handles an intent, match an intent's explicit
 * target package against mail or SMS apps, and finish an activity or start its parent stack.
 */
package app.support;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;

import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.context.ContextUtil;

import java.util.Collection;

public final class IntentUtil {

    /**
     * Scans the activities AppsUtil reports for the intent and returns true at the first one whose
     * class and package both match the component. An empty result gives false.
     */
    public static boolean isActivityResolvedFor(Context context, ComponentName componentName,
                                                Intent intent) {

        for (ResolveInfo resolveInfo : AppsUtil.getOpeningActivities(context, intent)) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (TextUtils.equals(activityInfo.name, componentName.getClassName()) &&
                TextUtils.equals(activityInfo.packageName, componentName.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static Collection<String> getMailPackages(Context context) {
        return ContextUtil.getMailPackages(context);
    }

    public static Collection<String> getSmsPackages(Context context) {
        return ContextUtil.getSmsPackages(context);
    }

    /**
     * The intent must name an explicit component. Otherwise getComponent() returns null and this
     * throws NullPointerException; the same applies to isSmsIntent.
     */
    public static boolean isMailIntent(Context context, Intent intent) {
        return getMailPackages(context)
                .contains(intent.getComponent().getPackageName());
    }

    public static boolean isSmsIntent(Context context, Intent intent) {
        return getSmsPackages(context)
                .contains(intent.getComponent().getPackageName());
    }

    /**
     * If launched with the boolean extra needsUpNav, the manifest parent chain is started as a new
     * back stack and this activity is not finished here. Otherwise the activity simply finishes.
     */
    public static void finishOrNavigateUp(@NonNull Activity activity) {
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("needsUpNav", false)) {
            TaskStackBuilder.create(activity).addParentStack(activity).startActivities();
            return;
        }
        activity.finish();
    }
}
