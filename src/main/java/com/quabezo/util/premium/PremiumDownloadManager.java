/*
 * Keeps the app-wide state of premium offline downloads: which bean ids are in progress, a
 * notification for each one, and the removal of downloaded content from Realm and from disk.
 * startDownload adds an id to activeBeanIds, posts a StartedEvent and shows a notification. A
 * DOWNLOAD_STARTED broadcast removes the id again, and cancelDownload removes it and posts a
 * CanceledEvent. Images are stored under the internal files dir in "offline-images/<id>", user
 * files in "offline-images/offline-users/<userId>", and videos in the external Movies dir. Static
 * helpers read those folders without needing the singleton.
 */
package com.quabezo.util.premium;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Ordering;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.realm.premium.HasChildren;
import com.quabezo.models.realm.premium.HasId;
import com.quabezo.models.realm.premium.HasUser;
import com.quabezo.models.realm.premium.OfflineBean;
import com.quabezo.models.realm.premium.RealmUser;
import com.quabezo.models.realm.premium.content.RealmVideo;
import com.quabezo.util.premium.worker.PremiumDownloadWorker;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.util.collection.IterUtil;
import com.gardenor.util.io.FileUtil;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import downloads.PremiumDownloadService;
import org.greenrobot.eventbus.EventBus;

public final class PremiumDownloadManager {
    /**
     * Sent on EventBus when a download is canceled, either by cancelDownload or by a CANCELED
     * broadcast; in the broadcast case the id is -1 if the extra is missing.
     */
    public static class CanceledEvent {
        private int beanId;

        CanceledEvent(final int beanId) {
            this.beanId = beanId;
        }

        public int getBeanId() {
            return this.beanId;
        }
    }

    /**
     * Sent on EventBus by startDownload for the bean it has just marked active.
     */
    public static class StartedEvent {
        private int beanId;

        StartedEvent(final int beanId) {
            this.beanId = beanId;
        }

        public int getBeanId() {
            return this.beanId;
        }
    }

    private static final Function<String, String> fileNameFunction = new Function<String, String>() {
        @Override
        public String apply(final String input) {
            return input == null ? null : Uri.parse(input).getLastPathSegment();
        }
    };

    /**
     * The context field holds only the application context, which the constructor takes with
     * getApplicationContext.
     */
    @SuppressLint("StaticFieldLeak")
    private static PremiumDownloadManager instance;

    private Context context;
    private NotificationManager notificationManager;
    private File imagesDir;
    private File moviesDir;
    private File usersDir;

    /**
     * Ids of beans that startDownload has marked and that nothing has removed yet. The set is
     * wrapped with synchronizedSet because isDownloading reads it without taking the manager's
     * lock.
     */
    private Set<Integer> activeBeanIds;

    private PremiumDownloadManager(final @NonNull Context context) {
        this.context = context.getApplicationContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        this.imagesDir = new File(context.getFilesDir(), "offline-images");
        // getExternalFilesDir can return null when external storage is not available, so every use
        // of moviesDir checks it for null first.
        this.moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        this.usersDir = new File(this.imagesDir, "offline-users");

        this.activeBeanIds = Collections.synchronizedSet(new ArraySet<Integer>());

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.quabezo.premium.DOWNLOAD_STARTED");
        filter.addAction("com.quabezo.premium.CANCELED");

        // The receiver accepts only broadcasts from inside the app (RECEIVER_NOT_EXPORTED), and it
        // is registered on the context that was passed in.
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final android.content.Intent intent) {
                if (intent.getAction() != null) {
                    final String action = intent.getAction();
                    //noinspection ConstantConditions
                    switch (action) {
                        case "com.quabezo.premium.DOWNLOAD_STARTED":
                            // When the extras are missing, beanId becomes -1 and typeName becomes
                            // null; a null typeName only skips the analytics event.
                            onDownloadStarted(intent.getIntExtra("beanId", -1), intent.getStringExtra("typeName"));
                            break;
                        case "com.quabezo.premium.CANCELED":
                            EventBus.getDefault().post(new CanceledEvent(intent.getIntExtra("beanId", -1)));
                            break;
                    }
                }
            }
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Takes the bean out of the active set once the worker reports that the download has started.
     * It logs "Download_<type>_Started" only when a type name was sent.
     */
    private synchronized void onDownloadStarted(final int beanId, final String typeName) {
        activeBeanIds.remove(beanId);
        if (typeName != null) {
            TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Download_" + typeName + "_Started").tag();
        }
    }

