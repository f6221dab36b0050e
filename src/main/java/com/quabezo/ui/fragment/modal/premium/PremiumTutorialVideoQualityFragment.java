/*
 * One step of the premium onboarding tutorial, where the user picks a video quality. The outer
 * fragment owns the pending choice in selectedQuality. It seeds that choice from PremiumManager on
 * first creation, restores it from saved state after recreation, and hosts a child
 * TutorialVideoQualityFragment that reads and writes the field instead of persisting anything.
 * When next is pressed, the choice is saved to PremiumManager, the content step is posted on the
 * event bus, and a CRM event carrying the quality is tagged.
 */
package com.quabezo.ui.fragment.modal.premium;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.quabezo.ui.fragment.premium.PremiumVideoQualityFragment;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;

import app.fragment.FragmentHolder;

import org.greenrobot.eventbus.EventBus;

public class PremiumTutorialVideoQualityFragment extends AbstractPremiumTutorialFragment {
  /**
   * The pending choice, shared with the child fragment; it survives recreation through the
   * videoQuality key in saved state.
   */
  private String selectedQuality;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_premium_tutorial_video_quality;
  }

  @Override
  protected int getNextButtonTextRes() {
    return R.string.next;
  }

  @NonNull
  @Override
  protected String getScreenName() {
    return "Premium_Onboarding_Video_Quality";
  }

  @NonNull
  @Override
  protected String getDoneEventLabel() {
    return "Premium_Onboarding_Video_Quality_Done";
  }

  @NonNull
  @Override
  protected AbstractModalFragment createNextFragment() {
    return new PremiumTutorialContentFragment();
  }

  @Override
  protected void onNextPressed() {
    // The choice is persisted only here, so leaving the tutorial without pressing next keeps the
    // earlier setting.
    PremiumManager.getInstance(getContext()).setVideoQuality(selectedQuality);
    EventBus.getDefault().post(new FragmentHolder(createNextFragment()));
    // Custom dimension 53 carries the selected quality string.
    TagManager.ga().event(Category.CRM, "Premium")
            .label(getDoneEventLabel())
            .customDimens(53, selectedQuality)
            .tag();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The child is added only on first creation, because after recreation the fragment manager
    // restores it itself and adding it again would stack a duplicate.
    if (savedInstanceState == null) {
      selectedQuality = PremiumManager.getInstance(getContext()).getVideoQuality();
      getChildFragmentManager().beginTransaction()
              .add(R.id.fragment_container, new TutorialVideoQualityFragment())
              .commit();
    } else {
      selectedQuality = savedInstanceState.getString("videoQuality");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString("videoQuality", selectedQuality);
  }

  public static class TutorialVideoQualityFragment extends PremiumVideoQualityFragment {
    private PremiumTutorialVideoQualityFragment getParentTutorial() {
      // The cast assumes this fragment is hosted only as the child that onCreate adds to
      // PremiumTutorialVideoQualityFragment.
      return (PremiumTutorialVideoQualityFragment) getParentFragment();
    }

    @Override
    protected String getCurrentQuality() {
      return getParentTutorial().selectedQuality;
    }

    @Override
    protected void setCurrentQuality(String quality) {
      getParentTutorial().selectedQuality = quality;
    }
  }
}
