/*
 * Exposes one SQLite table of ad download rows through a content provider whose authority is built
 * from the app's package name. onCreate builds a shared URI matcher that maps the table path to
 * code 1. Every query, insert, update, delete and type lookup resolves the URI to a table name
 * through that matcher and returns an empty cursor, null or zero when it does not match.
 * applyBatch runs a batch inside one database transaction only when all of its operations write to
 * the same matched table. The nested helper drops and recreates the table whenever the schema
 * version rises, so stored rows do not survive an upgrade.
 */
package com.gardenor.core.ads.immersive.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

public class EasyImmersiveContentProvider extends ContentProvider {

    /**
     * Created in onCreate; the helper opens the database file only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private EasyImmersiveDbHelper mDbHelper;

    /**
     * Static, so it is shared by every provider instance and built only once, by the first
     * onCreate.
     */
    private static UriMatcher sUriMatcher;
    private static String sAuthority;
    private static Uri sDownloadUri;

    /**
     * Returned by query for unmatched URIs: it has zero rows and no columns, so a caller iterating
     * it never reaches the getters.
     */
    private static Cursor EMPTY_CURSOR = new AbstractCursor() {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public String[] getColumnNames() {
            return new String[0];
        }

        @Override
        public String getString(int i) {
            return null;
        }

        @Override
        public short getShort(int i) {
            return 0;
        }

        @Override
        public int getInt(int i) {
            return 0;
        }

        @Override
        public long getLong(int i) {
            return 0;
        }

        @Override
        public float getFloat(int i) {
            return 0;
        }

        @Override
        public double getDouble(int i) {
            return 0;
        }

        @Override
        public boolean isNull(int i) {
            return true;
        }
    };

    /**
     * Computed on first call and cached, so later calls ignore their context; for a package
     * "com.example" the result is "com.example.immersive.provider".
     */
    public static synchronized String getAuthority(Context context) {
        if (sAuthority == null) {
            sAuthority = context.getPackageName() + ".immersive.provider";
        }
        return sAuthority;
    }

    public static synchronized Uri getDownloadUri(Context context) {
        if (sDownloadUri == null) {
            sDownloadUri = new Uri.Builder().scheme("content")
                    .authority(getAuthority(context))
                    .appendPath(EasyImmersiveDbHelper.TABLE_DL)
                    .build();
        }
        return sDownloadUri;
    }

    /**
     * Reads sAuthority directly, so getAuthority must have run first, which onCreate guarantees;
     * the result names the whole table, not one row.
     */
    private Uri getTableUri(String tableName) {
        return new Uri.Builder().scheme("content")
                .authority(sAuthority)
                .appendPath(tableName)
                .build();
    }

    /**
     * Only code 1 maps to a table; NO_MATCH and any other code give null, which every caller
     * treats as an unknown URI.
     */
    private String tableNameFromUri(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case 1:
                return EasyImmersiveDbHelper.TABLE_DL;
            default:
                return null;
        }
    }

    @Override
    public boolean onCreate() {
        // The authority must be known before the matcher is filled, because addURI registers the
        // table path under it.
        String authority = getAuthority(getContext());
        synchronized (this) {
            if (sUriMatcher == null) {
                sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                sUriMatcher.addURI(authority, EasyImmersiveDbHelper.TABLE_DL, 1);
            }
        }
        mDbHelper = new EasyImmersiveDbHelper();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        String table = tableNameFromUri(uri);
        if (table != null) {
            return mDbHelper.getReadableDatabase()
                    .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return EMPTY_CURSOR;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String table = tableNameFromUri(uri);
        if (table != null) {
            // For the authority "com.example.immersive.provider" this yields
            // "vnd.android.cursor.dir/vnd.com.example.immersive.provider.download".
            return "vnd.android.cursor.dir/vnd." + sAuthority + "." + table;
        }
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String table = tableNameFromUri(uri);
        if (table != null) {
            long rowId = mDbHelper.getWritableDatabase()
                    .insert(table, null, values);
            // SQLiteDatabase.insert returns -1 when the row cannot be written, for example a
            // second row with the same adId and url.
            if (rowId == -1) {
                return null;
            }
            // Returns the table URI, so callers cannot learn the new row's id from it.
            return getTableUri(table);
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        String table = tableNameFromUri(uri);
        if (table != null) {
            return mDbHelper.getWritableDatabase()
                    .delete(table, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        String table = tableNameFromUri(uri);
        if (table != null) {
            return mDbHelper.getWritableDatabase()
                    .update(table, values, selection, selectionArgs);
        }
        return 0;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Run in a single transaction only when every operation writes to the same known table
        boolean optimize = true;
        // The first write's table becomes the reference; a read, an unmatched URI or a different
        // table sets optimize to false and ends the scan.
        String previousTable = null;
        for (ContentProviderOperation operation : operations) {
            if (operation.isWriteOperation()) {
                String table = tableNameFromUri(operation.getUri());
                if (previousTable == null && table != null) {
                    previousTable = table;
                } else if (table == null || !TextUtils.equals(previousTable, table)) {
                    optimize = false;
                    break;
                }

            } else {
                optimize = false;
                break;
            }
        }
        // An empty list keeps optimize true and yields a zero-length result array from an empty
        // transaction.
        if (optimize) {
            ContentProviderResult[] results = new ContentProviderResult[operations.size()];
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < operations.size(); i++) {
                    // Passing results lets each operation resolve back-references to earlier
                    // results; apply calls this provider's insert, update or delete, which get the
                    // same database object from the helper, so their writes fall inside this
                    // transaction.
                    results[i] = operations.get(i).apply(this, results, i);
                }
                // If any apply throws, this line is skipped and endTransaction rolls back every
                // write in the batch.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return results;
        }
        // The default implementation applies each operation separately, without a shared
        // transaction.
        return super.applyBatch(operations);
    }

    /**
     * Non-static inner class, so its constructor can call the enclosing provider's getContext.
     */
    private class EasyImmersiveDbHelper extends SQLiteOpenHelper {

        private static final String TABLE_DL = "download";

        private static final String NAME = "easy_immersive";
        /**
         * Raising this number makes existing installs run onUpgrade, which discards all download
         * rows.
         */
        private static final int VERSION = 4;

        private static final String DELETE_PREFIX = "DROP TABLE IF EXISTS ";
        /**
         * The composite key allows many URLs per ad but only one row for each pair of adId and
         * url.
         */
        private static final String CREATE_DL = "CREATE TABLE " + TABLE_DL + " (" +
                "adId INTEGER NOT NULL," +
                "url TEXT NOT NULL," +
                "assetType INTEGER," +
                "width INTEGER," +
                "height INTEGER," +
                "status INTEGER," +
                "path TEXT," +
                "thumb_path TEXT," +
                "tries INTEGER," +
                "PRIMARY KEY (adId,url) " +
                ")";

        public EasyImmersiveDbHelper() {
            super(getContext(), NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_DL);
        }

        /**
         * Runs for any rise in version, whatever the old value, and always ends with the current
         * schema by reusing onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All tables must be deleted before being created. Otherwise upgrade simply won't work
            db.execSQL(DELETE_PREFIX + TABLE_DL);

            // Tables that only existed in previous versions
            if (oldVersion <= 3) {
                db.execSQL(DELETE_PREFIX + "ad");
            }

            // Recreates the download table
            onCreate(db);
        }
    }
}
