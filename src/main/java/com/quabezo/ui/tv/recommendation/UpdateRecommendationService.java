/*
 * Fetches a short list of games from the web API and posts each one as a TV content recommendation
 * notification. Each intent is handled on the IntentService worker thread: fetchGames runs first,
 * then publishRecommendations, which blocks on Glide for a card bitmap and a cached image file per
 * game before it builds each notification. BackgroundProvider exposes the background image to the
 * system, serving only files from Glide's photo cache through the content URI that buildImageUri
 * builds. API setup is shared static state, done once per process from onCreate.
 */
package com.quabezo.ui.tv.recommendation;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recommendation.app.ContentRecommendation;

import com.bumptech.glide.Glide;
import com.google.common.collect.Iterables;
import com.quabezo.R;
import com.quabezo.api.web.JVApiService;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.games.Game;
import com.quabezo.ui.tv.activity.GameDetailsActivity;
import com.quabezo.ui.tv.util.PaletteInfo;
import com.gardenor.util.collection.IterUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data2.ApiFactory;

import retrofit2.Call;
import retrofit2.Response;

import setup.RecommendationSetup;

import com.bumptech.glide.request.FutureTarget;

public class UpdateRecommendationService extends IntentService {
    /**
     * Guards initApi so that setup and API service creation run once per process, across service
     * instances.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    private static JVApiService apiService;

    public UpdateRecommendationService() {
        super("RecommendationService");
    }

    private static void initApi(Context context) {
        // getAndSet flips the flag atomically, so only the first caller proceeds and later calls
        // return at once.
        if (initialized.getAndSet(true)) {
            // Already initialized
            return;
        }

        try {
            RecommendationSetup.setup(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        apiService = ApiFactory.createApiService(context, ApiFactory.createHttpClient(context));
    }

    private List<Game> fetchGames() {
        try {
            // Fixed query for the "awaited" list with constant arguments; it runs synchronously,
            // which is possible because onHandleIntent calls it on the worker thread.
            Call<Content<Game>> call = apiService.getGameList("awaited", null, null, null, null, 1, 3, null);
            Response<Content<Game>> response = call.execute();

            // A failed HTTP status, an empty body or an IOException all end in the null return.
            if (response.isSuccessful() && response.body() != null) {
                return response.body().getData();
            }
        } catch (IOException e) {
            Log.e("RecommendationService", "Unable to get recommendations from API", e);
        }

        return null;
    }

    private void publishRecommendations(List<Game> games) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Glide requests to clear once every notification has been posted
        List futureTargetList = new ArrayList<>();

        // The loop index serves as both the notification id and the notifId extra, so each run
        // replaces the notifications the previous run posted at the same positions.
        for (int i = 0; i < games.size(); i++) {
            Game game = games.get(i);
            String imageUrl = game.getCoverUrl();

            Bitmap bitmap = null;
            File file = null;

            // Without a cover URL the notification is still posted, just with no images.
            if (!TextUtils.isEmpty(imageUrl)) {
                int width = getResources().getDimensionPixelSize(R.dimen.tv_game_card_width);
                int height = getResources().getDimensionPixelSize(R.dimen.tv_game_card_height);
                try {
                    Future<Bitmap> futureTarget = Glide.with(UpdateRecommendationService.this)
                                        .asBitmap()
                                        .load(imageUrl)
                                        .submit(width, height);
                    // get() blocks until Glide has decoded the bitmap at card size; the future is
                    // kept for clearing only when this succeeds.
                    bitmap = futureTarget.get();
                    futureTargetList.add(futureTarget);
                } catch (InterruptedException | ExecutionException e) {
                    Log.w("RecommendationService", "Unable to get image for notification", e);
                }

                try {
                    Future<File> fileFutureTarget = Glide.with(UpdateRecommendationService.this)
                            .downloadOnly()
                            .load(imageUrl)
                            .submit();
                    // downloadOnly yields the cached source file, which BackgroundProvider later
                    // serves as the background image.
                    file = fileFutureTarget.get();
                    futureTargetList.add(fileFutureTarget);
                } catch (InterruptedException | ExecutionException e) {
                    Log.e("RecommendationService", "Unable to startDownload card image", e);
                }
            }

            // Each notification is posted before any Glide request is cleared, so the bitmap is
            // still held while the notification is built.
            notificationManager.notify(i, buildNotification(game, bitmap, file, i));
        }

        // Clears every kept bitmap and file request only after all notifications are out.
        if (!IterUtil.isEmpty(futureTargetList)) {
            for (FutureTarget futureTarget : (List<FutureTarget>) futureTargetList) {
                if (futureTarget != null) {
                    Glide.with(UpdateRecommendationService.this).clear(futureTarget);
                }
            }
        }
    }

    private Notification buildNotification(Game game, Bitmap contentImage, File backgroundImageFile, int id) {
        return createRecommendationNotification(game, contentImage, backgroundImageFile, id);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Notification createRecommendationNotification(Game game, Bitmap contentImage, File backgroundImageFile, int id) {
        ContentRecommendation.Builder builder = new ContentRecommendation.Builder().setBadgeIcon(R.drawable.ic_notif).setContentTypes(new String[]{"android.contentType.game"})
                .setIdTag(Integer.toString(game.getId()))
                .setSourceName(getString(R.string.app_name))
                .setTitle(game.getTitle())
                .setColor(ContextCompat.getColor(this, R.color.grey_33));

        if (game.getGenres() != null) {
            // Each genre is converted through Config.GENRE_CONVERTER into the String array that
            // the recommendation expects.
            builder.setGenres(Iterables.toArray(Iterables.transform(game.getGenres(), Config.GENRE_CONVERTER), String.class));
        }

        PaletteInfo paletteInfo = null;

        if (contentImage != null) {
            builder.setContentImage(contentImage);
            // The palette is computed synchronously from the card bitmap and passed on to the
            // details screen; it stays null when there is no bitmap.
            Palette palette = new Palette.Builder(contentImage).generate();
            paletteInfo = new PaletteInfo(palette);
        }

        if (backgroundImageFile != null) {
            builder.setBackgroundImageUri(buildImageUri(backgroundImageFile).toString());
        }

        PendingIntent pendingIntent = createContentIntent(game, paletteInfo, id);
        // The recommendation produces the notification, and its content intent is then replaced
        // with the one that opens the details screen.
        Notification notification = builder.build().getNotificationObject(this);
        notification.contentIntent = pendingIntent;

        return notification;
    }

    private PendingIntent createContentIntent(Game game, PaletteInfo paletteInfo, int id) {
        // The action is the game id, so intents for different games are not equal and, with
        // request code 0 and FLAG_UPDATE_CURRENT, do not overwrite each other's extras; games with
        // the same id share one PendingIntent.
        Intent viewIntent = new Intent(this, GameDetailsActivity.class)
                .putExtra("bean", game)
                .putExtra("paletteInfo", paletteInfo)
                .putExtra("notifId", id)
                .setAction(Integer.toString(game.getId()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The parent stack makes Back from the details screen return to its declared parent
            // activity.
            return TaskStackBuilder.create(this).addNextIntentWithParentStack(viewIntent)
                                   .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return TaskStackBuilder.create(this).addNextIntentWithParentStack(viewIntent)
                                   .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private Uri buildImageUri(File imageFile) {
        // The file path travels URL-encoded in the path query parameter, which openFile reads
        // back.
        return new Uri.Builder().scheme("content")
                                .authority("com.quabezo.recommendation")
                                .appendPath("image")
                                .appendQueryParameter("path", imageFile.getPath())
                                .build();
    }

    @Override public void onCreate() {
        super.onCreate();
        initApi(this);
    }

    /**
     * Every intent fetches afresh; nothing is published if the fetch gave null or no games.
     */
    @Override protected void onHandleIntent(Intent intent) {
        List<Game> games = fetchGames();

        if (!IterUtil.isEmpty(games)) {
            publishRecommendations(games);
        }
    }

