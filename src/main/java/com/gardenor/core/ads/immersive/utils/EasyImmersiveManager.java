/*
 * Keeps a process-wide store of immersive ad campaigns and of the local files downloaded for their
 * assets. On creation, a single background thread loads the last saved campaign JSON, drops
 * expired ads and rebuilds a URL-to-file cache from the content provider, while a broadcast
 * receiver keeps that cache in step with download and delete events. updateCampaigns fetches a
 * fresh list over HTTP, saves it, and for each new or modified live ad chains WorkManager
 * downloads of its assets. A per-ad status map, recomputed after each cache change, decides which
 * ads callers may open and which ids are reported as targets. Three flags track readiness, set by
 * the constructor and the background load in either order.
 */
package com.gardenor.core.ads.immersive.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.GAFeature;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.activities.EasyImmersiveActivity;
import com.gardenor.core.ads.immersive.model.AdList;
import com.gardenor.core.ads.immersive.model.DownloadableAsset;
import com.gardenor.core.ads.immersive.model.DownloadedAsset;
import com.gardenor.core.ads.immersive.model.DownloadedImage;
import com.gardenor.core.ads.immersive.model.DownloadedVideo;
import com.gardenor.core.ads.immersive.model.EasyImmersiveAd;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.providers.EasyImmersiveContentProvider;
import com.gardenor.core.ads.immersive.services.EasyImmersiveDeleteWorker;
import com.gardenor.core.ads.immersive.services.EasyImmersiveDownloadWorker;
import com.gardenor.util.collection.IterUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Singleton reached only through get; the constructor wires the executor, the receiver and the
 * tracker, and every later call reads the maps those parts fill.
 */
public final class EasyImmersiveManager {
    /**
     * Unique work name shared by all asset downloads, so chains from separate calls are appended
     * to one queue and run after each other.
     */
    public static final String WORK_TAG = "com.gardenor.core.immersive";
    /**
     * Sent once the saved-campaign load ends, including when nothing was saved or the saved text
     * failed to parse.
     */
    public static final String ACTION_RETRIEVED_CACHED = "com.gardenor.core.ACTION_RETRIEVED_CACHED";
    public static final String EXTRA_NB_DOWNLOADS = "com.gardenor.core.EXTRA_NB_DOWNLOAD";

    private static final String TAG = "EasyImmersiveManager";
    private static final String IMMERSIVE_SCHEME = "immersive";
    private static final String PREFS_NAME = "easy_immersive";
    private static final String JSON = "json";
    @SuppressLint("StaticFieldLeak")
    private static EasyImmersiveManager sInstance;
    /**
     * Guards sInstance in get and in the two static readiness checks.
     */
    private static final Object CREATION_LOCK = new Object();
    /**
     * Guards mUrlCache, which the receiver writes on the thread delivering broadcasts while the
     * executor and public getters read it.
     */
    private static final Object DOWNLOADED_LOCK = new Object();
    /**
     * Guards mDownloadStatus; checkDownloadStatus takes this lock and then DOWNLOADED_LOCK inside
     * isFullyDownloaded, so any new code holding both should use that order.
     */
    private static final Object STATUS_LOCK = new Object();
    private static final Object INIT_LOCK = new Object();

