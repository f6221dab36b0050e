/*
 * Describes one app that can handle a share intent: its package name, its component's label as the
 * app name, and the resolve entry's label. from builds it from a ResolveInfo by taking the first
 * non-null component of activity, service or provider. It returns null when none is present.
 */
package com.gardenor.core.share.models;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ShareCandidateInfo {

    private String mLabel;
    private String mPackageName;
    private String mAppName;

    public ShareCandidateInfo(String packageName,
                              String appName,
                              String label
    ) {
        mPackageName = packageName;
        mAppName = appName;
        mLabel = label;
    }

    /**
     * Checks activity, then service, then provider info. For example, a ResolveInfo with only
     * serviceInfo set yields that service's package and label. The two labels may differ, because
     * the resolve entry's label can come from its own intent filter.
     */
    @Nullable
    public static ShareCandidateInfo from(@NonNull Context context,
                                          @NonNull ResolveInfo resolveInfo) {

        final PackageManager pm = context.getPackageManager();
        ComponentInfo componentInfo = resolveInfo.activityInfo;

        if (componentInfo == null) {
            componentInfo = resolveInfo.serviceInfo;
        }

        if (componentInfo == null) {
            componentInfo = getProviderInfo(resolveInfo);
        }

        if (componentInfo != null)
            return new ShareCandidateInfo(
                    componentInfo.packageName,
                    componentInfo.loadLabel(pm).toString(),
                    resolveInfo.loadLabel(pm).toString()
            );

        return null;
    }

    /**
     * The KITKAT check guards access to providerInfo on older releases. A null resolveInfo or an
     * older device gives null.
     */
    @Nullable
    public static ProviderInfo getProviderInfo(@Nullable ResolveInfo resolveInfo) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && resolveInfo != null
                ? resolveInfo.providerInfo
                : null;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPackageName() {
        return mPackageName;
    }

}
