package com.quabezo.util.premium;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.models.realm.premium.content.RealmVideo;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;

public class PremiumVideoFileProvider extends ContentProvider {
    private static String authority = null;

    private static UriMatcher uriMatcher = null;

    /**
     * Builds the authority from the package name on the first call and reuses it afterwards; it
     * must match the authority used in onCreate for the URIs to resolve.
     */
    public synchronized static String getAuthority(final Context context) {
        if (authority == null) {
            authority = context.getPackageName() + ".premiumprovider";
        }
        return authority;
    }

    public synchronized static Uri buildDownloadUri(final Context context, final int videoId) {
        return new Uri.Builder().scheme("content")
                .authority(getAuthority(context))
                .appendPath("premiumDownloads")
                .appendPath(Integer.toString(videoId))
                .build();
    }

    @Override
    public boolean onCreate() {
        synchronized (this) {
            if (uriMatcher == null) {
                uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                // The "#" wildcard matches only a numeric segment, which is why the last segment
                // can be passed to parseInt in openFile; a match returns code 0.
                uriMatcher.addURI(getAuthority(getContext()), "premiumDownloads/#", 0);
            }
        }
        return false;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull final String mode) throws FileNotFoundException {
        if (uriMatcher.match(uri) == 0) {
            final int videoId = Integer.parseInt(uri.getLastPathSegment());
            // Opens a Realm instance for each call and closes it in finally; the returned
            // descriptor points to the file itself and stays usable after the Realm is closed.
            final Realm realm = Realm.getDefaultInstance();
            try {
                final RealmVideo realmVideo = realm.where(RealmVideo.class)
                        .equalTo("mId", videoId)
                        .findFirst();

                // A missing or invalid video, an empty path, or a missing or unreadable file all
                // fall through to super.openFile, which throws FileNotFoundException.
                if (realmVideo != null && realmVideo.isValid() && !TextUtils.isEmpty(realmVideo.getFilePath())) {
                    final File file = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES), realmVideo.getFilePath());
                    if (file.exists() && file.canRead()) {
                        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                    }
                }
            } finally {
                if (realm != null) realm.close();
            }
        }
        return super.openFile(uri, mode);
    }

    @Nullable
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs, @Nullable final String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull final Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        return 0;
    }
}
