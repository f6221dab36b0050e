/*
 * Lets the user choose during onboarding whether ads, sponsored content and comments stay visible,
 * and saves those choices when Next is pressed. Each choice is held as a show flag, the inverse of
 * PremiumManager's removed flag. onCreate reads the flags from the manager on first creation or
 * from saved state after recreation, and the radio listeners update them. onNextPressed writes
 * them back inverted before the base class moves on to the end step, so toggles change nothing in
 * the manager until Next.
 */
package com.quabezo.ui.fragment.modal.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quabezo.R;
import com.quabezo.ui.activity.BaseSettingsActivity;
import com.quabezo.ui.fragment.modal.AbstractModalFragment;
import com.quabezo.util.premium.PremiumManager;

public class PremiumTutorialContentFragment extends AbstractPremiumTutorialFragment {

    private boolean showAds;
    private boolean showSponso;
    private boolean showComments;


    @Override
    protected void onNextPressed() {

        PremiumManager premiumManager = PremiumManager.getInstance(getContext());

        // Inverted on the way back, e.g. showAds false becomes setAdsRemoved(true). They are
        // stored before super.onNextPressed posts the next step, so the settings are already in
        // place when it appears.
        premiumManager.setAdsRemoved(!showAds);
        premiumManager.setSponsoRemoved(!showSponso);
        premiumManager.setCommentsRemoved(!showComments);

        super.onNextPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A first start reads the current settings; after recreation the user's unsaved toggles
        // take precedence over them.
        if (savedInstanceState == null) {
            PremiumManager premiumManager = PremiumManager.getInstance(getContext());

            showAds = !premiumManager.isAdsRemoved();
            showSponso = !premiumManager.isSponsoRemoved();
            showComments = !premiumManager.areCommentsRemoved();
        } else {
            showAds = savedInstanceState.getBoolean("showAds");
            showSponso = savedInstanceState.getBoolean("showSponso");
            showComments = savedInstanceState.getBoolean("showComments");
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showAds", showAds);
        outState.putBoolean("showSponso", showSponso);
        outState.putBoolean("showComments", showComments);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The base class inflates the shared frame plus this step's layout, which supplies
        // settings_container. The rows are appended in order: content title, ads, sponsored,
        // comment title, comments.
        View view = super.createContentView(inflater, container, savedInstanceState);
        ViewGroup settingsContainer = view.findViewById(R.id.settings_container);


        BaseSettingsActivity.inflateTitle(inflater, settingsContainer, getString(R.string.premium_settings_content_title));
        // Each radio starts checked from its flag, so restored toggles show again after
        // recreation, and its listener changes only that flag.
        BaseSettingsActivity.inflateRadio(inflater, settingsContainer, getString(R.string.premium_settings_content_ads), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                showAds = isChecked;
            }
        }, showAds, false);
        BaseSettingsActivity.inflateRadio(inflater, settingsContainer, getString(R.string.premium_settings_content_sponso), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                showSponso = isChecked;
            }
        }, showSponso, false);
        BaseSettingsActivity.inflateTitle(inflater, settingsContainer, getString(R.string.premium_settings_comment_title));
        BaseSettingsActivity.inflateRadio(inflater, settingsContainer, getString(R.string.premium_settings_comment), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                showComments = isChecked;
            }
        }, showComments, true);

        return view;
    }

    @Override
    @NonNull
    protected AbstractModalFragment createNextFragment() {
        // Once the content choices are saved, the flow moves on to the end screen.
        return new PremiumTutorialEndFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_premium_tutorial_content;
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return "Premium_Onboarding_Contents";
    }

    @Override
    protected int getNextButtonTextRes() {
        return R.string.next;
    }

    @Override
    @NonNull
    protected String getDoneEventLabel() {
        return "Premium_Onboarding_Contents_Done";
    }
}
