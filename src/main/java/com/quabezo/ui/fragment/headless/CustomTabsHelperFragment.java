/*
 * Keeps one fragment with no view per FragmentActivity, tagged with its class name, that owns a
 * CustomTabsConnector. The connector is created in onCreate, connected in onStart and disconnected
 * in onStop, following the activity's visible lifetime. attachTo adds the fragment at most once,
 * and getConnector looks it up by the same tag.
 */
package com.quabezo.ui.fragment.headless;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import customtabs.CustomTabsConnector;

/**
 * Wrapper that provides simpler access to custom tabs service.
 */
public class CustomTabsHelperFragment extends Fragment {

    private static final String TAG = CustomTabsHelperFragment.class.getSimpleName();

    private CustomTabsConnector customTabsConnector;

    public static void attachTo(FragmentActivity activity) {
        if (activity != null) {
            if (activity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                Fragment f = new CustomTabsHelperFragment();
                activity.getSupportFragmentManager().beginTransaction().add(f, TAG).commit();
            }
        }
    }

    /**
     * Returns null for a non-FragmentActivity, when the fragment is not found because the commit
     * from attachTo may not have run yet, or before its onCreate has built the connector.
     */
    public static CustomTabsConnector getConnector(Activity activity) {
        if (activity != null && activity instanceof FragmentActivity) {
            CustomTabsHelperFragment f = (CustomTabsHelperFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TAG);
            if (f != null) {
                return f.customTabsConnector;
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customTabsConnector = new CustomTabsConnector();
    }

    @Override
    public void onStart() {
        super.onStart();
        customTabsConnector.connect(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        customTabsConnector.disconnect(getActivity());
    }
}
