/*
 * Background job that fetches one page of 20 items for a single home-screen widget, stores them as
 * JSON through the widget content provider, and then tells the widget that its list data changed.
 * The companion's enqueue methods build a one-time WorkManager request carrying the widget type
 * and widget id, or arbitrary bundle data, and doWork reads those keys back. Type 0 loads
 * headlines. Any other type loads a content list filtered by the saved news-type preference.
 */
package com.quabezo.ui.appwidget

import android.appwidget.AppWidgetManager
import android.content.ContentResolver
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.core.content.contentValuesOf
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.quabezo.R
import com.quabezo.api.utils.JVGsonConverter
import com.quabezo.api.web.JVApiService
import com.quabezo.ui.fragment.homepage.list.NewsfeedListFragment
import app.data2.ApiFactory
import session.SessionManager
import app.support.toData
import app.util.PreferencesManager

class WidgetUpdateWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    companion object Scheduler {
        @JvmStatic
        fun enqueue(context: Context, type: Int, id: Int) {
            val workRequest = OneTimeWorkRequestBuilder<WidgetUpdateWorker>()
                .setInputData(
                    Data.Builder()
                        .putInt("com.quabezo.EXTRA_TYPE", type)
                        .putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                        .build()
                )
                .build()

            WorkManager.getInstance(context).enqueue(workRequest)
        }

        @JvmStatic
        fun enqueueWithData(context: Context, bundle: Bundle?) {
            val workManager = WorkManager.getInstance(context)
            val workRequestBuilder = OneTimeWorkRequestBuilder<WidgetUpdateWorker>()
            // Without a bundle the request has empty input, so doWork falls back to type 0 and
            // widget id 0.
            if (bundle != null) {
                workRequestBuilder.setInputData(bundle.toData())
            }
            workManager.enqueue(workRequestBuilder.build())
        }
    }

    private val contentResolver: ContentResolver = context.contentResolver
    /**
     * The HTTP client and API service are built anew for each worker instance.
     */
    private val apiService: JVApiService = ApiFactory.createApiService(context, ApiFactory.createHttpClient(context))
    private val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
    private val authority = WidgetContentProvider.getAuthority(context)

    override fun doWork(): Result {
        val type = inputData.getInt("com.quabezo.EXTRA_TYPE", 0)
        val widgetId = inputData.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        // Taken from the current session user and may be null, which sends no exclusion filter.
        val excludedMachines = getExcludedMachines(applicationContext)

        try {
            val headlineListCall = if (type == 0)
                apiService.getHeadlineList(excludedMachines, 1, 20, null)
            else
                apiService.getContentList(getCategoriesParam(), getTypesParam(), null, excludedMachines, 1, 20, null)

            // An unsuccessful response or a missing body leaves newList null, so nothing is
            // stored, but the widget is still notified and the work still reports success.
            val newList = headlineListCall.execute().takeIf { it.isSuccessful }?.body()?.data
            if (newList != null)
                // The whole list goes in as one JSON string in the json column, and the widget id
                // in the URI selects which widget it belongs to.
                contentResolver.insert(
                    WidgetContentProvider.buildUri(authority, widgetId),
                    contentValuesOf("json" to JVGsonConverter.getGson(applicationContext).toJson(newList))
                )
        } catch (e: Exception) {
            // Any exception from the request, the serialization or the insert fails the work
            // without notifying the widget, and WorkManager does not retry a failure.
            Log.w("WidgetUpdateWorker", "Unable to send data to provider")
            return Result.failure()
        }
        // Makes the widget's collection view under R.id.list reload its items from the provider.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list)
        return Result.success()
    }

    private fun getExcludedMachines(context: Context): String? {
        return SessionManager.getInstance().user.getApiFormattedExcludedMachines(context)
    }

    private fun getCategoriesParam(): String? {
        // A negative value (all types) sends every news type id joined by commas, 50 is sent as
        // the category itself, and any other value sends no category filter.
        return when {
            newsType < 0 -> NewsfeedListFragment.NEWS_TYPE_IDS.joinToString(",")
            newsType == 50 -> newsType.toString()
            else -> null
        }
    }

    private fun getTypesParam(): String? {
        // Examples: a negative value sends every type id, 13 sends the game type ids, 56 sends
        // "56,57", 50 sends null because it already went as a category, and 7 sends "7".
        return when {
            newsType < 0 -> NewsfeedListFragment.ALL_TYPE_IDS.joinToString(",")
            newsType == 13 -> NewsfeedListFragment.GAME_TYPE_IDS.joinToString(",")
            newsType == 56 -> "56,57"
            newsType == 50 -> null
            else -> newsType.toString()
        }
    }

    // A negative value means that all news types are selected
    private val newsType get() = PreferencesManager.getInstance(applicationContext).getInt("allNewsType", -1)
}
