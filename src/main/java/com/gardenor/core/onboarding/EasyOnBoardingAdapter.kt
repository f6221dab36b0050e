/*
 * Pager adapter that builds one EasyOnBoardingFragment for each params entry, in list order. The
 * page count equals the list size, and getItem creates a new fragment on each call.
 */
package com.gardenor.core.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.gardenor.util.fragment.FragmentStatelessPagerAdapter

class EasyOnBoardingAdapter(
  fm: FragmentManager,
  private var mEasyOnBoardingParams: List<EasyOnBoardingParams>
) : FragmentStatelessPagerAdapter(fm) {

  override fun getItem(position: Int): Fragment = EasyOnBoardingFragment.newInstance(mEasyOnBoardingParams[position])

  override fun getCount() = mEasyOnBoardingParams.size
}
