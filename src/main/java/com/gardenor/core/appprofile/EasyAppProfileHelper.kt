/*
 * Defines how an app profile is fetched and kept, where subclasses supply the id, token and
 * suspend fetch, and the storage hooks by default store nothing.
 */
package com.gardenor.core.appprofile

import androidx.annotation.CallSuper
import com.gardenor.core.helper.base.EasyHelperBase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * By default, does nothing.
 */
abstract class EasyAppProfileHelper: EasyHelperBase {

    abstract suspend fun getAppProfile(id: Int, token: String): EasyAppProfile

    abstract fun getId(): Int?
    abstract fun getToken(): String?

    open val waitUntilRefresh: Boolean = false

    /**
     * Emits a single null by default, meaning no stored profile exists.
     */
    open fun getStoredProfile(): Flow<EasyAppProfile?> = flowOf(null)

    @CallSuper
    open suspend fun storeProfile(profile: EasyAppProfile) { }

    @CallSuper
    open suspend fun deleteStoredProfile() { }

    /**
     * Returns false when either the id or the token is null.
     */
    open fun isEnabled(): Boolean {
        return getId() != null && getToken() != null
    }
}
