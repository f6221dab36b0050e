/*
 * Tracks profile loading as not yet loaded or loaded, where a load either succeeded with a profile
 * or failed.
 */
package com.gardenor.core.appprofile

sealed interface EasyAppProfileState {

    object NotLoaded : EasyAppProfileState

    sealed interface Loaded : EasyAppProfileState {

        fun <T: EasyAppProfile> getProfile(): T?

        data class Success(private val appProfile: EasyAppProfile) : Loaded {
            // The cast to T is unchecked, so asking for the wrong subtype fails where the result
            // is used, not here.
            override fun <T: EasyAppProfile> getProfile() = appProfile as T
        }

        data class Error(val error: Throwable?) : Loaded {
            override fun <T: EasyAppProfile> getProfile(): T? = null
        }
    }
}
