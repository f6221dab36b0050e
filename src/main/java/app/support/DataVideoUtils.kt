/*
 * Flattens a bean info record into WorkManager Data under suffixed keys and reads it back, copies
 * a Bundle into Data, resizes a view through its layout params, and builds ad query strings from a
 * video's targeting map. Both query builders share one encoding loop, and the player variant adds
 * three position parameters after the version.
 */
package app.support

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.work.Data
import com.quabezo.models.api.common.JVBean
import com.quabezo.models.api.videos.Video
import com.gardenor.util.application.versionCode
import java.net.URLEncoder

/**
 * Writes four entries named key plus "_id", "_category", "_type" and "_title", so getBeanInfo must
 * be given the same key; for example, key "bean" writes "bean_id".
 */
fun Data.Builder.putBeanInfo(key: String, beanInfo: JVBean.BeanInfo): Data.Builder {
    return this.putInt(key + "_id", beanInfo.id)
        .putInt(key + "_category", beanInfo.category)
        .putInt(key + "_type", beanInfo.type)
        .putString(key + "_title", beanInfo.title)
}

fun Data.getBeanInfo(key: String): JVBean.BeanInfo? {
    // Only the three int keys are checked. A missing title still yields a bean with a null title,
    // while a missing int key returns null rather than zero defaults.
    return if (this.keyValueMap.containsKey(key + "_id") &&
        this.keyValueMap.containsKey(key + "_category") &&
        this.keyValueMap.containsKey(key + "_type")
    ) {
        JVBean.BeanInfo(
            this.getInt(key + "_id", 0),
            this.getInt(key + "_category", 0),
            this.getInt(key + "_type", 0),
            this.getString(key + "_title")
        )
    } else {
        null
    }
}

// Builds a URL-encoded query from the video's ad targeting values, followed by the app version.
fun buildAdTargetingQuery(video: Video?, context: Context): String? {
    if (video == null) return null

    val videoTargeting = video.targeting
    val targetingMap = videoTargeting?.values
    if (!targetingMap.isNullOrEmpty()) {
        val queryBuilder = StringBuilder()
        var appended = false
        val encoding = Charsets.UTF_8.name()
        // A value counts only if it is a non-blank String or a non-empty List; any other value
        // skips the whole pair, key included. List items are encoded one by one and joined by "|",
        // so ["a b","c"] becomes "a+b|c".
        targetingMap.forEach { (key, value) ->

            val encodedKey = URLEncoder.encode(key, encoding)
            val encodedValue = when (value) {
                is String -> if (value.isNotBlank()) {
                    URLEncoder.encode(value, encoding)
                } else null
                is List<*> -> if (value.isNotEmpty()) value.joinToString(separator = "|") {
                    URLEncoder.encode(it.toString(), encoding)
                } else null
                else -> null
            }

            if (encodedValue != null) {
                // The separator goes before every pair except the first, so the query never starts
                // with '&'.
                if (appended) queryBuilder.append('&')
                queryBuilder.append(encodedKey)
                    .append('=')
                    .append(encodedValue)
                appended = true
            }
        }
        // If every value was skipped, the query is just "version=" followed by the version code.
        if (appended) {
            queryBuilder.append('&')
        }
        queryBuilder.append("version")
            .append('=')
            .append(context.versionCode)
        return queryBuilder.toString()
    }
    // A video with no targeting map or an empty one gets null, not a version-only query.
    return null
}

// Same as buildAdTargetingQuery, plus the preroll and player position parameters.
fun buildPlayerAdQuery(video: Video?, context: Context, isPlayerTop: Boolean): String? {
    if (video == null) return null

    val videoTargeting = video.targeting
    val targetingMap = videoTargeting?.values
    if (!targetingMap.isNullOrEmpty()) {
        val queryBuilder = StringBuilder()
        var appended = false
        val encoding = Charsets.UTF_8.name()
        targetingMap.forEach { (key, value) ->

            val encodedKey = URLEncoder.encode(key, encoding)
            val encodedValue = when (value) {
                is String -> if (value.isNotBlank()) {
                    URLEncoder.encode(value, encoding)
                } else null
                is List<*> -> if (value.isNotEmpty()) value.joinToString(separator = "|") {
                    URLEncoder.encode(it.toString(), encoding)
                } else null
                else -> null
            }

            if (encodedValue != null) {
                if (appended) queryBuilder.append('&')
                queryBuilder.append(encodedKey)
                    .append('=')
                    .append(encodedValue)
                appended = true
            }
        }
        if (appended) {
            queryBuilder.append('&')
        }

        queryBuilder.append("version")
            .append('=')
            .append(context.versionCode)
        // Whichever branch runs, all three parameters take the same placement, "playertop" or
        // "playercontent".
        if (isPlayerTop) {
            queryBuilder
                .append("&")
                .append("instream_position=").append("preroll_playertop")
                .append("&")
                .append("position=").append("preroll_playertop")
                .append("&")
                .append("player_position=").append("playertop")
        } else {
            queryBuilder
                .append("&")
                .append("instream_position=").append("preroll_playercontent")
                .append("&")
                .append("position=").append("preroll_playercontent")
                .append("&")
                .append("player_position=").append("playercontent")
        }
        return queryBuilder.toString()
    }
    return null
}

inline fun View.setViewWidth(width: Int) {
    // Assigning the params back makes the view request a new layout, which changing the width
    // field alone would not do. This assumes the view already has layout params.
    layoutParams = layoutParams.also {
        it.width = width
    }
}

inline fun View.setViewHeight(height: Int) {
    layoutParams = layoutParams.also {
        it.height = height
    }
}

fun Bundle.toData(): Data {
    val builder = Data.Builder()

    // Values are matched by runtime type. Anything else, null included, falls through to
    // getStringArray, which returns null unless the value is a String array, so other types are
    // silently dropped.
    keySet().forEach { key ->
        when (val value = get(key)) {
            is Boolean -> builder.putBoolean(key, value)
            is BooleanArray -> builder.putBooleanArray(key, value)
            is Int -> builder.putInt(key, value)
            is IntArray -> builder.putIntArray(key, value)
            is Long -> builder.putLong(key, value)
            is LongArray -> builder.putLongArray(key, value)
            is Float -> builder.putFloat(key, value)
            is FloatArray -> builder.putFloatArray(key, value)
            is Double -> builder.putDouble(key, value)
            is DoubleArray -> builder.putDoubleArray(key, value)
            is String -> builder.putString(key, value)
            else -> getStringArray(key)?.let { builder.putStringArray(key, it) }
        }
    }

    // build() fails if the entries exceed WorkManager's Data size limit.
    return builder.build()
}
