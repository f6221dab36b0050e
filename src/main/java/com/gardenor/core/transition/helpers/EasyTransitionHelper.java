package com.gardenor.core.transition.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.gardenor.core.transition.models.EasyTransition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The only helper to use Transitions and SharedElementTransitions without difficulty !
 * The usage is pretty simple with the builder pattern :
 * <p>
 * For starting a new Activity with transition (one or multiple elements), only one instruction is required
 * <code>
 * EasyTransitionHelper.getBuilder(this)
 * .registerTransition(mMyImageView, EasyTransition.IMAGE)     // Register shared elements
 * .startActivity(this, new Intent(OtherActivity.class));      // Start transition animation
 * </code>
 * <p>
 * For starting the tranision on the other Activity <strong>postpone</strong> transition is required.
 * After the method onCreate can be called the transison can be started for different situation
 * <code>
 * Image imageLoaded = ** Load image using the library which you use (don't forget to call postponeEnterTransition) **
 * <p>
 * // Very useful for starting transition immediatly (previously loaded and non-cached image loaded from the network).
 * EasyTransitionHelper.getBuilder(this)
 * .startTransitionImmediately();
 * <p>
 * // Useful for starting transition with chosen parameters (for example the image came from the cache memory and
 * // does not have transition or the image is as background)
 * EasyTransitionHelper.getBuilder(this)
 * .startTransition(mMyImageView, EasyTransition.FADE);
 * <p>
 * // Useful for checking if the image is loaded when starting the activity and not from another activity.
 * if(EasyTransitionHelper.hasPendingTransitionAnimation(this)){
 * (if the image is already loaded) EasyTransitionHelper.getBuilder(this)
 * .startTransition(mMyImageView, EasyTransition.FADE); // Start animation
 * }else{
 * (else the image is not loaded) mMyImageLoader.loadImage(imageUrl, myImageLoadCallback); // Let the library starts the animation
 * // instead of postponeEnterTransition but when the image is loaded
 * // call :
 * public void onSuccess(Image imageLoader){
 * startTransitionImmediately();
 * }
 * }
 * </code>
 */
public class EasyTransitionHelper {

    /**
     * Intent extra carrying the starting activity's hashCode. A value of 0, or no extra at all,
     * means no shared element transition is pending.
     */
    private static final String ARG_UNIQUE_ID_TRANSITION = "arg_unique_id_transition";

    public static EasyTransitionBuilder getBuilder(Activity activity) {
        return new EasyTransitionBuilderImpl(activity);
    }

    /**
     * True only when this activity's intent carries a nonzero id, as put by the builder's
     * startActivity or startActivityForResult.
     */
    public static boolean hasPendingTransitionAnimation(Activity activity) {
        final int uniqueId = activity.getIntent().getIntExtra(ARG_UNIQUE_ID_TRANSITION, 0);
        return uniqueId != 0;
    }

    /**
     * Writes 0 into this activity's own intent, so later checks and startTransition treat the
     * transition as already handled.
     */
    public static void removePendingTransitionAnimation(Activity activity) {
        activity.getIntent().putExtra(ARG_UNIQUE_ID_TRANSITION, 0);
    }

    public static abstract class EasyTransitionBuilder {

        public abstract EasyTransitionBuilder registerTransition(View view, EasyTransition easyTransition);

        public abstract void startActivity(Activity currentActivity, Intent intent);

        public abstract void startActivityForResult(Activity currentActivity, int resultCode, Intent intent);

        public abstract EasyTransitionBuilder startTransition(View view, EasyTransition easyTransition);

        public abstract void startTransitionImmediately();
    }

    /**
     * Holds the activity weakly so a retained builder does not keep it alive. Methods that read
     * the reference do nothing once it has been collected; the two start methods use the activity
     * passed in instead.
     */
    private static class EasyTransitionBuilderImpl extends EasyTransitionBuilder {

        final WeakReference<Activity> activityRef;
        /**
         * Shared element pairs filled by registerTransition. The bar backgrounds are appended each
         * time a bundle is built.
         */
        final List<Pair<View, String>> pairs = new ArrayList<>();

        public EasyTransitionBuilderImpl(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Adds the navigation and status bar backgrounds under the platform transition names so
         * they take part in the scene transition. Either one is skipped when the window has no
         * such view.
         */
        private Bundle getBundleForAnimation(Activity activity) {
            final Window window = activity.getWindow();
            final View decorView = window.getDecorView();

            // @formatter:off
            final View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);
            final View statusBar = decorView.findViewById(android.R.id.statusBarBackground);

            if (navigationBar != null)
                pairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));

            if (statusBar != null)
                pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
            // @formatter:on

            return ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs.toArray(new Pair[0])).toBundle();
        }

        /**
         * The id suffix makes names match across both activities: a name T with id 12345 gives
         * T12345. The sender uses its own hashCode, and the receiver reads the same number back
         * from the extra.
         */
        private void setTransitionName(View view, EasyTransition easyTransition, int uniqueId) {
            view.setTransitionName(easyTransition.getTransitionName() + uniqueId);
        }

        /**
         * Starts the postponed enter transition once the view has a layout. Otherwise it waits for
         * the next pre-draw and removes the listener first so it runs only once. Returning true
         * lets that frame still be drawn.
         */
        private void startAnimationWhenViewIsAvailable(final View viewToBeLaid) {
            if (viewToBeLaid.isLaidOut()) {
                startTransitionImmediately();
            } else {
                viewToBeLaid.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                viewToBeLaid.getViewTreeObserver().removeOnPreDrawListener(this);
                                startTransitionImmediately();
                                return true;
                            }
                        }
                );
            }
        }

        @Override
        public EasyTransitionBuilder registerTransition(View view, EasyTransition easyTransition) {
            final Activity activity = activityRef.get();

            if (activity == null) {
                return this;
            }

            // The id is this activity's hashCode. startActivity puts the same value in the extra
            // only when it is given this same activity, so both sides build identical names.
            final int uniqueId = activity.hashCode();
            startTransition(view, easyTransition, uniqueId);
            pairs.add(Pair.create(view, easyTransition.getTransitionName() + uniqueId));

            return this;
        }

        @Override
        public void startActivity(Activity currentActivity, Intent intent) {
            // Pass the activity given to getBuilder. Otherwise the id in the extra differs from
            // the suffix registerTransition used, and the names do not match.
            final Bundle bundleOptions = getBundleForAnimation(currentActivity);
            intent.putExtra(ARG_UNIQUE_ID_TRANSITION, currentActivity.hashCode());
            currentActivity.startActivity(intent, bundleOptions);
        }

        @Override
        public void startActivityForResult(Activity currentActivity, int resultCode, Intent intent) {
            // resultCode is passed on as the request code.
            final Bundle bundleOptions = getBundleForAnimation(currentActivity);
            intent.putExtra(ARG_UNIQUE_ID_TRANSITION, currentActivity.hashCode());
            currentActivity.startActivityForResult(intent, resultCode, bundleOptions);
        }

        /**
         * Receiving side. The name is set and the postponed transition started only when the
         * intent holds a nonzero id. Otherwise nothing happens and the caller must start the
         * transition itself.
         */
        @Override
        public EasyTransitionBuilder startTransition(View view, EasyTransition easyTransition) {
            final Activity activity = activityRef.get();
            if (activity == null) {
                return this;
            }

            final int uniqueId = activity.getIntent().getIntExtra(ARG_UNIQUE_ID_TRANSITION, 0);
            final boolean hasUniqueId = uniqueId != 0;

            if (hasUniqueId) {
                setTransitionName(view, easyTransition, uniqueId);
                startAnimationWhenViewIsAvailable(view);
            }

            return this;
        }

        @Override
        public void startTransitionImmediately() {
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.startPostponedEnterTransition();
        }

        /**
         * Unlike the public overload, this applies the given id without consulting the intent.
         */
        private void startTransition(View view, EasyTransition easyTransition, int uniqueId) {
            setTransitionName(view, easyTransition, uniqueId);
            startAnimationWhenViewIsAvailable(view);
        }
    }
}
