package com.quabezo.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.gardenor.analytics.TagManager;
import com.quabezo.R;

import app.util.PreferencesManager;
import base.BaseLayoutActivity;

/**
 * A settings page: rows of titles, switches, radios and plain texts added to
 * R.id.settings_container. The last row of a section hides its divider. The page is tagged on
 * resume under getAnalyticsScreen.
 */
public abstract class BaseSettingsActivity extends BaseLayoutActivity {
    protected ViewGroup settingsContent;
    protected PreferencesManager preferences;

    protected String getAnalyticsScreen() {
        return null;
    }

    @StringRes
    protected int getTitleRes() {
        return 0;
    }

    public static View inflateTitle(LayoutInflater inflater, ViewGroup container, String title) {
        View view = inflater.inflate(R.layout.settings_title, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        container.addView(view);
        return view;
    }

    public static View inflateRadio(LayoutInflater inflater, ViewGroup container, String label, CompoundButton.OnCheckedChangeListener listener, boolean checked, boolean last) {
        return inflateButton(inflater, container, R.layout.settings_radio, label, listener, checked, last);
    }

    private static View inflateButton(LayoutInflater inflater, ViewGroup container, int layout, String label, CompoundButton.OnCheckedChangeListener listener, boolean checked, boolean last) {
        View view = inflater.inflate(layout, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(label);
        CompoundButton button = view.findViewById(R.id.switch_button);
        button.setChecked(checked);
        // Every row's button has the same id, so a restored view state would give all of them the
        // last row's state; the caller's value is the one shown.
        button.setSaveEnabled(false);
        button.setOnCheckedChangeListener(listener);
        // The whole row toggles the button.
        view.setOnClickListener(v -> button.toggle());
        hideDividerIfLast(view, last);
        container.addView(view);
        return view;
    }

    private static void hideDividerIfLast(View view, boolean last) {
        View divider = view.findViewById(R.id.divider);
        if (divider != null) {
            divider.setVisibility(last ? View.GONE : View.VISIBLE);
        }
    }

    protected View addTitle(String title) {
        return inflateTitle(getLayoutInflater(), settingsContent, title);
    }

    protected View addSwitch(String label, CompoundButton.OnCheckedChangeListener listener, boolean checked, boolean last) {
        return inflateButton(getLayoutInflater(), settingsContent, R.layout.settings_switch, label, listener, checked, last);
    }

    /**
     * A radio bound to the boolean preference prefKey (defaultValue while unset).
     */
    protected View addRadioRes(@StringRes int labelRes, final String prefKey, boolean defaultValue, boolean last) {
        return inflateRadio(getLayoutInflater(), settingsContent, getString(labelRes),
                (button, checked) -> preferences.putBoolean(prefKey, checked),
                preferences.getBoolean(prefKey, defaultValue), last);
    }

    protected View addSimpleText(String text, View.OnClickListener listener, boolean last) {
        View view = getLayoutInflater().inflate(R.layout.settings_text, settingsContent, false);
        ((TextView) view.findViewById(R.id.title)).setText(text);
        view.setOnClickListener(listener);
        hideDividerIfLast(view, last);
        settingsContent.addView(view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferencesManager.getInstance(this);
        super.onCreate(savedInstanceState);
        settingsContent = findViewById(R.id.settings_container);
        if (getTitleRes() != 0 && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTitleRes());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getAnalyticsScreen() != null) {
            TagManager.ga().screen(getAnalyticsScreen()).tag();
        }
    }
}
