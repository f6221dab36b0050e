/*
 * Carries the limits for capturing an image across process boundaries as a Parcelable: the intent
 * info, a maximum dimension, a maximum file size, a minimum size and the allowed compression
 * formats. Defaults leave every limit open, so a caller need pass only the intent info. The parcel
 * is written and read field by field, and both sides must keep the same order.
 */
package com.gardenor.util.resource

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.util.Size

data class ImageCaptureInput @JvmOverloads constructor(
    val imageInfo: ImageIntentInfo,
    val maxSize: Int = Int.MAX_VALUE,
    val maxFileSize: Long = Long.MAX_VALUE,
    val minSize: Size = Size(0, 0),
    val compressFormats: Array<Bitmap.CompressFormat> = arrayOf(),
) : Parcelable {

    /**
     * Data classes compare array properties by reference, so equals and hashCode compare
     * compressFormats by content instead. Two inputs holding equal formats in separate arrays are
     * therefore still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageCaptureInput

        if (imageInfo != other.imageInfo) return false
        if (maxSize != other.maxSize) return false
        if (maxFileSize != other.maxFileSize) return false
        if (minSize != other.minSize) return false
        if (!compressFormats.contentEquals(other.compressFormats)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageInfo.hashCode()
        result = 31 * result + maxSize
        result = 31 * result + maxFileSize.hashCode()
        result = 31 * result + minSize.hashCode()
        result = 31 * result + compressFormats.contentHashCode()
        return result
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in the same order that createFromParcel reads them. The intent info
        // writes its fields inline with no type header, so it is read back directly through
        // ImageIntentInfo.CREATOR.
        imageInfo.writeToParcel(dest, flags)
        dest.writeInt(maxSize)
        dest.writeLong(maxFileSize)
        dest.writeSize(minSize)
        // Formats are written as a count followed by each enum name; for example, [PNG, JPEG] is
        // written as 2, "PNG", "JPEG".
        dest.writeInt(compressFormats.size)
        for (element in compressFormats) {
            dest.writeString(element.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<ImageCaptureInput> {
        override fun createFromParcel(parcel: Parcel): ImageCaptureInput {
            val imageInfo = ImageIntentInfo.CREATOR.createFromParcel(parcel)
            val size = parcel.readInt()
            val maxFileSize = parcel.readLong()
            val minSize = parcel.readSize()
            val compressFormats = Array(parcel.readInt()) {
                // valueOf throws IllegalArgumentException if a stored name matches no
                // CompressFormat constant in the reading process.
                Bitmap.CompressFormat.valueOf(parcel.readString()!!)
            }
            return ImageCaptureInput(imageInfo, size, maxFileSize, minSize, compressFormats)
        }

        override fun newArray(size: Int): Array<ImageCaptureInput?> {
            return arrayOfNulls(size)
        }
    }
}
