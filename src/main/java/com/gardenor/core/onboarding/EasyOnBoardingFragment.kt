/*
 * A single onboarding page, built entirely from an EasyOnBoardingParams read out of the fragment
 * arguments in onCreate. onCreateView fills a Lottie animation, two captions and a button from
 * those params, but does not play the animation. A tab-handling container later calls onSelected
 * and onUnselected to start or stop playback and to send screen tags. Those calls can arrive
 * before the view exists, so the animation helpers check that the view field is initialized. An
 * optional skip menu item sends a close tag and finishes the hosting activity.
 */
package com.gardenor.core.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.gardenor.analytics.TagManager
import com.gardenor.core.R
import com.gardenor.core.base.activities.EasyBaseActivity
import com.gardenor.core.base.fragments.EasyBaseFragment
import com.gardenor.core.views.textview.EasyTextUiView

/**
 * Main onboarding fragment
 *
 * Provides easy way to build onbarding view
 */
open class EasyOnBoardingFragment : EasyBaseFragment() {
  companion object {
    const val EASY_ONBOARDING_ARGS = "EASY_ONBOARDING_ARGS"

    fun newInstance(easyOnBoardingParams: EasyOnBoardingParams) = EasyOnBoardingFragment().apply {
      arguments = appendOnBoardingArgs(Bundle(), easyOnBoardingParams)
    }
  }

  protected lateinit var easyOnBoardingParams: EasyOnBoardingParams

  protected lateinit var lottieAnimationView: LottieAnimationView

  protected lateinit var firstCaptionTextView: TextView
  protected lateinit var secondCaptionTextView: TextView
  protected lateinit var button: Button

  /**
   * Puts the params into the given bundle and returns that same bundle, so subclasses can build
   * their own arguments around it.
   */
  protected fun appendOnBoardingArgs(
    bundleEasyOnBoardingParams: Bundle,
    easyOnBoardingParams: EasyOnBoardingParams
  ): Bundle {
    return bundleEasyOnBoardingParams.apply {
      putParcelable(EASY_ONBOARDING_ARGS, easyOnBoardingParams)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Falls back to a default-constructed params object when the arguments or the entry are
    // missing, so the lateinit field is always assigned before any view or menu callback reads it.
    easyOnBoardingParams = arguments?.getParcelable(EASY_ONBOARDING_ARGS) ?:
        EasyOnBoardingParams()

    // Without this call, onCreateOptionsMenu is not invoked for this fragment and the skip item
    // never appears.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.easy_onboarding, menu)

    // The menu is always inflated, but the skip item stays hidden unless the params ask for it.
    menu.findItem(R.id.easy_onboarding_menu_skip_id).isVisible =
        easyOnBoardingParams.showSkipOptionMenu
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.easy_onboarding_fragment, container, false)

    lottieAnimationView = view.findViewById<LottieAnimationView>(R.id.easy_onboarding_lottie).apply {
      // Only loads the file; playback is left to playAnimation, which the container triggers when
      // this page is selected.
      setAnimation(easyOnBoardingParams.lottieFileName)
    }

    firstCaptionTextView = view.findViewById(R.id.easy_onboarding_first_caption)
    secondCaptionTextView = view.findViewById(R.id.easy_onboarding_second_caption)

    EasyTextUiView.applyParams(firstCaptionTextView, easyOnBoardingParams.firstCaptionParams)
    EasyTextUiView.applyParams(secondCaptionTextView, easyOnBoardingParams.secondCaptionParams)

    button = view.findViewById<Button>(R.id.easy_onboarding_button).apply {
      EasyTextUiView.applyParams(this, easyOnBoardingParams.buttonParams)
      // With no buttonClick in the params, no listener is attached and the button does nothing on
      // tap.
      easyOnBoardingParams.buttonClick?.let {
        setOnClickListener(EasyCardOnBoardingClickListener(it, "Clic_Button"))
      }
    }

    return view
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.easy_onboarding_menu_skip_id &&
        EasyBaseActivity.isActivityExploitable(activity)) {
      EasyOnBoardingActivity.tagClose()
      activity?.finish()
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Stays zero until the first onSelected call.
   */
  protected var fragmentIndex: Int = 0
  protected var pagerSize: Int = 0

  /**
   * Called by containers handling Tabs
   */
  fun onSelected(fragmentIndex: Int, pagerSize: Int) {
    this.fragmentIndex = fragmentIndex
    this.pagerSize = pagerSize
    playAnimation()
    // The screen name is 1-based and zero-padded to two digits, so index 0 gives "Onboarding_01"
    // and index 11 gives "Onboarding_12"; the same name goes to both trackers.
    with("Onboarding_%02d".format(fragmentIndex + 1)) {
      TagManager.ga().screen(this).tag()
      TagManager.loca().tagScreen(this)
    }
  }

  /**
   * Called by containers handling Tabs
   */
  fun onUnselected() {
    stopAnimation()
  }

  fun playAnimation() {
    // The view may not be created yet when the pager selects this page
    if (::lottieAnimationView.isInitialized) {
      lottieAnimationView.apply {
        visibility = View.VISIBLE
        playAnimation()
      }
    }
  }

  fun stopAnimation() {
    if (::lottieAnimationView.isInitialized) {
      lottieAnimationView.apply {
        // INVISIBLE keeps the view's layout space, so the captions do not shift while the
        // animation is hidden.
        visibility = View.INVISIBLE
        cancelAnimation()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
