/*
 * Restarts a download from a broadcast carrying a "beanInfo" extra. It first marks the bean active
 * and shows its notification through startDownload, then starts the worker with the "From" and
 * "typeName" extras.
 */
package com.quabezo.util.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabezo.models.api.common.JVBean;

public class PremiumRetryDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final android.content.Intent intent) {
        final JVBean.BeanInfo beanInfo = ((JVBean.BeanInfo) intent.getParcelableExtra("beanInfo"));
        if (beanInfo != null) {
            final PremiumDownloadManager manager = PremiumDownloadManager.getInstance(context);
            manager.startDownload(beanInfo);
            manager.startDownloadWorker(context, beanInfo, intent.getStringExtra("From"), intent.getStringExtra("typeName"));
        }
    }
}