    /**
     * A bean is downloadable when it is non-null and has no parent. It must also be one of these:
     * not a Video, a Video with no video URLs, or a Video for which getAppropriateVideoUrl finds a
     * URL for this context.
     */
    public static boolean isDownloadable(final @NonNull Context context, final JVContentBean contentBean) {
        return contentBean != null &&
                // Bean is independent (no parent) ?
                !contentBean.isChild() &&
                // Not a video ?
                (!(contentBean instanceof Video) ||
                        // Has no videos URL ?
                        IterUtil.isEmpty(contentBean.getVideosUrl()) ||
                        // Or found most appropriate video URL ?
                        contentBean.getAppropriateVideoUrl(context) != null);
    }

    /**
     * Removes everything stored for one bean: its image folder, its video file when it is a
     * RealmVideo, and its user's file and record when no other offline bean points to that user.
     * The Realm object itself goes last. deleteFromRealm requires an open write transaction on
     * realm.
     */
    private void deleteRealmBean(final Realm realm, final int id, final @NonNull RealmObject bean) {
        final File imageDir = new File(this.imagesDir, Integer.toString(id));
        if (imageDir.exists()) {
            FileUtil.deleteRecursively(imageDir);
        }

        if (this.moviesDir != null && this.moviesDir.exists() && bean instanceof RealmVideo) {
            final RealmVideo realmVideo = (RealmVideo) bean;
            if (!TextUtils.isEmpty(realmVideo.getFilePath())) {
                new File(this.moviesDir, realmVideo.getFilePath()).delete();
            }
        }

        final RealmUser user = bean instanceof HasUser ? ((HasUser) bean).getUser() : null;

        if (user != null) {
            // This runs before the bean itself is deleted, so notEqualTo is what keeps the bean
            // from counting itself. A count of 0 means no other OfflineBean shares this user.
            final long otherBeansCount = realm.where(OfflineBean.class)
                    .isNotNull("mUser")
                    .equalTo("mUser.mId", user.getId())
                    // Excluding our bean
                    .notEqualTo("mId", id)
                    // if no other results, delete
                    .count();

            if (otherBeansCount == 0) {
                new File(this.usersDir, Integer.toString(user.getId())).delete();
                user.deleteFromRealm();
            }
        }

        bean.deleteFromRealm();
    }

    /**
     * Creates the singleton on the first call. The method is synchronized so that two concurrent
     * first calls cannot build two instances, each registering its own receiver.
     */
    public static synchronized PremiumDownloadManager getInstance(final @NonNull Context context) {
        if (instance == null) {
            instance = new PremiumDownloadManager(context);
        }
        return instance;
    }