    /**
     * Read-only provider behind the URIs from buildImageUri: openFile is the only method that
     * returns data, and the others return null or 0.
     */
    public static class BackgroundProvider extends ContentProvider {
        private File cacheDir;

        @Override public boolean onCreate() {
            if (getContext() != null) {
                // Without a context cacheDir stays null, and every open is refused.
                cacheDir = Glide.getPhotoCacheDir(getContext());
            }
            return true;
        }

        /**
         * Walks up the canonical parents of the file and accepts it if any equals the canonical
         * cache directory; canonical forms resolve ".." and symbolic links, so a path that only
         * appears to be inside the cache is refused. Example: cacheDir/a/b.0 checks cacheDir/a,
         * then cacheDir, and returns true.
         */
        private boolean isCachedFile(File file) {
            if (file != null && cacheDir != null && cacheDir.exists()) {
                try {
                    File file2 = file.getCanonicalFile().getParentFile();
                    File canonicalCacheDir = cacheDir.getCanonicalFile();
                    while (file2 != null) {
                        if (canonicalCacheDir.equals(file2)) {
                            return true;
                        } else {
                            file2 = file2.getParentFile();
                        }
                    }
                } catch (IOException e) {
                    // A canonicalization error counts as not cached.
                    Log.e("BackgroundProvider", "Unable to canonicalize image file", e);
                }
            }
            return false;
        }

        @Nullable
        @Override public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
            String path = uri.getQueryParameter("path");
            File file = new File(path);
            if (isCachedFile(file)) {
                // The file is opened read-only whatever mode was requested; files outside the
                // cache get null rather than an exception.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                return null;
            }
        }

        @Override @Nullable
        public String getType(@NonNull Uri uri) {
            return null;
        }

        @Nullable
        @Override public Uri insert(@NonNull Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Nullable
        @Override public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }
}
