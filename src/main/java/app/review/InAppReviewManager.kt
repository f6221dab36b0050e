/*
 * Keeps a stored flag asking for the Play in-app review. setReviewNeeded sets the flag, and
 * displayInAppReviewIfNecessary, called from a screen, clears it and starts the review flow on
 * that activity.
 */
package app.review

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Remembers that a rating prompt was asked for (by a push message) and shows it the next time a
 * screen can, through the Play in-app review flow.
 */
class InAppReviewManager private constructor(context: Context) {

    /**
     * A private preferences file, so the flag survives process restarts until a screen consumes
     * it.
     */
    private val preferences: SharedPreferences =
            context.getSharedPreferences("in_app_review", Context.MODE_PRIVATE)

    fun setReviewNeeded() {
        preferences.edit().putBoolean(KEY_REVIEW_NEEDED, true).apply()
    }

    fun isReviewNeeded(): Boolean = preferences.getBoolean(KEY_REVIEW_NEEDED, false)

    companion object {
        private const val KEY_REVIEW_NEEDED = "review_needed"

        @Volatile
        private var instance: InAppReviewManager? = null

        // Double-checked creation on the volatile instance. The application context is kept, so
        // the single instance holds on to no activity.
        fun getInstance(context: Context): InAppReviewManager =
                instance ?: synchronized(this) {
                    instance ?: InAppReviewManager(context.applicationContext).also { instance = it }
                }

        fun displayInAppReviewIfNecessary(activity: Activity) {
            val manager = getInstance(activity)
            if (manager.isReviewNeeded()) {
                // The flag is cleared before the flow is requested, so a failed or unavailable
                // request does not prompt again on the next screen.
                manager.preferences.edit().putBoolean(KEY_REVIEW_NEEDED, false).apply()
                Log.i("InAppReviewManager", "In-app review requested from " + activity.javaClass.simpleName)
                val reviewManager = ReviewManagerFactory.create(activity)
                reviewManager.requestReviewFlow().addOnCompleteListener { request ->
                    if (request.isSuccessful) {
                        reviewManager.launchReviewFlow(activity, request.result)
                    } else {
                        Log.i("InAppReviewManager", "In-app review unavailable", request.exception)
                    }
                }
            }
        }
    }
}
