/*
 * Keeps strings on disk in a single DiskLruCache shared by the process. getInstance builds it
 * once, trying the directory from AppsUtil.findBestCacheDir first, then the context cache
 * directory, and finally a no-op instance that stores nothing and returns null. store and load
 * prefix the key with the asset type and then go through put and get. put and get lower-case the
 * key and log cache errors rather than throw them, so callers only see null or a skipped write.
 */
package app.data2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.models.api.config.Asset;
import com.gardenor.util.application.AppsUtil;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class AssetCache {
    public static final int[] versionCodes = {0, 54};

    @Nullable
    private static AssetCache instance;
    @Nullable
    private DiskLruCache diskCache;

    /**
     * Synchronized so concurrent first calls create one instance. A failed attempt retries with
     * fallback set, and a second failure settles on noOpCache for the life of the process.
     */
    @NonNull
    public synchronized static AssetCache getInstance(@NonNull final Context context) {
        if (instance == null) {
            try {
                instance = new AssetCache(context, false);
            } catch (Exception ex1) {
                try {
                    instance = new AssetCache(context, true);
                } catch (Exception ex2) {
                    Log.e("Cache", "Unable to create cache", ex2);
                    instance = noOpCache;
                }
            }
        }
        return instance;
    }

    private static String buildKey(@NonNull @Asset.Type String type, @NonNull String key) {
        // For example, type image and key Logo give image__Logo, which put and get then lower-case
        // to image__logo.
        return type + "__" + key;
    }

    public static String buildScreenKey(int channelId, int screenId) {
        // For example, channel 3 and screen 7 give screencache__3-7.
        return "screencache__" + channelId + "-" + screenId;
    }

    public void store(String key, @Asset.Type String type, String data) {
        // A null type or an empty key or data is dropped without logging.
        if (type != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(data)) {
            put(buildKey(type, key), data);
        }
    }

    public String load(String key, @Asset.Type String type) {
        if (type != null && !TextUtils.isEmpty(key)) {
            return get(buildKey(type, key));
        }
        return null;
    }

    public String get(@NonNull String key) {
        try {
            // A fixed locale makes lower-casing the same on every device, so keys written by put
            // match those read here and in remove. A key that DiskLruCache rejects throws
            // IllegalArgumentException, which is caught below.
            final DiskLruCache.Snapshot value = (diskCache != null) ? diskCache.get(key.toLowerCase(Locale.FRENCH)) : null;
            // Index 0 is the only value, because the cache is opened with one value per entry.
            if (value != null) return value.getString(0);
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            Log.w("Cache", "Unable to get value for " + key, ex);
        }
        return null;
    }

    public void remove(@NonNull String key) {
        try {
            if (diskCache != null) diskCache.remove(key.toLowerCase(Locale.FRENCH));
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            Log.w("Cache", "Unable to remove value for " + key);
        }
    }

    public void put(@NonNull String key, @NonNull String json) {
        DiskLruCache.Editor editor = null;
        try {
            if (diskCache != null) {
                // edit returns null while another edit of the same key is open, and the write is
                // then skipped.
                editor = diskCache.edit(key.toLowerCase(Locale.FRENCH));
                if (editor != null) {
                    editor.set(0, json);
                    editor.commit();
                }
            }
        } catch (IOException | IllegalArgumentException | IllegalStateException ex) {
            Log.w("Cache", "Unable to set value for " + key, ex);
            if (editor != null) {
                try {
                    // Aborting releases the entry so that later edits of this key are not blocked.
                    editor.abort();
                } catch (Exception ex2) {
                    Log.w("Cache", "Unable to abort edit for " + key, ex2);
                }
            }
        }
    }


    /**
     * Leaves diskCache null. It is used only by noOpCache, whose overrides never touch the cache.
     */
    private AssetCache(){}

    private final static AssetCache noOpCache = new AssetCache() {
        @Override
        public void store(String key, @Asset.Type String type, String data) {}

        @Override
        public String load(String key, @Asset.Type String type) { return null; }

        @Override
        public String get(@NonNull String key) { return null; }

        @Override
        public void remove(@NonNull String key) {}

        @Override
        public void put(@NonNull String key, @NonNull String json) {}
    };

    private AssetCache(@NonNull final Context context, boolean fallback) throws IOException {
        File dir = (fallback) ? null : AppsUtil.findBestCacheDir(context, true);
        if (dir == null) dir = context.getCacheDir();
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            // When the app version 338 changes, DiskLruCache discards existing entries on open.
            // With Long.MAX_VALUE as the size limit, entries are in practice never evicted for
            // size.
            diskCache = DiskLruCache.open(dir, 338, 1, Long.MAX_VALUE);
        }
        else {
            throw new IOException("Unable to create cache dir");
        }
    }
}
