/*
 * Reacts to a tap on an onboarding card using the EasyCardOnBoardingClickParams it holds. When an
 * event name is set, it tags the click first, then runs each action the params carry, in a fixed
 * order.
 */
package com.gardenor.core.onboarding

import android.content.Intent
import android.view.View

import com.gardenor.analytics.TagManager
import com.gardenor.analytics.ga.Category
import com.gardenor.core.base.activities.EasyBaseActivity
import com.gardenor.util.context.toAppCompatActivity

class EasyCardOnBoardingClickListener : View.OnClickListener {

    var clickParams: EasyCardOnBoardingClickParams
    var eventName: String?

    constructor(clickParams: EasyCardOnBoardingClickParams, eventName: String?) {
        this.clickParams = clickParams
        this.eventName = eventName
    }

    /**
     * Link and intent are independent, so when both are set two activities are started, the
     * ACTION_VIEW one first. Finishing comes after both starts, and only when
     * isActivityExploitable accepts the resolved activity.
     */
    override fun onClick(view: View) {
        eventName?.let { tagClick(it) }
        clickParams.link?.let {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, it))
        }
        clickParams.intent?.let {
            view.context.startActivity(it)
        }
        val activity = view.context.toAppCompatActivity()
        if (clickParams.closeActivity && EasyBaseActivity.isActivityExploitable(activity)) {
            activity?.finish()
        }
    }

    companion object {

        /**
         * Sends one click to two trackers: a GA event in the CRM category labelled with eventName,
         * and a generic Clic_Button event that does not carry the name.
         */
        fun tagClick(eventName: String) {
            TagManager
                .ga()
                .event(Category.CRM, "Onboarding")
                .label(eventName).tag()
            TagManager.loca().event("Clic_Button").tag()
        }
    }
}
