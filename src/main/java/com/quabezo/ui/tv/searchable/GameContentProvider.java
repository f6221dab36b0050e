/*
 * Answers system search suggestion queries by calling a remote game search synchronously and
 * turning the returned games into a MatrixCursor whose columns are SearchManager suggestion
 * columns. query checks the URI against the static matcher and takes the search text from the
 * first selection argument. It passes that text to searchSuggestions, which calls the API and
 * hands a non-empty result list to buildCursor. onCreate builds the API service and, only when the
 * device is in television UI mode, reads card dimensions into videoWidth and videoHeight, which
 * buildCursor copies into every row. Insert, delete and update always throw.
 */
package com.quabezo.ui.tv.searchable;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.api.web.JVApiService;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.games.Game;
import com.gardenor.util.collection.IterUtil;

import app.support.FrenchDateUtils;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

import app.data2.ApiFactory;

/**
 * Supplies game search suggestions to the system search.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GameContentProvider extends ContentProvider {

    private static final String TAG = "GameContentProvider";
    private static final int SEARCH_SUGGEST = 0;
    private static final int REFRESH_SHORTCUT = 1;
    private static final UriMatcher uriMatcher;

    private static final String[] suggestProjection;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both the bare suggestion path and the path with one trailing segment under authority
        // "com.quabezo" map to SEARCH_SUGGEST, so a typed query may arrive either way.
        uriMatcher.addURI("com.quabezo", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        uriMatcher.addURI("com.quabezo", SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // Twelve columns whose order must match the value order in buildCursor's columnData,
        // because MatrixCursor.addRow fills columns by position and rejects arrays of a different
        // length.
        suggestProjection = new String[]{
                /**必须有的字段*/
                BaseColumns._ID,
                /**标题*/
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                /**二级标题*/
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE,
                /**视频类型*/
                SearchManager.SUGGEST_COLUMN_CONTENT_TYPE,
                /**视频宽高*/
                SearchManager.SUGGEST_COLUMN_VIDEO_WIDTH,
                SearchManager.SUGGEST_COLUMN_VIDEO_HEIGHT,
                /**发行年份*/
                SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR,
                /**时长*/
                SearchManager.SUGGEST_COLUMN_DURATION,
                /**搜索行为*/
                SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,

                SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
        };
    }

    private Cursor searchSuggestions(String query) {

        Response<Content<Game>> response;
        try {
            // Runs the call synchronously on the calling thread, with the query followed by the
            // fixed arguments 1 and 20.
            response = apiService.searchGames(query, 1, 20).execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {

                    List<Game> contents = response.body().getData();
                    if (!IterUtil.isEmpty(contents)) {
                        return buildCursor(contents);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to get content from search", e);
        }
        // Null is returned on an IOException, a non-success response, a null body or an empty
        // result list, so the caller gets no cursor rather than an empty one.
        return null;
    }

    private Cursor buildCursor(List<Game> contents) {
        // Initial capacity is the result count, so a list of 20 games gives room for 20 rows.
        MatrixCursor cursor = new MatrixCursor(suggestProjection, contents.size());

        for (Game content : contents) {

            // Values follow suggestProjection position by position. Width and height stay 0 unless
            // onCreate ran in TV mode, duration is always 0, the id fills both the _ID and the
            // intent data id columns, and the whole Game is serialized to JSON as the intent extra
            // data.
            Object[] columnData = new Object[]{
                    /**id*/ content.getId(),
                    /**标题*/ content.getTitle(),
                    /**二级标题*/ content.getDescription(),
                    content.getCoverUrl(),
                    /**视频类型*/ "video/mp4",
                    /**视频宽高*/ videoWidth, videoHeight,
                    /**发行年份*/ FrenchDateUtils.parseYear(content.getReleaseDate()),
                    /**时长*/ 0,
                    /**搜索行为*/ "globalSearch",
                    content.getId(),
                    JVGsonConverter.getGson(getContext()).toJson(content)
            };
            cursor.addRow(columnData);
        }

        return cursor;
    }

    private JVApiService apiService;
    private int videoWidth;
    private int videoHeight;

    @Override
    public boolean onCreate() {

        final Context context = getContext();
        apiService = ApiFactory.createApiService(context, ApiFactory.createHttpClient(context));

        UiModeManager texting = null;
        if (context != null) {
            texting = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // Outside television mode the method returns early, leaving videoWidth and videoHeight
            // at 0, yet still reports a successful start.
            if (texting.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) return true;

            Resources res = context.getResources();
            videoWidth = res.getDimensionPixelSize(R.dimen.tv_game_card_width);
            videoHeight = res.getDimensionPixelSize(R.dimen.tv_game_card_height);
        }
        return true;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // The MIME type is chosen from the matcher code, and any unmatched URI throws instead of
        // returning null.
        switch (uriMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI that does not match SEARCH_SUGGEST is rejected with
        // UnsupportedOperationException before a network call is made.
        if (uriMatcher == null || uriMatcher.match(uri) != SEARCH_SUGGEST) {
            throw new UnsupportedOperationException("Unknown URI : " + uri);
        }

        // An empty string is used when no selection arguments arrive; with selectionArgs ["zelda"]
        // the search text is "zelda".
        String query = "";
        if (!IterUtil.isEmpty(selectionArgs)) {
            query = selectionArgs[0];
        }

        return searchSuggestions(query);
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The provider is read-only; every write operation throws.
        throw new UnsupportedOperationException("Cannot insert");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot update");
    }
}
