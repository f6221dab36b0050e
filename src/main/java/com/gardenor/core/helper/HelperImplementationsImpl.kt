package com.gardenor.core.helper

import com.quabezo.api.ads.PulseHelper
import com.quabezo.util.appprofile.AppProfileHelper
import com.gardenor.core.ads.pulse.EasyPulseHelper
import com.gardenor.core.appprofile.EasyAppProfileHelper

/**
 * Created through Class.newInstance, so it needs a public no-arg constructor.
 */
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
    }
}
