/*
 * When an ACTION_STOP_DOWNLOAD broadcast carries a "beanInfo" extra, asks the download service to
 * stop that bean's download. Any other action, or a missing extra, does nothing.
 */
package com.quabezo.util.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabezo.models.api.common.JVBean;

import downloads.PremiumDownloadService;

public class PremiumStopDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final android.content.Intent intent) {
        if ("com.quabezo.premium.ACTION_STOP_DOWNLOAD".equals(intent.getAction())) {
            final JVBean.BeanInfo beanInfo = intent.getParcelableExtra("beanInfo");

            if (beanInfo != null) {
                PremiumDownloadService.stopDownload(context, beanInfo);
            }
        }
    }
}
