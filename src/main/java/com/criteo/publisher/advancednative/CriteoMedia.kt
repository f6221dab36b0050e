/*
 * Holds one native ad image URL, which Moshi reads and writes under the key imageUrl; outside this
 * module it can only be built through the static create factory.
 */
package com.criteo.publisher.advancednative

import androidx.annotation.Keep
import com.criteo.publisher.annotation.Internal
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

@Keep
@JsonClass(generateAdapter = true)
data class CriteoMedia internal constructor(

        @Json(name = "imageUrl")
        @field:Internal("AdMob Adapter")
        val imageUrl: URL

) {

    companion object {

        @JvmStatic
        fun create(imageUrl: URL): CriteoMedia {
            return CriteoMedia(imageUrl)
        }
    }
}
