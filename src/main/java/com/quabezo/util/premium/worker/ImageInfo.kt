/*
 * An immutable value with an int type and a nullable url and id. The empty companion lets
 * extensions attach to ImageInfo.Companion.
 */
package com.quabezo.util.premium.worker

internal data class ImageInfo(val type: Int, val url: String?, val id: String?) {
    companion object
}
