/*
 * Shows a list of onboarding pages in an auto-paginating pager with a dot TabLayout indicator. The
 * page params and the pagination delay come from the arguments, which onCreate requires. Tab
 * selection callbacks are routed to the page fragments, so the page gaining focus runs onSelected
 * (animation and tags) and the page losing it runs onUnselected. Pagination is paused and resumed
 * with this fragment's lifecycle. After setup, a posted call selects page 0 explicitly.
 */
package com.gardenor.core.onboarding

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.gardenor.core.R
import com.gardenor.core.base.fragments.EasyBaseFragment

import java.util.ArrayList

class EasyOnBoardingPagerFragment : EasyBaseFragment() {
  companion object {
    private const val PAGER_ONBOARDING_ARGS = "PAGER_ONBOARDING_ARGS"
    private const val PAGINATION_DELAY_ARGS = "PAGINATION_DELAY_ARGS"

    fun newInstance(
      easyOnBoardingParams: ArrayList<EasyOnBoardingParams>,
      pagintionDelay: Long
    ) =
        EasyOnBoardingPagerFragment().apply {
      arguments = Bundle().apply {
        putParcelableArrayList(PAGER_ONBOARDING_ARGS, easyOnBoardingParams)
        putLong(PAGINATION_DELAY_ARGS, pagintionDelay)
      }
    }
  }

  protected lateinit var easyOnBoardingPagerParams: List<EasyOnBoardingParams>

  protected lateinit var mViewPager: EasyViewPagerAutoPagination
  protected lateinit var mDotTabLayout: TabLayout
  protected lateinit var easyOnBoardingAdapter: EasyOnBoardingAdapter
  protected var mPaginationDelay: Long = EasyOnBoardingActivity.DEFAULT_PAGINATION_DELAY

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Arguments are mandatory, but a missing page list inside them still falls back to an empty
    // list.
    if (arguments == null) {
      throw IllegalStateException("You need to provide OnBoarding arguments")
    }

    easyOnBoardingPagerParams = arguments?.getParcelableArrayList(PAGER_ONBOARDING_ARGS) ?: listOf()
    // A missing delay entry yields DEFAULT_PAGINATION_DELAY.
    mPaginationDelay = arguments?.getLong(PAGINATION_DELAY_ARGS, EasyOnBoardingActivity.DEFAULT_PAGINATION_DELAY) ?: 0
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.easy_onboarding_pager_fragment, container,
        false).apply {
      mViewPager = findViewById(R.id.easy_onboarding_pager)
      // The delay is handed to the pager before setupPager attaches the adapter.
      mViewPager.setPaginationDelay(mPaginationDelay)
      mDotTabLayout = findViewById(R.id.easy_onboarding_tablayout)

      setupPager(mViewPager, mDotTabLayout)
    }
  }

  override fun onPause() {
    super.onPause()
    // Forwards the lifecycle to the pager, so its automatic paging follows this fragment's paused
    // and resumed state.
    mViewPager.onPause()
  }

  override fun onResume() {
    super.onResume()
    mViewPager.onResume()
  }

  fun onTabSelected(position: Int) {
    (easyOnBoardingAdapter.instantiateItem(mViewPager, position) as EasyOnBoardingFragment?).run {
      this?.onSelected(position, easyOnBoardingAdapter.count)
    }
  }

  fun onTabUnselected(position: Int) {
    (easyOnBoardingAdapter.instantiateItem(mViewPager, position) as EasyOnBoardingFragment?).run {
      this?.onUnselected()
    }
  }

  protected fun setupPager(viewPager: ViewPager?, tabLayout: TabLayout?) {
    tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      // Reselecting the current tab is ignored, so it neither restarts the animation nor re-sends
      // tags.
      override fun onTabReselected(tab: TabLayout.Tab) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
        onTabUnselected(tab.position)
      }

      override fun onTabSelected(tab: TabLayout.Tab) {
        onTabSelected(tab.position)
      }
    })

    easyOnBoardingAdapter = EasyOnBoardingAdapter(childFragmentManager, easyOnBoardingPagerParams)
    viewPager?.adapter = easyOnBoardingAdapter
    // Links the dots to the pager, so swipes and automatic paging also reach the tab listener
    // above.
    tabLayout?.setupWithViewPager(viewPager, true)

    // Posted to the main looper, so page 0 is selected only after onCreateView has returned its
    // view.
    Handler(Looper.getMainLooper()).apply {
      post { onTabSelected(0) }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
