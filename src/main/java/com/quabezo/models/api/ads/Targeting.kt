/*
 * Makes a map of targeting values parcelable. writeToParcel writes the entry count, then each key
 * and value in map order. The Creator reads the same sequence back into an insertion-ordered map.
 */
package com.quabezo.models.api.ads

import android.os.Parcel
import android.os.Parcelable

data class Targeting(val values: Map<String, Any> = emptyMap()) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(values.size)
        for ((key, value) in values) {
            out.writeString(key)
            out.writeValue(value)
        }
    }

    class Creator : Parcelable.Creator<Targeting> {
        override fun createFromParcel(parcel: Parcel): Targeting {
            val size = parcel.readInt()
            val values = LinkedHashMap<String?, Any?>(size)
            for (i in 0 until size) {
                // Each key and value must be read in exactly the order they were written, or the
                // later pairs come out misaligned.
                values[parcel.readString()] = parcel.readValue(Targeting::class.java.classLoader)
            }
            @Suppress("UNCHECKED_CAST")
            return Targeting(values as Map<String, Any>)
        }

        override fun newArray(size: Int): Array<Targeting?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Targeting> = Creator()
    }
}
