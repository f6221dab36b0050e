package com.gardenor.util.resource.internal

/**
 * Wraps a MIME type string, such as a decoder's outMimeType.
 */
@JvmInline
value class MimeType(val mimeType: String)
