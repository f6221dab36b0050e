/*
 * Realm-stored twin of AppProfile; the two convert into each other by copying pulseCampaign
 * across.
 */
package com.quabezo.models.api.config

import io.realm.RealmObject

open class RealmAppProfile(
        var pulseCampaign: String? = null,
) : RealmObject() {

    private var id: Int = 0

    constructor(appProfile: AppProfile) : this(appProfile.pulseCampaign)

    fun toAppProfile(): AppProfile {
        return AppProfile(this)
    }
}
