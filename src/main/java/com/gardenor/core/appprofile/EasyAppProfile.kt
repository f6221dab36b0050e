package com.gardenor.core.appprofile

/**
 * The app's remote profile (settings fetched from the app profile service).
 */
interface EasyAppProfile {
    /**
     * The pulse ad campaign currently running, or null for none.
     */
    val pulseCampaign: String?
}
