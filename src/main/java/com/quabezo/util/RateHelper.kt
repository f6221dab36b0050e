/*
 * Gives the rate helper base class its app values: the splash activity, an empty support address
 * and subject, and count-based logic turned on. Support requests open the contact screen instead
 * of composing an email.
 */
package com.quabezo.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.quabezo.ui.activity.ContactActivity
import com.quabezo.ui.activity.SplashActivity
import com.gardenor.core.helper.annotation.Helper
import com.gardenor.core.rate.manager.EasyRateHelper

/**
 * The annotation names EasyRateHelper as the class this helper implements.
 */
@Helper(implementedClass = EasyRateHelper::class)
class RateHelper(context: Context) : EasyRateHelper(context) {
    override fun getSplashActivity(): Class<out Activity> = SplashActivity::class.java

    override fun getSupportMailAddress(): String = ""

    override fun getSupportMailSubject(): String = ""

    override fun sendSupportMail(context: Context) {
        // An empty bundle and a null data URI, so ContactActivity starts without extras or data.
        val args = Bundle()
        val intent = Intent(context, ContactActivity::class.java)
            .putExtras(args)
            .setData(null)
        context.startActivity(intent)
    }

    override fun shouldUseCountBasedLogic(): Boolean = true
}
