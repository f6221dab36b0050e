package com.gardenor.util.resource

/**
 * Represents valid image input in two possible forms:
 * - [ImageInput.Uri]
 * - [ImageInput.File]
 */
internal sealed class ImageInput {
    /**
     * Each subclass holds exactly one form, and callers tell them apart by type.
     */
    class Uri(val uri: android.net.Uri) : ImageInput()
    class File(val file: java.io.File) : ImageInput()
}
