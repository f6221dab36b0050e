package download;

import android.content.Context;

import androidx.annotation.NonNull;

import com.quabezo.models.api.common.JVBean;
import com.quabezo.util.premium.PremiumDownloadManager;

import downloads.PremiumDownloadService;

/** Entry points the download screens use. */
public final class DownloadHelper {

    private DownloadHelper() {
    }

    /** Cancels a download the user asked to stop (before or while it runs). */
    public static void cancelDownload(@NonNull Context context, @NonNull JVBean.BeanInfo beanInfo) {
        PremiumDownloadManager.getInstance(context).cancelDownload(beanInfo, "cancel_dialog");
        PremiumDownloadService.stopDownload(context, beanInfo);
    }
}
