/*
 * A component that also hands out feature objects. The id-based variant throws unless it is
 * overridden.
 */
package com.gardenor.analytics.components

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface AnalyticsComponent<F> : Component {
    fun feature(id: Any): F = throw UnsupportedOperationException()
    fun feature(): F
}
