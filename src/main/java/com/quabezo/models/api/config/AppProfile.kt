/*
 * Gson-mapped app profile holding the pulse_campaign value, which can also be built by copying it
 * from RealmAppProfile.
 */
package com.quabezo.models.api.config

import com.google.gson.annotations.SerializedName
import com.gardenor.core.appprofile.EasyAppProfile

data class AppProfile(
        @SerializedName("pulse_campaign")
        override val pulseCampaign: String?
) : EasyAppProfile {
    constructor(saved: RealmAppProfile) : this(
        pulseCampaign = saved.pulseCampaign,
    )
}
