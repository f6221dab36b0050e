/*
 * Describes where an image comes from as a Parcelable: a source code, the intent that provides the
 * image, and an optional uri and file. The fields are written and read in one fixed order. The
 * intent and uri go through Parcelable, and the file goes through Java serialization.
 */
package com.gardenor.util.resource

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * @param source The source of the image.
 * @param intent The intent to provide the image.
 */
data class ImageIntentInfo(
    @ImageSource val source: Int,
    val intent: Intent,
    val uri: Uri? = null,
    val file: File? = null,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(source)
        dest.writeParcelable(intent, flags)
        dest.writeParcelable(uri, flags)
        dest.writeSerializable(file)
    }

    companion object CREATOR : Parcelable.Creator<ImageIntentInfo> {
        override fun createFromParcel(parcel: Parcel): ImageIntentInfo {
            val source = parcel.readInt()
            // The constructor requires a non-null intent, so a missing intent fails here with a
            // NullPointerException, while uri and file may come back null.
            val intent = parcel.readParcelable<Intent>(ImageIntentInfo::class.java.classLoader)!!
            val uri = parcel.readParcelable<Uri>(ImageIntentInfo::class.java.classLoader)
            val file = parcel.readSerializable() as File?
            return ImageIntentInfo(source, intent, uri, file)
        }

        override fun newArray(size: Int): Array<ImageIntentInfo?> {
            return arrayOfNulls(size)
        }
    }
}
