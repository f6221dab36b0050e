/*
 * Sets up an activity window for content transitions before the activity's onCreate: it turns the
 * feature on, holds back the enter transition when the helper reports a pending animation, and
 * installs a fade for enter and exit and a bounds-and-image transform for shared elements. Each
 * transition getter is protected and inflates a new Transition from resources, so subclasses can
 * replace any one. onSaveInstanceState clears the pending-animation mark through the helper.
 */
package com.gardenor.core.transition.delegates;

import android.app.Activity;
import android.content.Context;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Window;

import com.gardenor.core.transition.R;
import com.gardenor.core.transition.helpers.EasyTransitionHelper;

public class EasyTransitionActivityDelegate {
    public void beforeOnCreate(Activity activity) {
        // Window.requestFeature has to be called before content is added to the window, so this
        // method must run before setContentView.
        activity.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        activity.getWindow().setAllowEnterTransitionOverlap(true);

        // A postponed enter transition does not play until startPostponedEnterTransition is called
        // on this activity.
        if (EasyTransitionHelper.hasPendingTransitionAnimation(activity))
            activity.postponeEnterTransition();

        activity.getWindow().setSharedElementEnterTransition(getSharedElementEnterTransition(activity));
        activity.getWindow().setSharedElementExitTransition(getSharedElementExitTransition(activity));
        activity.getWindow().setEnterTransition(getEnterTransition(activity));
        activity.getWindow().setExitTransition(getExitTransition(activity));
    }

    protected Transition getEnterTransition(Context context) {
        TransitionInflater transitionInflater = TransitionInflater.from(context);
        return transitionInflater.inflateTransition(R.transition.easy_fade);
    }

    protected Transition getExitTransition(Context context) {
        TransitionInflater transitionInflater = TransitionInflater.from(context);
        return transitionInflater.inflateTransition(R.transition.easy_fade);
    }

    protected Transition getSharedElementEnterTransition(Context context) {
        TransitionInflater transitionInflater = TransitionInflater.from(context);
        return transitionInflater.inflateTransition(R.transition.easy_change_bounds_and_image_transform);
    }

    protected Transition getSharedElementExitTransition(Context context) {
        TransitionInflater transitionInflater = TransitionInflater.from(context);
        return transitionInflater.inflateTransition(R.transition.easy_change_bounds_and_image_transform);
    }

    public void onSaveInstanceState(Activity activity) {
        // Clears the helper's pending-transition mark for this activity when its state is saved.
        EasyTransitionHelper.removePendingTransitionAnimation(activity);
    }
}
