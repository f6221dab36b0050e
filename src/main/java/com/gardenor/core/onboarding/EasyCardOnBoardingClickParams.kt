/*
 * Parcelable holder for the actions of an onboarding card: a URI to view, an intent to start, and
 * whether to close the current activity. EasyCardOnBoardingClickListener reads these fields when
 * the card is tapped.
 */
package com.gardenor.core.onboarding

import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class EasyCardOnBoardingClickParams(
        var link: Uri? = null,
        var intent: Intent? = null,
        var closeActivity: Boolean = false
) : Parcelable {

    /**
     * Each single-argument constructor sets one action and leaves the others at their defaults of
     * null, null and false.
     */
    constructor(link: Uri) : this() {
        this.link = link
    }

    constructor(intent: Intent) : this() {
        this.intent = intent
    }

    constructor(closeActivity: Boolean) : this() {
        this.closeActivity = closeActivity
    }

    /**
     * Reads in exactly the order writeToParcel writes: link, then intent, then the flag as an int
     * where 1 means true. Changing one order without the other corrupts the restored data.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<Uri>(Uri::class.java.classLoader),
            source.readParcelable<Intent>(Intent::class.java.classLoader),
            1 == source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeParcelable(link, 0)
        writeParcelable(intent, 0)
        writeInt((if (closeActivity) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EasyCardOnBoardingClickParams> = object : Parcelable.Creator<EasyCardOnBoardingClickParams> {
            override fun createFromParcel(source: Parcel): EasyCardOnBoardingClickParams = EasyCardOnBoardingClickParams(source)
            override fun newArray(size: Int): Array<EasyCardOnBoardingClickParams?> = arrayOfNulls(size)
        }
    }
}
