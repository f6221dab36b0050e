package com.gardenor.util.resource.internal

/**
 * Wraps a MIME type string, such as a decoder's outMimeType.
 */
@JvmInline
value class MimeType(val mimeType: String)

/**
 * The format to write an image of this MIME type with, as [String.toCompressFormat] picks it.
 */
fun MimeType.toCompressFormat(quality: Int) = mimeType.toCompressFormat(quality)
