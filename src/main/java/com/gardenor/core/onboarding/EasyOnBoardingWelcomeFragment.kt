package com.gardenor.core.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gardenor.core.base.activities.EasyBaseActivity

class EasyOnBoardingWelcomeFragment : com.gardenor.core.onboarding.EasyOnBoardingFragment(), View.OnClickListener {


    /**
     * Clic Button Click Event Action Listener Handler
     */
    override fun onClick(view: View) {
        //Tag button click
        EasyCardOnBoardingClickListener.tagClick("Clic_Button")

        //Active check
        if (!EasyBaseActivity.isActivityExploitable(activity)) {
            // The click has already been tagged at this point, so taps are counted even when the
            // activity cannot act on them.
            return
        }

        //Move on to the on boarding pager
        if (activity is IEasyOnBoarding) {
            (activity as IEasyOnBoarding).displayPagerFragment()
        }
    }




    /**
     * OnCreate view method handler used for button click listener init
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent builds the view first, and the listener is attached to the button only
        // afterwards.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        //Init button behaviour
        button.setOnClickListener(this)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Play Startup animation
        playAnimation()
    }

    companion object {

        fun newInstance(easyOnBoardingParams: EasyOnBoardingParams): com.gardenor.core.onboarding.EasyOnBoardingWelcomeFragment {
            val fragmentInstance = EasyOnBoardingWelcomeFragment()
            // The bundle is filled before it is set as the fragment's arguments.
            val arguments = Bundle()
            //Append on boarding arguments
            fragmentInstance.appendOnBoardingArgs(arguments, easyOnBoardingParams)
            //Set arguments
            fragmentInstance.arguments = arguments
            return fragmentInstance
        }
    }
}
