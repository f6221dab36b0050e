/*
 * Carries an advertising id and its limit-tracking flag through a Parcel; the Creator exposed as
 * CREATOR rebuilds it.
 */
package com.gardenor.core.ads.util

import android.os.Parcel
import android.os.Parcelable

data class AdvertisingIdInfo(
	val id: String,
	val isLimitAdTrackingEnabled: Boolean,
) : Parcelable {
	override fun describeContents(): Int = 0

	override fun writeToParcel(out: android.os.Parcel, flags: Int) {
		out.writeString(id)
		out.writeInt(if (isLimitAdTrackingEnabled) 1 else 0)
	}

	class Creator : Parcelable.Creator<AdvertisingIdInfo> {
		/**
		 * Reads in the order writeToParcel wrote, id then flag, where any nonzero int means true;
		 * a null id string throws.
		 */
		override fun createFromParcel(parcel: Parcel): AdvertisingIdInfo =
			AdvertisingIdInfo(parcel.readString()!!, parcel.readInt() != 0)

		override fun newArray(size: Int): Array<AdvertisingIdInfo?> = arrayOfNulls(size)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<AdvertisingIdInfo> = Creator()
	}
}
