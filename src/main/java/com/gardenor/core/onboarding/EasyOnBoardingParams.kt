/*
 * Holds the display settings for one on-boarding step and carries them through an Android Parcel,
 * so they can travel inside a fragment argument Bundle. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, and CREATOR passes each incoming parcel to that
 * constructor.
 */
package com.gardenor.core.onboarding

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.gardenor.core.views.textview.EasyTextUiParams

data class EasyOnBoardingParams (
    /**
     * Display/Hide the Skip option menu
     */
    var showSkipOptionMenu: Boolean = true,

    /**
     * Animation resource file name/(without extension!!!)/eg:
     * [](gardenor_on_boarding_first_step.json) -> "gardenor_on_boarding_first_step"
     */
    var lottieFileName: String? = null,

    /**
     * First caption text parameters
     */
    var firstCaptionParams: EasyTextUiParams? = null,

    /**
     * Second caption text parameters
     */
    var secondCaptionParams: EasyTextUiParams? = null,

    /**
     * Button parametes
     */
    var buttonParams: EasyTextUiParams? = null,

    /**
     * Button click informations
     */
    var buttonClick: EasyCardOnBoardingClickParams? = null
) : Parcelable{

    /**
     * The reads must mirror writeToParcel field by field, because reordering only one side shifts
     * every later value. The boolean travels as an int, so 1 gives true and any other value gives
     * false.
     */
    constructor(source: Parcel) : this(
            showSkipOptionMenu = 1 == source.readInt(),
            lottieFileName = source.readString(),
            firstCaptionParams = source.readParcelable(EasyTextUiParams::class.java.getClassLoader()),
            secondCaptionParams = source.readParcelable(EasyTextUiParams::class.java.getClassLoader()),
            buttonParams = source.readParcelable(EasyTextUiParams::class.java.getClassLoader()),
            buttonClick = source.readParcelable(EasyCardOnBoardingClickParams::class.java.getClassLoader())
    )


    override fun describeContents(): Int  = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes true as 1 and false as 0, which matches the 1 == readInt() test used when reading
        // back.
        dest.writeInt(if(showSkipOptionMenu) 1 else 0)
        dest.writeString(lottieFileName)
        // A null value is written in a form that readParcelable reads back as null, so absent
        // captions survive the round trip.
        dest.writeParcelable(firstCaptionParams, 0)
        dest.writeParcelable(secondCaptionParams, 0)
        dest.writeParcelable(buttonParams, 0)
        dest.writeParcelable(buttonClick, 0)

    }


    /**
     * True only when button parameters exist and their text is neither null nor empty. For
     * example, text "" yields false.
     */
    fun isButtonRequired(): Boolean = buttonParams != null && !TextUtils.isEmpty(buttonParams!!.text)

    companion object{

        // @JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
        // up by name.
        @JvmField
        val CREATOR = object : Parcelable.Creator<EasyOnBoardingParams> {
            override fun createFromParcel(source: Parcel): EasyOnBoardingParams  = EasyOnBoardingParams(source)
            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<EasyOnBoardingParams?> = arrayOfNulls(size)
        }
    }
}
