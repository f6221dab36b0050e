/*
 * A component that receives log hits. init defaults to a no-op, so implementations only need to
 * supply a name and log.
 */
package com.gardenor.analytics.components

import android.content.Context
import androidx.annotation.RestrictTo
import com.gardenor.analytics.logging.Hit

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface LoggingComponent : Component {
    override fun init(context: Context) {}
    fun log(hit: Hit)
}
