/*
 * Holds optional text and appearance settings for a TextView and carries them across a Parcel.
 * writeToParcel and CREATOR must keep the same field order: text, backgroundColor, textColor,
 * background, textFontQuery. Each nullable Int is written as a 0/1 presence flag, followed by its
 * value only when present.
 */
package com.gardenor.util.text

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class EasyTextUiParams @JvmOverloads constructor(
    var text: String? = null,
    @ColorInt
    var backgroundColor: Int? = null,
    @ColorInt
    var textColor: Int? = null,
    @DrawableRes
    var background: Int? = null,
    var textFontQuery: String? = null
) : Parcelable {
    /**
     * Changes only the text fields; backgroundColor and background keep their values.
     */
    fun setText(text: String?, textFontQuery: String?, @ColorInt textColor: Int?) {
        this.text = text
        this.textFontQuery = textFontQuery
        this.textColor = textColor
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        if (backgroundColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(backgroundColor!!)
        }
        if (textColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(textColor!!)
        }
        if (background == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(background!!)
        }
        dest.writeString(textFontQuery)
    }

    /**
     * Leaves both colors and the background null.
     */
    constructor(
        text: String?,
        textFontQuery: String?
    ) : this(text, null, null, null, textFontQuery)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EasyTextUiParams> {
            override fun createFromParcel(parcel: Parcel): EasyTextUiParams {
                // Named arguments are evaluated in source order, so each flag is read just before
                // its value, and a 0 flag consumes no value: 0,1,5,0 gives a null backgroundColor,
                // textColor 5 and a null background.
                return EasyTextUiParams(
                    text = parcel.readString(),
                    backgroundColor = if (parcel.readInt() == 0) null else parcel.readInt(),
                    textColor = if (parcel.readInt() == 0) null else parcel.readInt(),
                    background = if (parcel.readInt() == 0) null else parcel.readInt(),
                    textFontQuery = parcel.readString()
                )
            }

            override fun newArray(size: Int) = Array<EasyTextUiParams?>(size) { null }
        }
    }
}