    /**
     * Plain instance used inside the adapter below; calling GSON there would reach the same
     * adapter again and recurse without end.
     */
    private static final Gson DEFAULT_GSON = new Gson();
    /**
     * Every EasyImmersiveAd parsed through GSON, including those inside an AdList, passes this
     * adapter, so panels [a, b, c] come out with positions 0, 1 and 2.
     */
    private static final Gson GSON =
        new GsonBuilder().registerTypeAdapter(EasyImmersiveAd.class, new JsonDeserializer<EasyImmersiveAd>() {
            @Override
            public EasyImmersiveAd deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
                EasyImmersiveAd ad = DEFAULT_GSON.fromJson(json, typeOfT);

                if (ad != null && !IterUtil.isEmpty(ad.getPanels())) {
                    // Position is not from json so we manually set its value
                    for (int i = 0; i < ad.getPanels().size(); i++) {
                        ad.getPanels().get(i).setPosition(i);
                    }
                }

                return ad;
            }
        }).create();

    /**
     * Application context held weakly; it is only used to send ACTION_RETRIEVED_CACHED when the
     * background load ends.
     */
    private WeakReference<Context> mContextRef;
    private Resources mResources;
    private ContentResolver mContentResolver;
    private OkHttpClient mHttpClient;
    private ExecutorService mBackgroundExecutor;
    private SharedPreferences mSharedPreferences;
    /**
     * Screen density divided by 3, applied to stored image sizes in getDownloadedImageTargetSize.
     */
    private float mScaleFactor;
    private Uri mDownloadUri;
    /**
     * Ads by id; only ads that passed the period check are put here, so every stored ad has a
     * non-null period.
     */
    private SparseArray<EasyImmersiveAd> mAds;
    /**
     * Maps an asset URL to its downloaded image or video entry; an ad counts as downloaded when
     * all its asset URLs are keys here.
     */
    private Map<String, DownloadedAsset> mUrlCache;
    /**
     * Ad id to whether all its assets are cached; ids missing from it read as false.
     */
    private SparseBooleanArray mDownloadStatus;
    private String mTrackerId;
    /**
     * Starts true and is cleared by whichever of the constructor and retrieveSavedCampaigns
     * finishes second, each checking the other's flag before clearing it.
     */
    private AtomicBoolean mInitializing        = new AtomicBoolean(true);
    private AtomicBoolean mInitialized         = new AtomicBoolean(false);
    private AtomicBoolean mCacheRetrievalDone  = new AtomicBoolean(false);
    /**
     * Scheme getAdFromUrl accepts; changing it only affects lookups made afterwards.
     */
    private String        mImmersiveScheme     = IMMERSIVE_SCHEME;

    private EasyImmersiveManager(@NonNull final Context context) throws IllegalStateException {
        try {
            mContextRef = new WeakReference<>(context.getApplicationContext());
            mResources = context.getResources();
            mContentResolver = context.getContentResolver();
            mHttpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
            // One thread, so the saved load, status checks and campaign merges run one at a time
            // in submission order.
            mBackgroundExecutor = Executors.newSingleThreadExecutor();
            mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // For a density of 2.0 this gives about 0.667, so a stored 900x600 image is reported
            // as 600x400.
            mScaleFactor = context.getResources().getDisplayMetrics().density / 3;
            mDownloadUri = EasyImmersiveContentProvider.getDownloadUri(context);
            mAds = new SparseArray<>();
            mUrlCache = new ArrayMap<>();
            mDownloadStatus = new SparseBooleanArray();

            // Queued before anything else on the executor, so merges and status checks submitted
            // later always run after the saved campaigns are in mAds.
            mBackgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    retrieveSavedCampaigns();
                }
            });

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.gardenor.core.ACTION_DOWNLOADED");
            intentFilter.addAction("com.gardenor.core.ACTION_DELETED");

            // Each broadcast adds or removes one URL in the cache and then queues a recount for
            // the ad it names.
            ContextCompat.registerReceiver(context.getApplicationContext(), new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // A missing id gives -1; the recount then stores false under -1 unless an ad
                    // has that id.
                    final int adId = intent.getIntExtra("adId", -1);

                    if ("com.gardenor.core.ACTION_DOWNLOADED".equals(intent.getAction())) {
                        synchronized (DOWNLOADED_LOCK) {
                            final String path = intent.getStringExtra("path");
                            // A missing assetType is treated as an image.
                            final int assetType = intent.getIntExtra("assetType", DownloadableAsset.TYPE_IMAGE);
                            final String url = intent.getStringExtra("url");
                            DownloadedAsset asset;

                            if (assetType == DownloadableAsset.TYPE_IMAGE) {
                                // Image
                                int width = intent.getIntExtra("width", 0);
                                int height = intent.getIntExtra("height", 0);
                                asset = new DownloadedImage(path, width, height);
                            } else {
                                // Video
                                final String thumbPath = intent.getStringExtra("thumb_path");
                                asset = new DownloadedVideo(path, thumbPath);
                            }

                            mUrlCache.put(url, asset);
                        }
                    } else {
                        // Else ACTION_DELETED
                        synchronized (DOWNLOADED_LOCK) {
                            final String url = intent.getStringExtra("url");
                            mUrlCache.remove(url);
                        }
                    }

                    // The recount is queued instead of run here, so the asset scan happens off the
                    // receiving thread and after work already queued.
                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            checkDownloadStatus(adId, mAds.get(adId));
                        }
                    });
                }
            }, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

            TagManager.checkInit();
            mTrackerId = context.getString(R.string.easy_immersive_ga_id);
            TagManager.INSTANCE.addGATrackerId(mTrackerId);

            // When the immersive id resolves to the default tracker, only an error is logged;
            // setup carries on.
            if (TagManager.INSTANCE.getTracker() == TagManager.INSTANCE.getTracker(mTrackerId)) {
                Log.e(TAG, "Immersive tracker should not be the main tracker");
            }
        } finally {
            // Set in finally so the flag is true even when a step above throws; get then rethrows
            // and stores no instance.
            mInitialized.set(true);

            // Clear only when the background load has already ended; otherwise
            // retrieveSavedCampaigns clears it when it ends.
            if (mCacheRetrievalDone.get()) {
                mInitializing.set(false);
            }
        }
    }

    /**
     * A null ad records false, so an id whose ad is unknown is never reported as downloaded.
     */
    private void checkDownloadStatus(final int adId, final EasyImmersiveAd ad) {
        synchronized (STATUS_LOCK) {
            mDownloadStatus.put(adId, ad != null && isFullyDownloaded(ad));
        }
    }

    /**
     * The first asset starts unique work with APPEND and each later asset is chained with then;
     * assets A, B, C run as A, then B, then C, after any work already queued under WORK_TAG. An ad
     * with no assets enqueues nothing.
     */
    private void downloadAll(final EasyImmersiveAd ad) {
        if (ad != null) {
            // Chain all asset downloads, appended to a single unique work queue
            WorkContinuation continuation = null;

            for (DownloadableAsset asset : ad.getAssets()) {
                if (continuation == null) {
                    continuation = WorkManager.getInstance().beginUniqueWork(WORK_TAG, ExistingWorkPolicy.APPEND, toRequest(ad, asset));
                } else {
                    continuation = continuation.then(toRequest(ad, asset));
                }
            }

            if (continuation != null) {
                continuation.enqueue();
            }
        }
    }

    /**
     * The first call builds the instance with the given context and later contexts are ignored; if
     * the constructor throws, sInstance stays null and the next call tries again.
     */
    public static EasyImmersiveManager get(@NonNull final Context context) throws IllegalStateException {
        synchronized (CREATION_LOCK) {
            if (sInstance == null) {
                sInstance = new EasyImmersiveManager(context);
            }

            return sInstance;
        }
    }

    @Nullable
    private EasyImmersiveAd getAdFromUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            Uri uri = Uri.parse(url);

            if (TextUtils.equals(mImmersiveScheme, uri.getScheme()) && !TextUtils.isEmpty(uri.getAuthority())) {
                // Digit-only text can still overflow int, for example "99999999999"; parseInt then
                // throws and the catch returns null.
                if (TextUtils.isDigitsOnly(uri.getAuthority())) {
                    try {
                        return mAds.get(Integer.parseInt(uri.getAuthority()));
                    } catch (final NumberFormatException ignored) {
                        return null;
                    }
                }
            }

            return null;
        }
    }

    /**
     * True only when every asset URL has a cache entry; the files themselves are not checked, and
     * an ad with no assets counts as downloaded.
     */
    private boolean isFullyDownloaded(final EasyImmersiveAd ad) {
        synchronized (DOWNLOADED_LOCK) {
            if (ad != null) {
                for (final DownloadableAsset asset : ad.getAssets()) {
                    final DownloadedAsset downloadedAsset = mUrlCache.get(asset.getUrl());

                    if (downloadedAsset == null) {
                        return false;
                    }
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Validate a helper class, its useless if we cant instanciate it
     * @param helperClass the class
     * @return true if you can instantiate it with a newInstance call.
     */
    private boolean isHelperValid(@Nullable final Class<? extends EasyImmersiveFragmentCreator> helperClass) {
        // A public top-level class or public static nested class passes; private, anonymous, local
        // and non-static inner classes fail.
        if (helperClass != null) {
            final int modifiers = helperClass.getModifiers();
            // Accepts only public classes that are neither anonymous, local nor non-static members.
            return !helperClass.isAnonymousClass() && (Modifier.isStatic(modifiers) || (!helperClass.isLocalClass() && !helperClass.isMemberClass())) && Modifier.isPublic(modifiers);
        }

        return false;
    }

    /**
     * Check if the manager is done initializing
     * @return true if it's the case
     */
    public static boolean isInitialized() {
        // True only when the instance exists, both setup halves have finished and mInitializing
        // has been cleared.
        synchronized (CREATION_LOCK) {
            return sInstance != null && !sInstance.mInitializing.get() && sInstance.mInitialized.get() && sInstance.mCacheRetrievalDone.get();
        }
    }

    /**
     * Check if the manager exists and is still initializing
     * @return true if it's the case
     */
    public static boolean isInitializing() {
        // True from construction until both the constructor and the saved load have finished.
        synchronized (CREATION_LOCK) {
            return sInstance != null && sInstance.mInitializing.get();
        }
    }

    /**
     * Reads this ad's provider rows whose status column equals 1 and adds each to the cache as an
     * image or video, the same way the receiver builds entries.
     */
    private void refreshDownloaded(final int adId) {
        Cursor cursor = null;

        try {
            cursor = mContentResolver.query(mDownloadUri, new String[] { "url", "path",
                "thumb_path", "assetType", "width",
                "height" },
                "status = ? AND adId = ?",
                new String[] { Integer.toString(1), Integer.toString(adId) }, null);

            if (cursor != null) {
                final int colUrl = cursor.getColumnIndex("url");
                final int colPath = cursor.getColumnIndex("path");
                final int colPathThumbnail = cursor.getColumnIndex("thumb_path");
                final int colAssetType = cursor.getColumnIndex("assetType");
                final int colWidth = cursor.getColumnIndex("width");
                final int colHeight = cursor.getColumnIndex("height");

                // The lock is held for the whole loop, so readers see all of this ad's rows added
                // at once.
                synchronized (DOWNLOADED_LOCK) {
                    while (cursor.moveToNext()) {
                        final String path = cursor.getString(colPath);
                        DownloadedAsset asset;

                        if (cursor.getInt(colAssetType) == DownloadableAsset.TYPE_IMAGE) {
                            asset = new DownloadedImage(path, cursor.getInt(colWidth), cursor.getInt(colHeight));
                        } else {
                            asset = new DownloadedVideo(path, cursor.getString(colPathThumbnail));
                        }

                        mUrlCache.put(cursor.getString(colUrl), asset);
                    }
                }
            }
        } finally {
            // Closes the cursor even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * This class removes URL cache entries only when an ACTION_DELETED broadcast arrives, not
     * here.
     */
    private void removeDownload(final int adId) {
        EasyImmersiveDeleteWorker.enqueue(adId);
    }

    // This method is executed on a background thread
    @WorkerThread
    private void retrieveSavedCampaigns() {
        try {
            // Seconds since the epoch, compared with the period end; an end of 1000 with now equal
            // to 1000 already counts as expired.
            final long now = System.currentTimeMillis() / 1000;
            final String jsonString = mSharedPreferences.getString(JSON, null);

            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    final AdList adList = GSON.fromJson(jsonString, AdList.class);

                    if (adList != null && !IterUtil.isEmpty(adList.getAds())) {
                        for (final EasyImmersiveAd ad : adList.getAds()) {
                            final int adId = ad.getId();

                            // An ad with no period is handled as expired.
                            if (ad.getPeriod() == null || ad.getPeriod().getEnd() <= now) {
                                // Ad already expired
                                removeDownload(adId);
                            } else {
                                // Else we add it to our list
                                mAds.put(adId, ad);

                                // And add downloaded assets we previously have
                                refreshDownloaded(adId);

                                // Update downloaded status in preparation to the get of campaigns
                                checkDownloadStatus(adId, ad);
                            }
                        }
                    }
                } catch (final JsonSyntaxException | IncompatibleClassChangeError e) {
                    // Parsing fails before the loop runs, so a bad saved string leaves mAds empty
                    // while the finally block still marks the load done.
                    Log.w(TAG, "Unable to retrieve saved campaigns", e);
                }
            }
        } finally {
            // The done flag and the broadcast are set in finally, so waiting callers hear back
            // even after a failure.
            mCacheRetrievalDone.set(true);

            if (mInitialized.get()) {
                mInitializing.set(false);
            }

            if (mContextRef.get() != null) {
                mContextRef.get().sendBroadcast(new Intent(ACTION_RETRIEVED_CACHED));
            }
        }
    }

    /**
     * The worker receives the ad id, URL and asset type as input data and runs only while a
     * network is connected.
     */
    private OneTimeWorkRequest toRequest(final EasyImmersiveAd ad, final DownloadableAsset asset) {
        return new OneTimeWorkRequest.Builder(EasyImmersiveDownloadWorker.class).setInputData(new Data.Builder().putInt("adId", ad.getId())
            .putString("url", asset.getUrl()).putInt("assetType", asset.getAssetType()).build()).setConstraints(
            new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();
    }

    /**
     * True only for a known ad whose status is true, with a helper isHelperValid accepts, on a
     * device whose easy_is_tablet resource is false.
     */
    public boolean canOpenImmersiveAd(final String destinationUrl, @Nullable final Class<? extends EasyImmersiveFragmentCreator> helper) {
        final EasyImmersiveAd ad = getAdFromUrl(destinationUrl);
        return ad != null && mDownloadStatus.get(ad.getId()) && isHelperValid(helper) && !mResources.getBoolean(R.bool.easy_is_tablet);
    }

    public GAFeature ga() {
        // Returns the GAFeature TagManager gives for the immersive tracker id.
        return TagManager.ga(mTrackerId);
    }

    /**
     * Starts from getCustomDimens and adds key 4 with the bottom asset type when the position is
     * in range; position 5 on an ad with 3 panels returns only the base keys.
     */
    public SparseArray<String> getChildCustomDims(final int adId, final int panelPosition) {
        final SparseArray<String> dims = getCustomDimens(adId);
        final EasyImmersiveAd ad = mAds.get(adId);

        if (ad != null && ad.getPanels() != null && panelPosition >= 0 && panelPosition < ad.getPanels().size()) {
            final Panel panel = ad.getPanels().get(panelPosition);

            if (panel.getBottomAsset() != null) {
                dims.put(4, panel.getBottomAsset().getType());
            }
        }

        return dims;
    }

    public SparseArray<String> getCustomDimens(final int adId) {
        // Key 1 is always "Android"; keys 2 and 3 are added only when the ad is known.
        final SparseArray<String> dims = new SparseArray<>(3);
        dims.put(1, "Android");
        final EasyImmersiveAd ad = mAds.get(adId);

        if (ad != null) {
            dims.put(2, Integer.toString(adId));
            dims.put(3, ad.getName());
        }

        return dims;
    }

    /**
     * The URL cache is filled by the download broadcasts, so it is read under the same lock.
     */
    @Nullable
    private DownloadedAsset getCachedAsset(@Nullable final String url) {
        synchronized (DOWNLOADED_LOCK) {
            return mUrlCache.get(url);
        }
    }

    /**
     * Will only succeed if the file exists and is readable. Will generate a {@link File} from path in cache or null.
     * @param url the url from which we want the File
     * @return the file or null
     */
    @Nullable
    public File getDownloadedFile(@Nullable final String url) {
        if (!TextUtils.isEmpty(url)) {
            // The file is checked at call time only, so it can be deleted before the caller opens
            // it.
            final DownloadedAsset asset = getCachedAsset(url);

            if (asset != null && !TextUtils.isEmpty(asset.getPath())) {
                File file = new File(asset.getPath());

                if (file.exists() && file.canRead()) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Lists ids whose status is true in ascending id order, the key order of SparseBooleanArray.
     */
    public List<Integer> getDownloadedIds() {
        synchronized (STATUS_LOCK) {
            List<Integer> ids = new ArrayList<>();

            for (int i = 0; i < mDownloadStatus.size(); i++) {
                if (mDownloadStatus.valueAt(i)) {
                    ids.add(mDownloadStatus.keyAt(i));
                }
            }

            return ids;
        }
    }

    public Point getDownloadedImageTargetSize(final String url) {
        final DownloadedAsset asset = getCachedAsset(url);
        Point point = null;

        if (asset instanceof DownloadedImage) {
            final DownloadedImage image = (DownloadedImage)asset;

            if (image.getWidth() > 0 && image.getHeight() > 0) {
                // Casting truncates: with a factor of about 0.667, a width of 1000 gives 666.
                int width = (int)(mScaleFactor * image.getWidth());
                int height = (int)(mScaleFactor * image.getHeight());
                point = new Point(width, height);
            }
        }

        return point;
    }

    @Nullable
    public File getDownloadedThumbnailFile(@Nullable final String url) {
        // Returns null for images, unknown URLs or a thumbnail path that is empty, missing or
        // unreadable.
        DownloadedAsset asset = getCachedAsset(url);

        if (asset instanceof DownloadedVideo) {
            DownloadedVideo video = (DownloadedVideo)asset;

            if (!TextUtils.isEmpty(video.getThumbPath())) {
                File file = new File(video.getThumbPath());

                if (file.exists() && file.canRead()) {
                    return file;
                }
            }
        }

        return null;
    }

    public Intent getImmersiveIntent(final Context context, final String destinationUrl, @Nullable final Class<? extends EasyImmersiveFragmentCreator> helper) {
        // The ad passed on is null when the URL does not match a known ad.
        return EasyImmersiveActivity.getIntent(context, getAdFromUrl(destinationUrl), helper);
    }

    @NonNull
    public List<String> getSmartTargets() {
        synchronized (STATUS_LOCK) {
            List<String> ids = new ArrayList<>();

            for (int i = 0; i < mDownloadStatus.size(); i++) {
                if (mDownloadStatus.valueAt(i)) {
                    ids.add("immersive_" + mDownloadStatus.keyAt(i));
                }
            }

            return ids;
        }
    }

    @Nullable
    public Pair<String, String> getWebediadsTarget() {
        synchronized (STATUS_LOCK) {
            if (mDownloadStatus == null || mDownloadStatus.size() == 0) {
                return null;
            } else {
                StringBuilder builder = new StringBuilder();
                boolean first = true;

                for (int i = 0; i < mDownloadStatus.size(); i++) {
                    if (mDownloadStatus.valueAt(i)) {
                        if (first) {
                            first = false;
                        } else {
                            builder.append('|');
                        }

                        builder.append(mDownloadStatus.keyAt(i));
                    }
                }

                // Null also when the map has entries but none are true, since nothing was
                // appended.
                return TextUtils.isEmpty(builder) ? null : new Pair<>("immersive", builder.toString());
            }
        }
    }

    public void setImmersiveScheme(final String scheme) {
        this.mImmersiveScheme = scheme;
    }

    /**
     * The request runs on OkHttp's threads and the callback returns at once; nothing happens for
     * an empty URL.
     */
    public void updateCampaigns(@NonNull final String campaignUrl) {
        if (!TextUtils.isEmpty(campaignUrl)) {
            final Request request = new Request.Builder().url(campaignUrl).build();
            mHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                    Log.w(TAG, "Unable to download campaigns list", e);
                }

                @Override
                public void onResponse(@NonNull final Call call, @NonNull final Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        AdList campaigns = null;

                        try {
                            // Reading the body as a string also closes it.
                            String json = response.body().string();

                            if (!TextUtils.isEmpty(json)) {
                                // The raw text is saved before parsing, so retrieveSavedCampaigns
                                // reads exactly this text on the next start even if parsing below
                                // fails.
                                mSharedPreferences.edit().putString(JSON, json).apply();
                                campaigns = GSON.fromJson(json, AdList.class);
                            }
                        } catch (final Exception | Error e) {
                            Log.w(TAG, "Unable to parse campaigns list", e);
                        }

                        if (campaigns != null && !IterUtil.isEmpty(campaigns.getAds())) {
                            final List<EasyImmersiveAd> ads = campaigns.getAds();

                            // The merge goes to the executor so it runs after the saved load and
                            // never alongside another merge or recount.
                            mBackgroundExecutor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    updateCampaigns(ads);
                                }
                            });
                        }
                    } else {
                        Log.w(TAG, "Unable to download campaign list : " + response.code() + " " + response.message());
                        // Closes the body on the failure path; the success path closes it by
                        // reading it as a string.
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            });
        }
    }

    // This method is executed on a background thread
    @WorkerThread
    private void updateCampaigns(@NonNull final List<EasyImmersiveAd> newAds) {
        // Ads absent from the new list are left in mAds untouched; only listed ads are expired,
        // added or replaced.
        final long now = System.currentTimeMillis() / 1000;

        for (final EasyImmersiveAd newAd : newAds) {
            final int adId = newAd.getId();

            if (newAd.getPeriod() == null || newAd.getPeriod().getEnd() <= now) {
                // Ad already expired
                removeDownload(adId);
            } else {
                // Else either a new one or one updated
                final EasyImmersiveAd oldAd = mAds.get(adId);

                // The old period is never null, since mAds holds only ads that passed the period
                // check. With an old lastModified of 100, a new value of 100 is ignored and 150
                // replaces the ad.
                if (oldAd == null || newAd.getPeriod().getLastModified() > oldAd.getPeriod().getLastModified()) {
                    // New campaign or one that was modified since last call.
                    mAds.put(adId, newAd);
                    final boolean downloaded;
                    // Status is reset and recounted under one lock hold, so no reader sees the old
                    // ad's true for the replaced ad.
                    synchronized (STATUS_LOCK) {
                        mDownloadStatus.put(adId, false);

                        checkDownloadStatus(adId, newAd);

                        downloaded = mDownloadStatus.get(adId);
                    }

                    // Downloads are queued only when some asset URL of the new ad is still missing
                    // from the cache.
                    if (!downloaded) {
                        downloadAll(newAd);
                    }
                }
            }
        }
    }

}
