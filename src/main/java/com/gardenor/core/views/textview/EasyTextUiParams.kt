/*
 * Holds optional text, text color, background color, background drawable resource and font query
 * for a TextView, and passes them across Android Parcel boundaries. A null field means the value
 * is not set, and EasyTextUiView then leaves that property of the view unchanged. The Parcel
 * constructor reads fields by position, so it must follow the same order that writeToParcel writes
 * them in.
 */
package com.gardenor.core.views.textview

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep

@Keep
data class EasyTextUiParams(
    var text: String? = null,
    @ColorInt var backgroundColor: Int? = null,
    @ColorInt var textColor: Int? = null,
    @DrawableRes var background: Int? = null,
    var textFontQuery: String? = null
) : Parcelable {

    /**
     * Leaves both colors and the background drawable null, so only text and font get applied.
     */
    constructor(text: String?, textFontQuery: String?) : this(
        text,
        null,
        null,
        null,
        textFontQuery
    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Leaves backgroundColor and background unchanged.
     */
    fun setText(text: String?, textFontQuery: String?, @ColorInt textColor: Int?) {
        this.text = text
        this.textFontQuery = textFontQuery
        this.textColor = textColor
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.text)
        // writeValue is used for the nullable Ints because it writes a type tag, so null survives
        // the round trip; writeInt could not carry null.
        dest.writeValue(this.backgroundColor)
        dest.writeValue(this.textColor)
        dest.writeValue(this.background)
        dest.writeString(this.textFontQuery)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EasyTextUiParams> = object : Parcelable.Creator<EasyTextUiParams> {
            override fun createFromParcel(source: Parcel): EasyTextUiParams {
                return EasyTextUiParams(source)
            }

            override fun newArray(size: Int): Array<EasyTextUiParams?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Reads in writeToParcel's order: text, backgroundColor, textColor, background, textFontQuery.
     * The casts are needed because readValue returns Any?.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString()
    )
}
