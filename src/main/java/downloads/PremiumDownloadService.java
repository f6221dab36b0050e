package downloads;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.worker.PremiumDownloadWorker;

/**
 * Runs the offline downloads as background work, one unique work per content (tagged
 * "PremiumDownloadWorker"), and stops them.
 */
public final class PremiumDownloadService {

    private PremiumDownloadService() {
    }

    private static String workName(int beanId) {
        return PremiumDownloadWorker.TAG + ":" + beanId;
    }

    public static void startWorker(@NonNull Context context, @NonNull JVBean.BeanInfo beanInfo, String from, String typeName) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PremiumDownloadWorker.class)
                .addTag(PremiumDownloadWorker.TAG)
                .setInputData(PremiumDownloadWorker.inputData(beanInfo, from, typeName))
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(workName(beanInfo.getId()), ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Stops one download, whether it runs or still waits: its work is cancelled, its notification
     * removed and what it already stored deleted; screens hear of it through the CANCELED broadcast.
     */
    public static void stopDownload(@NonNull Context context, @NonNull JVBean.BeanInfo beanInfo) {
        WorkManager.getInstance(context).cancelUniqueWork(workName(beanInfo.getId()));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(PremiumDownloadWorker.TAG, beanInfo.getId());
        PremiumDownloadManager.getInstance(context).deleteBeanTracked(context, beanInfo, null, false);
        context.sendBroadcast(new Intent("com.quabezo.premium.CANCELED")
                .setPackage(context.getPackageName())
                .putExtra("beanId", beanInfo.getId()));
    }

    /** Stops every download. */
    public static void stopService(@NonNull Context context) {
        WorkManager.getInstance(context).cancelAllWorkByTag(PremiumDownloadWorker.TAG);
    }

    /** Forgets finished and cancelled downloads. */
    public static void clearPending(@NonNull Context context) {
        WorkManager.getInstance(context).pruneWork();
    }

    /** Cancels the downloads still waiting or running; the operation tells when it is done. */
    public static Operation scheduleCleanup(@NonNull Context context) {
        return WorkManager.getInstance(context).cancelAllWorkByTag(PremiumDownloadWorker.TAG);
    }
}
