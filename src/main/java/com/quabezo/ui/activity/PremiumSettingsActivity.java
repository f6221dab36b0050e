package com.quabezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quabezo.R;
import com.quabezo.ui.fragment.premium.PremiumVideoQualityFragment;
import com.quabezo.util.premium.PremiumManager;

import deeplink.Navigator;

/**
 * The subscriber's settings (menu "premium", subscribers only): which contents to keep (ads,
 * sponsored content, comments), the video quality of downloads, and the subscription itself.
 * Any change returns RESULT_OK so the home lists refresh.
 */
public class PremiumSettingsActivity extends BaseSettingsActivity {
    public static final int REQUEST_CODE = Navigator.nextUniqueId();

    @Override
    protected String getAnalyticsScreen() {
        return "Premium_settings";
    }

    @Override
    protected int getTitleRes() {
        return R.string.premium_settings_title;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_premium_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PremiumManager premiumManager = PremiumManager.getInstance(this);

        addTitle(getString(R.string.premium_settings_content_title));
        inflateRadio(getLayoutInflater(), settingsContent, getString(R.string.premium_settings_content_ads), (button, checked) -> {
            premiumManager.setAdsRemoved(!checked);
            setResult(RESULT_OK);
        }, !premiumManager.isAdsRemoved(), false);
        inflateRadio(getLayoutInflater(), settingsContent, getString(R.string.premium_settings_content_sponso), (button, checked) -> {
            premiumManager.setSponsoRemoved(!checked);
            setResult(RESULT_OK);
        }, !premiumManager.isSponsoRemoved(), false);
        inflateRadio(getLayoutInflater(), settingsContent, getString(R.string.premium_settings_comment), (button, checked) -> {
            premiumManager.setCommentsRemoved(!checked);
            setResult(RESULT_OK);
        }, !premiumManager.areCommentsRemoved(), true);

        addTitle(getString(R.string.premium_settings_subscription_title));
        addSimpleText(getString(R.string.premium_settings_manage_sub),
                v -> startActivityForResult(new Intent(this, PremiumChangeSubscriptionActivity.class), PremiumChangeSubscriptionActivity.REQUEST_CODE),
                true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_quality_container, new PremiumVideoQualityFragment())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PremiumChangeSubscriptionActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