    public static String findOfflineUserFile(final @NonNull Context context, final int userId) {
        final File imagesDir = new File(context.getFilesDir(), "offline-images");
        final File usersDir = new File(imagesDir, "offline-users");
        if (usersDir.exists()) {
            final String userIdString = Integer.toString(userId);

            final File[] usersFiles = usersDir.listFiles();

            if (usersFiles != null) {
                for (final File userFile : usersFiles) {
                    if (userFile != null && userFile.exists() &&
                            userFile.canRead() && TextUtils.equals(userIdString, userFile.getName())) {
                        return Uri.fromFile(userFile).toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches "offline-images/<id>" for a readable file whose name equals the last path segment
     * of originalUrl, so ".../cover.png" matches a stored "cover.png". It returns that file's URI
     * string, or null if the URL is empty or no file matches.
     */
    public static String findOfflineImage(final @NonNull Context context, final int id, final String originalUrl) {
        if (!TextUtils.isEmpty(originalUrl)) {
            final Uri originalUri = Uri.parse(originalUrl);

            final File imagesDir = new File(context.getFilesDir(), "offline-images");
            final File beanImagesDir = new File(imagesDir, Integer.toString(id));

            if (beanImagesDir.exists()) {
                final File[] imagesFiles = beanImagesDir.listFiles();

                if (imagesFiles != null) {
                    for (final File imageFile : imagesFiles) {
                        if (imageFile != null) {
                            final Uri imageUri = Uri.fromFile(imageFile);
                            if (imageFile.exists() && imageFile.canRead() &&
                                    TextUtils.equals(imageUri.getLastPathSegment(), originalUri.getLastPathSegment())) {
                                return imageUri.toString();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static List<String> listOfflineImages(final @NonNull Context context, final int id, final String[] imagesUrls) {
        final File imagesDir = new File(context.getFilesDir(), "offline-images");
        final File beanImagesDir = new File(imagesDir, Integer.toString(id));

        if (beanImagesDir.exists() && imagesUrls != null) {
            final List<String> originalImagesNames = new ArrayList<>(imagesUrls.length);

            for (final String originalUrl : imagesUrls) {
                // Empty URLs are skipped, so they do not count as names in the ordering below.
                if (!TextUtils.isEmpty(originalUrl)) {
                    originalImagesNames.add(fileNameFunction.apply(originalUrl));
                }
            }

            final File[] imagesFiles = beanImagesDir.listFiles();

            // Keeps the readable files whose name is among the wanted names and maps each one to
            // its URI string. Collections2.transform gives a lazy view, so the mapping actually
            // runs during the sorted copy.
            final Collection<String> filteredFileNames = Collections2.transform(
                    imagesFiles == null ? Collections.<File>emptyList() :
                            kotlin.collections.ArraysKt.filter(imagesFiles, file ->
                                    file != null && file.exists() && file.canRead() &&
                                            originalImagesNames.contains(Uri.fromFile(file).getLastPathSegment())), file ->
                            Uri.fromFile(file).toString());

            // Each URI is ranked by where its file name sits in originalImagesNames. With URLs
            // [b.jpg, a.jpg] and stored files a.jpg and b.jpg, the result is [.../b.jpg,
            // .../a.jpg]. Ordering.explicit rejects a list with duplicates, so two URLs ending in
            // the same file name make this throw.
            return Ordering.explicit(originalImagesNames).onResultOf(fileNameFunction).immutableSortedCopy(filteredFileNames);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Sizes use base 1000, a French locale and the suffix "o"; anything under 1000 is printed as
     * is, for example "512 o".
     */
    public static String formatSize(final long bytes) {
        if (bytes < 1000) return bytes + " o";
        // exp is the power of 1000: for 1500000 bytes, log(1500000)/log(1000) ≈ 2.06, so exp = 2.
        // The value is then 1.5, which %.0f rounds to "2", and index 1 of the prefix string gives
        // 'M', so the output is "2 Mo".
        final int exp = (int) (Math.log(bytes) / Math.log(1000));
        return String.format(Locale.FRENCH, "%.0f %so", bytes / Math.pow(1000, exp),
                String.valueOf("kMGTPEZY".charAt(exp - 1)));
    }

    /**
     * Runs inside the transaction that deleteBeanTracked opens. For a group bean, each child goes
     * through deleteRealmBean before the group itself, so the children's images and videos are
     * removed as well.
     */
    private void deleteOfflineBean(final JVBean.BeanInfo beanInfo, final String typeName,
                                   final boolean showTag, final Realm realm) {
        final OfflineBean offlineBean = realm.where(OfflineBean.class)
                .equalTo("mId", beanInfo.getId())
                .findFirst();
        if (offlineBean != null && offlineBean.getBean() instanceof HasChildren) {
            final HasChildren group = (HasChildren) offlineBean.getBean();
            if (group.getChildren() != null) {
                List<? extends RealmObject> children = group.getChildren();
                if (children instanceof RealmList) {
                    // The loop iterates over a snapshot because deleting objects changes a live
                    // RealmList while it is being traversed.
                    children = ((RealmList) group.getChildren()).createSnapshot();
                }
                for (final RealmObject child : children) {
                    deleteRealmBean(realm, ((HasId) child).getId(), child);
                    child.deleteFromRealm();
                }
            }
        }

        if (offlineBean != null && offlineBean.isValid() && offlineBean.getBean() != null) {
            deleteRealmBean(realm, offlineBean.getId(), offlineBean.getBean());
            offlineBean.deleteFromRealm();
        }

        // Analytics is sent only when a type name is known and the caller asked for tracking.
        if (typeName != null && showTag) {
            TagManager.ga().event(Category.E_COMMERCE, "Premium").label("Download_Delete_" + typeName).tag();
        }
    }

    /**
     * Removes the worker notification of every OfflineBean whose mStatus is 0; the tag and id
     * match those used in startDownload.
     */
    private void cancelOfflineBeans(final Realm realm) {
        for (final OfflineBean offlineBean : realm.where(OfflineBean.class)
                .equalTo("mStatus", 0)
                .findAll()) {
            notificationManager.cancel("PremiumDownloadWorker", offlineBean.getId());
        }
    }

    /**
     * Runs in three steps. First it cancels the notifications of the beans in memory and empties
     * activeBeanIds. Next it cancels the notifications of stored beans with status 0. Last it asks
     * the service to clear its pending work.
     */
    private void cancelPendingDownloads(final Context context) {
        for (Iterator<Integer> iterator = this.activeBeanIds.iterator(); iterator.hasNext(); ) {
            int beanId = iterator.next();
            this.notificationManager.cancel("PremiumDownloadWorker", beanId);
            iterator.remove();
        }

        PremiumUtils.runInRealm(this.context, realm -> PremiumDownloadManager.this.cancelOfflineBeans(realm));

        PremiumDownloadService.clearPending(context);
    }

    /**
     * The notification is posted with tag "PremiumDownloadWorker" and the bean id as its id; every
     * cancel call relies on that same pair.
     */
    synchronized void startDownload(final JVBean.BeanInfo beanInfo) {
        activeBeanIds.add(beanInfo.getId());

        EventBus.getDefault().post(new StartedEvent(beanInfo.getId()));

        final Notification notification = PremiumDownloadWorker.createNotification(context, beanInfo, 0, 0, true).build();
        notificationManager.notify("PremiumDownloadWorker", beanInfo.getId(), notification);
    }

    /**
     * Only a bean that was still active loses its notification and triggers a CanceledEvent.
     * Analytics is sent every time, with from as custom dimension 54. The label is the video one
     * for category 13, a type-based one if Config knows the type, and nothing otherwise.
     */
    public synchronized void cancelDownload(final @NonNull JVBean.BeanInfo beanInfo, final String from) {
        if (activeBeanIds.remove(beanInfo.getId())) {
            notificationManager.cancel("PremiumDownloadWorker", beanInfo.getId());
            EventBus.getDefault().post(new CanceledEvent(beanInfo.getId()));
        }

        final GAEventTag.GAEventTagBuilder builder = TagManager.ga().event(Category.E_COMMERCE, "Premium")
                .customDimens(54, from);

        // Category 13: video
        if (beanInfo.getCategory() == 13) {
            builder.label("Download_Video_Canceled").tag();
        } else if (Config.hasType(beanInfo.getType())) {
            builder.label("Download_" + Config.getTypeName(beanInfo.getType()) + "_Canceled").tag();
        }
    }

    public synchronized void stopDownloadService(final Context context) {
        PremiumDownloadService.stopService(context);
    }

    public String getCacheSize() {
        long cacheSize = 0;

        // usersDir is inside imagesDir, so user files are included in this total.
        cacheSize += FileUtil.computeSize(this.imagesDir);
        if (this.moviesDir != null) {
            cacheSize += FileUtil.computeSize(moviesDir);
        }

        return formatSize(cacheSize);
    }

    /**
     * Equivalent to deleteBeanTracked with the analytics event turned on.
     */
    public synchronized void deleteBean(final Context context, final @NonNull JVBean.BeanInfo beanInfo, final String typeName) {
        deleteBeanTracked(context, beanInfo, typeName, true);
    }

    public synchronized void deleteBeanTracked(final Context context, final @NonNull JVBean.BeanInfo beanInfo, final String typeName, final boolean showTag) {
        PremiumUtils.executeTransaction(context, realm -> PremiumDownloadManager.this.deleteOfflineBean(beanInfo, typeName, showTag, realm), false);
    }

    /**
     * Schedules a cleanup through the service. When that future completes, pending downloads are
     * cancelled on the main thread.
     */
    public synchronized void cleanupPendingDownloads(final Context context) {
        PremiumDownloadService.scheduleCleanup(context).getResult().addListener(
                () -> PremiumDownloadManager.this.cancelPendingDownloads(context),
                ArchTaskExecutor.getMainThreadExecutor()
        );
    }

    /**
     * Only hands the bean to the worker; marking it active and showing the notification is the
     * separate startDownload call, which PremiumRetryDownloadReceiver makes first.
     */
    public synchronized void startDownloadWorker(final Context context, final @NonNull JVBean.BeanInfo beanInfo, final String from, final String typeName) {
        PremiumDownloadService.startWorker(context, beanInfo, from, typeName);
    }

    /**
     * Reads the synchronized set without the manager's lock, so the answer may already be outdated
     * when it returns.
     */
    public boolean isDownloading(final int beanId) {
        return this.activeBeanIds.contains(beanId);
    }
}
