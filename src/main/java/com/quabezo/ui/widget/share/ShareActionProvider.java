package com.quabezo.ui.widget.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import java.util.List;

/**
 * The share entry of a menu: a sub-menu with one item per app that takes the share intent. Before
 * an app is started, the customizer may give that app its own extras and MIME type (e.g. HTML for
 * mail), and the listener hears which app was picked.
 */
public class ShareActionProvider extends ActionProvider {

    public interface OnShareTargetSelectedListener {
        /** Returns true when it started the share itself. */
        boolean onShareTargetSelected(ShareActionProvider source, Intent intent);
    }

    public interface ShareActivityCustomizer {
        /** Extras replacing the share intent's for this target, or null to keep them. */
        Bundle buildShareExtras(Intent intent);

        /** MIME type for this target, or null to keep the intent's. */
        String getShareMimeType(Intent intent);
    }

    private final Context context;
    private Intent shareIntent;
    private OnShareTargetSelectedListener listener;
    private ShareActivityCustomizer customizer;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    public void setOnShareTargetSelectedListener(OnShareTargetSelectedListener listener) {
        this.listener = listener;
    }

    public void setShareActivityCustomizer(ShareActivityCustomizer customizer) {
        this.customizer = customizer;
    }

    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        if (shareIntent == null) {
            return;
        }
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> targets = packageManager.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < targets.size(); i++) {
            final ResolveInfo target = targets.get(i);
            subMenu.add(0, i, i, target.loadLabel(packageManager))
                    .setIcon(target.loadIcon(packageManager))
                    .setOnMenuItemClickListener(item -> share(target));
        }
    }

    private boolean share(ResolveInfo target) {
        final Intent intent = new Intent(shareIntent);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        if (customizer != null) {
            final Bundle extras = customizer.buildShareExtras(intent);
            final String mimeType = customizer.getShareMimeType(intent);
            if (mimeType != null) {
                intent.setType(mimeType);
            }
            if (extras != null) {
                intent.replaceExtras(extras);
            }
        }
        if (listener == null || !listener.onShareTargetSelected(this, intent)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
        }
        return true;
    }
}
