package com.quabezo.ui.appwidget;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.common.JVContentBean;
import com.gardenor.util.collection.IterUtil;

import app.util.PreferencesManager;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import arrays.StringArrays;
import session.SessionManager;

public class WidgetContentProvider extends ContentProvider {
    /**
     * Gson needs this type token to build a List of JVContentBean from the JSON rather than raw
     * maps.
     */
    private static Type listType = new TypeToken<List<JVContentBean>>(){}.getType();

    /**
     * Shared by all instances and built once in onCreate. Code 0 matches appwidget/ followed by a
     * numeric id.
     */
    private static UriMatcher uriMatcher;

    /**
     * For the package com.quabezo this gives com.quabezo.widgetprovider. The result is
     * computed once, then reused.
     */
    public static synchronized String getAuthority(Context context) {
        if(authority == null)
            authority = context.getPackageName() + ".widgetprovider";
        return authority;
    }
    private static String authority;

    public static Uri getUri(Context context, int appWidgetId) {
        return buildUri(getAuthority(context), appWidgetId);
    }

    public static Uri buildUri(String authority, int appWidgetId) {
        return new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(authority)
            .appendPath("appwidget")
            .appendPath(Integer.toString(appWidgetId))
            .build();
    }

    private SparseArray<List<JVContentBean>> cache;

    @Override
    public boolean onCreate() {
        cache = StringArrays.wrap(new SparseArray<List<JVContentBean>>());
        synchronized (this) {
            if (uriMatcher == null) {
                uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                uriMatcher.addURI(getAuthority(getContext()), "appwidget/#", 0);
            }
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uriMatcher.match(uri) == 0) {
            final int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
            Collection<JVContentBean> beans = cache.get(appWidgetId);

            // With no cached list for the widget, query returns null, which ListWidgetService
            // treats as no data.
            if(beans != null) {
                // For type 1 widgets with EXCLUSION_FILTER on, an item is kept if it lists no
                // machines or if at least one of its machines is not excluded. For example,
                // machines {A, B} with A excluded stay, while {A} alone is dropped.
                if (WidgetPrefs.getType(getContext(), appWidgetId) == 1
                    && PreferencesManager.getInstance(getContext()).getBoolean("EXCLUSION_FILTER", false)) {
                    beans = Collections2.filter(beans, new Predicate<JVContentBean>() {
                        @Override
                        public boolean apply(@Nullable JVContentBean input) {
                            return IterUtil.isEmpty(input.getMachines())
                                || !SessionManager.getInstance().getSession().getExcludedMachines()
                            .containsAll(input.getMachines());
                        }
                    });
                }

                MatrixCursor cursor = new MatrixCursor(WidgetBean.COLUMNS);
                for (JVContentBean bean : beans) {
                    new WidgetBean(bean).fillRow(cursor.newRow());
                }
                return cursor;

            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == 0) {
            final int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
            // Null values clear the entry. JSON that fails to parse clears it too, so a failed
            // update leaves no old list behind.
            if(values == null) {
                cache.remove(appWidgetId);
            } else {
                final String json = values.getAsString("json");
                try {
                    cache.put(appWidgetId, JVGsonConverter.getGson(getContext()).<List<JVContentBean>>fromJson(json, listType));
                } catch (JsonSyntaxException e) {
                    Log.w("WidgetContentProvider", "Unable to parse json", e);
                    cache.remove(appWidgetId);
                }
            }
        }
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) == 0) {
            final int appWidgetId = Integer.parseInt(uri.getLastPathSegment());
            List<JVContentBean> beans = cache.get(appWidgetId);

            // Returns the size of the removed list, or 0 when nothing was cached or the URI did
            // not match.
            int size = beans == null ? 0 : beans.size();

            cache.remove(appWidgetId);
            return size;
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
