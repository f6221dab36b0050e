/*
 * Runs onboarding in two steps. The welcome fragment fills the content container first, then
 * displayPagerFragment replaces it with the pager fragment, using a fade. Callers build the launch
 * intent through getLaunchingIntent or openMe, which pack the welcome params, the pager params
 * list and the pagination delay as extras. onCreate unpacks these extras before either lazy
 * fragment can be built. A default shared-preferences flag records that onboarding was seen once
 * the activity is created, and openMeIfFirstLaunch combines that flag with the app's first-launch
 * check to decide whether to open it.
 */
package com.gardenor.core.onboarding

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.preference.PreferenceManager

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.gardenor.analytics.TagManager
import com.gardenor.analytics.ga.Category
import com.gardenor.core.R
import com.gardenor.core.base.activities.EasyBaseActivity
import com.gardenor.util.application.isFirstLaunch

import java.util.ArrayList

/**
 * OnBoading activity mainly composed by :
 * - EasyOnBoardingWelcomeFragment
 * - EasyOnBoardingPagerFragment
 */
open class EasyOnBoardingActivity : EasyBaseActivity(), IEasyOnBoarding {

    /*--------------*/
    /* Var & params */
    /*--------------*/

    protected lateinit var mWelcomeOnBoardingParams: EasyOnBoardingParams
    protected lateinit var mPagerOnBoardingParamsList: ArrayList<EasyOnBoardingParams>
    protected var mPaginationDelay = DEFAULT_PAGINATION_DELAY

    // Fragments
    val welcomeFragment: Fragment by lazy {
        // Built on first access and then reused for every later display. It reads the lateinit
        // params, so touching it before onCreate has assigned them throws
        // UninitializedPropertyAccessException.
        EasyOnBoardingWelcomeFragment.newInstance(mWelcomeOnBoardingParams)
    }

    val pagerFragment: Fragment by lazy {
        // Uses both the params list and the delay read in onCreate, so it must not be accessed
        // before they are set.
        EasyOnBoardingPagerFragment.newInstance(mPagerOnBoardingParamsList, mPaginationDelay)
    }

    /*------------*/
    /* Life cycle */
    /*------------*/

    @LayoutRes
    fun getLayoutId(): Int = R.layout.easy_onboarding_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The onboarding is marked as seen as soon as it is opened
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit().putBoolean(IS_ONBOARDING_SEEN, true).apply()

        // Orientation for smartphone
        if (!resources.getBoolean(R.bool.easy_is_tablet)) {
            // Phones are locked to portrait; devices where easy_is_tablet is true keep their
            // default orientation.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Arguments
        mWelcomeOnBoardingParams = intent.getParcelableExtra(WELCOME_ONBOARDING_ARGS)
        mPagerOnBoardingParamsList = intent.getParcelableArrayListExtra(PAGER_ONBOARDING_ARGS)
        // Falls back to DEFAULT_PAGINATION_DELAY (5000) when the extra is absent, for example when
        // the intent was not built by getLaunchingIntent.
        mPaginationDelay = intent.getLongExtra(PAGINATION_DELAY_ARGS, DEFAULT_PAGINATION_DELAY)

        setContentView(getLayoutId())

        // Toolbar
        findViewById<Toolbar>(R.id.easy_onboarding_toolbar).apply {
            // The title is cleared before the toolbar becomes the action bar, so no app title text
            // is shown.
            title = ""
            setSupportActionBar(this)
        }

        // Only on first creation; a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            displayWelcomeFragment()
        }
    }

    /**
     * Every back press is tagged as a close, after the default back handling has run. Neither
     * fragment transaction in this class is added to the back stack.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        tagClose()
    }

    /*---------*/
    /* Display */
    /*---------*/

    override fun displayWelcomeFragment() {
        // Tags the welcome screen on every call. In this class that call happens only on the first
        // creation, so a recreated activity does not tag it again.
        TagManager
            .ga()
            .screen("Onboarding_Welcome")
            .tag()
        TagManager
            .loca()
            .tagScreen("Onboarding_Welcome")

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.easy_onboarding_activity_content, welcomeFragment)
                .commit()
    }

    override fun displayPagerFragment() {
        // Replaces the welcome fragment in the same container rather than stacking on it. No
        // screen tag is sent for this step.
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.easy_onboarding_activity_content, pagerFragment)
                .commit()
    }

    /*---------*/
    /* Statics */
    /*---------*/

    companion object {

        const val WELCOME_ONBOARDING_ARGS = "WELCOME_ONBOARDING_ARGS"
        const val PAGER_ONBOARDING_ARGS = "PAGER_ONBOARDING_ARGS"
        const val PAGINATION_DELAY_ARGS = "PAGINATION_DELAY_ARGS"
        const val DEFAULT_PAGINATION_DELAY = 5000L
        /**
         * Key of the boolean flag in the default shared preferences. onCreate writes it and
         * isOnBoardingSeen reads it.
         */
        const val IS_ONBOARDING_SEEN = "IS_ONBOARDING_SEEN"

        fun getLaunchingIntent(context: Context, welcomeOnBoardingParams: EasyOnBoardingParams,
                               pagerOnBoardingParamsList: ArrayList<EasyOnBoardingParams>,
                               paginationDelay: Long = DEFAULT_PAGINATION_DELAY): Intent {
            // Always targets EasyOnBoardingActivity itself, so a subclass is launched only through
            // an intent it builds for its own class.
            val intent = Intent(context, EasyOnBoardingActivity::class.java)
            intent.putExtra(WELCOME_ONBOARDING_ARGS, welcomeOnBoardingParams)
            intent.putParcelableArrayListExtra(PAGER_ONBOARDING_ARGS, pagerOnBoardingParamsList)
            intent.putExtra(PAGINATION_DELAY_ARGS, paginationDelay)
            return intent
        }

        fun isOnBoardingSeen(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_ONBOARDING_SEEN, false)
        }

        fun canBeOpened(context: Context): Boolean {
            // Opens only when both checks pass. For example, an app on its first launch whose flag
            // was already set by an earlier opening returns false.
            return !isOnBoardingSeen(context) && context.isFirstLaunch()
        }

        fun openMe(context: Context, welcomeOnBoardingParams: EasyOnBoardingParams,
                   pagerOnBoardingParamsList: ArrayList<EasyOnBoardingParams>,
                   paginationDelay: Long = DEFAULT_PAGINATION_DELAY) {
            context.startActivity(getLaunchingIntent(context, welcomeOnBoardingParams, pagerOnBoardingParamsList, paginationDelay))
        }

        fun openMeIfFirstLaunch(context: Context, welcomeOnBoardingParams: EasyOnBoardingParams,
                                pagerOnBoardingParamsList: ArrayList<EasyOnBoardingParams>): Unit = when {
            // Always passes the default pagination delay.
            canBeOpened(context) -> openMe(context, welcomeOnBoardingParams, pagerOnBoardingParamsList)
            else -> {
                // Nothing
            }
        }

        /*------*/
        /* Tags */
        /*------*/

        internal fun tagClose() {
            // Reports a close to both trackers: a GA CRM event labelled Close_Onboarding and a
            // separate Close_Onboarding event.
            TagManager.ga()
                .event(Category.CRM, "Onboarding")
                .label("Close_Onboarding").tag()
            TagManager.loca().event("Close_Onboarding").tag()
        }
    }
}
