package com.gardenor.core.base.activities;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.gardenor.core.transition.EasyTransitionActivity;

/**
 * Base activity of the core screens.
 */
public abstract class EasyBaseActivity extends EasyTransitionActivity {

    /**
     * @return true when the activity can still be used: it exists, is not finishing and is not
     * destroyed.
     */
    public static boolean isActivityExploitable(@Nullable final Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
