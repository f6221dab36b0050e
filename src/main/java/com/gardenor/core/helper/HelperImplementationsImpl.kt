/*
 * Supplies the registry that HelperProvider finds by name at runtime. It binds three helper base
 * types to classes that the provider constructs on first request, and binds CMPHelper to an
 * existing object.
 */
package com.gardenor.core.helper

import app.support.ConsentManager
import com.quabezo.api.ads.PulseHelper
import com.quabezo.util.RateHelper
import com.quabezo.util.appprofile.AppProfileHelper
import com.gardenor.core.ads.pulse.EasyPulseHelper
import com.gardenor.core.appprofile.EasyAppProfileHelper
import com.gardenor.core.cmp.helper.CMPHelper
import com.gardenor.core.rate.manager.EasyRateHelper

class HelperImplementationsImpl : HelperImplementations() {
    init {
        addImplementation(
            baseClass = EasyAppProfileHelper::class.java,
            implClass = AppProfileHelper::class.java
        )
        addImplementation(
            baseClass = EasyPulseHelper::class.java,
            implClass = PulseHelper::class.java
        )
        addImplementation(
            baseClass = EasyRateHelper::class.java,
            implClass = RateHelper::class.java
        )
        // ConsentManager is registered as a value, so every CMPHelper lookup returns that same
        // instance and it is never constructed.
        addImplementation(
            baseClass = CMPHelper::class.java,
            objectInstance = ConsentManager
        )
    }
}
