/*
 * Holds the optional content of a card (title, body text, icon with its tint, image URL,
 * background color, and button text with its click target) and carries it across a Parcel.
 * writeToParcel and the Parcel constructor must keep the same field order, because the constructor
 * reads the values back by position. CREATOR passes each incoming parcel to that constructor.
 */
package com.gardenor.core.card

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.gardenor.core.onboarding.EasyCardOnBoardingClickParams
import com.gardenor.core.views.textview.EasyTextUiParams

data class EasyCardsParams(
    var title: EasyTextUiParams? = null,
    var text: EasyTextUiParams? = null,
    @DrawableRes
    var icon: Int? = null,
    @ColorInt
    var iconColor: Int? = null,
    var imgUrl: String? = null,
    @ColorInt
    var color: Int? = null,
    var buttonParams: EasyTextUiParams? = null,
    var buttonClick: EasyCardOnBoardingClickParams? = null
) : Parcelable {
    /**
     * True whenever button text is set. buttonClick is not checked, so a card can need a link
     * without having any click target.
     */
    val isLinkRequired: Boolean
        get() = buttonParams != null

    fun setIcon(@DrawableRes icon: Int?, @ColorInt iconColor: Int?) {
        this.icon = icon
        this.iconColor = iconColor
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EasyCardsParams> = object : Parcelable.Creator<EasyCardsParams> {
            override fun createFromParcel(source: Parcel): EasyCardsParams = EasyCardsParams(source)
            override fun newArray(size: Int): Array<EasyCardsParams?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(title, 0)
        dest.writeParcelable(text, 0)
        // writeValue records nulls, so a missing icon, tint or color comes back as null rather
        // than 0.
        dest.writeValue(icon)
        dest.writeValue(iconColor)
        dest.writeString(imgUrl)
        dest.writeValue(color)
        dest.writeParcelable(buttonParams, 0)
        dest.writeParcelable(buttonClick, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The Int? casts hold because
     * readValue returns either a boxed Integer or null.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<EasyTextUiParams>(EasyTextUiParams::class.java.classLoader),
        source.readParcelable<EasyTextUiParams>(EasyTextUiParams::class.java.classLoader),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readParcelable<EasyTextUiParams>(EasyTextUiParams::class.java.classLoader),
        source.readParcelable<EasyCardOnBoardingClickParams>(EasyCardOnBoardingClickParams::class.java.classLoader)
    )
}
