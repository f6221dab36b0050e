/*
 * Shows a full-screen rating prompt that animates in piece by piece and fades out on close.
 * onCreate finds the views. On a first launch it pushes the title and both blocks below the screen
 * and plays a staggered animation. When the activity is recreated it jumps straight to the final
 * layout. Click handlers are attached only once the prompt is fully shown. Each choice records an
 * answer and updates asking through EasyRateManager. finish() plays a fade and then notifies the
 * manager before the activity really closes.
 */
package com.gardenor.core.rate.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gardenor.core.rate.R;
import com.gardenor.core.rate.manager.EasyRateHelper;
import com.gardenor.core.rate.manager.EasyRateManager;
import com.gardenor.util.application.AppsUtil;
import com.gardenor.util.screen.ScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EasyRateActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These answer codes are passed to rateHelper.tag to record which choice closed the prompt.
     */
    public static final int ANSWER_YES = 0;
    public static final int ANSWER_NO = 1;
    public static final int ANSWER_NEVER = 2;
    public static final int ANSWER_LATER = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ANSWER_YES, ANSWER_NO, ANSWER_NEVER, ANSWER_LATER})
    public @interface EasyRateAnswer {
    }

    private static final float OVERSHOOT_TENSION = 1.0f;
    private static final long TRANSLATE_ANIMATION_TIME = 640;
    private static final long ROTATE_ANIMATION_TIME = 320;
    private static final long FADE_ANIMATION_TIME = 400;
    /**
     * The start offset of each step in the staggered entrance equals the fade duration of 400 ms.
     */
    private static final long COMPLEX_ANIMATION_START = FADE_ANIMATION_TIME;
    private static final long COMPLEX_ANIMATION_DELAY = 80;

    private View mRoot;
    private View mOverlay;
    private View mTitle;
    private View mFirstBlock;
    private View mSecondBlock;
    private View mDoNotAsk;
    private View mCloseTitle;
    private View mCloseButton;
    /**
     * Set by the first finish() call; it makes later finish and back presses do nothing while the
     * fade runs.
     */
    private boolean mClosing;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easy_activity_rate);

        mRoot = findViewById(R.id.easy_rate_root_content);

        mOverlay = findViewById(R.id.easy_rate_overlay);
        mTitle = findViewById(R.id.easy_rate_title);

        mFirstBlock = findViewById(R.id.easy_rate_first_block);
        mSecondBlock = findViewById(R.id.easy_rate_second_block);
        mDoNotAsk = findViewById(R.id.easy_rate_do_not_ask);

        mCloseTitle = findViewById(R.id.easy_rate_close_title);
        mCloseButton = findViewById(R.id.easy_rate_close_button);

        // Phones are locked to portrait; tablets, as flagged by the easy_is_tablet resource, keep
        // their current orientation.
        if (!getResources().getBoolean(R.bool.easy_is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Only a fresh launch gets the entrance animation. A recreated activity shows the final
        // state at once, because its views are built anew from the layout.
        if (savedInstanceState == null) {
            initLocations();
            show(true);
        } else {
            show(false);
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private Animator getFadeAnimator(View view)
    {
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeAnimation.setDuration(FADE_ANIMATION_TIME);

        return fadeAnimation;
    }

    @SuppressLint("ObjectAnimatorBinding")
    private Animator getTranslateAndRotateAnimator(View view)
    {
        // The animation runs from the current offset and angle back to 0. The offset was set by
        // initLocations; the angle is whatever the view already has.
        ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0f);
        translationAnimation.setInterpolator(new OvershootInterpolator(OVERSHOOT_TENSION));
        translationAnimation.setDuration(TRANSLATE_ANIMATION_TIME);

        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), 0f);
        rotateAnimation.setDuration(ROTATE_ANIMATION_TIME);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationAnimation, rotateAnimation);

        return animatorSet;
    }

    private void initLocations()
    {
        // Each piece is shifted down by one full screen height so that it starts off screen.
        // Clipping is turned off up the parent chain so the piece stays visible while it slides in
        // and overshoots.
        int screenHeight = ScreenUtil.getScreenHeight(this);

        mTitle.setTranslationY(screenHeight);
        setClippingAscending(mTitle, false);

        mFirstBlock.setTranslationY(screenHeight);
        setClippingAscending(mFirstBlock, false);

        mSecondBlock.setTranslationY(screenHeight);
        setClippingAscending(mSecondBlock, false);
    }

    private void putBackClipping()
    {
        setClippingAscending(mTitle, true);
        setClippingAscending(mFirstBlock, true);
        setClippingAscending(mSecondBlock, true);
    }

    private void setActions()
    {
        mFirstBlock.setOnClickListener(this);
        mSecondBlock.setOnClickListener(this);
        mDoNotAsk.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    private void setClippingAscending(View view, boolean pVisible)
    {
        View previousView = null;
        // The loop walks from the view up through its parents. It processes easy_rate_root_content
        // itself and then stops, or stops earlier when a parent is not a View.
        while (view != null && (previousView == null || previousView.getId() != R.id.easy_rate_root_content))
        {
            if (view instanceof ViewGroup)
            {
                ViewGroup viewGroup = (ViewGroup) view;
                // When pVisible is false, clipping is turned off so the moving or overshooting
                // pieces can draw outside their parents. When it is true, normal clipping comes
                // back.
                viewGroup.setClipChildren(pVisible);
                viewGroup.setClipToPadding(pVisible);
            }

            previousView = view;
            if (view.getParent() instanceof View)
                view = (View) view.getParent();
            else
                view = null;
        }
    }

    private void show(boolean pAnimate)
    {
        if (pAnimate)
        {
            Animator overlayAnimation = getFadeAnimator(mOverlay);
            overlayAnimation.setDuration(FADE_ANIMATION_TIME);

            Animator titleAnimation = getTranslateAndRotateAnimator(mTitle);
            Animator firstBlockAnimation = getTranslateAndRotateAnimator(mFirstBlock);
            Animator secondBlockAnimation = getTranslateAndRotateAnimator(mSecondBlock);

            Animator doNotAskAnimation = getFadeAnimator(mDoNotAsk);
            Animator closeTitleAnimation = getFadeAnimator(mCloseTitle);
            Animator closeButtonAnimation = getFadeAnimator(mCloseButton);

            AnimatorSet noticeAnimationSet = new AnimatorSet();
            noticeAnimationSet.playTogether(doNotAskAnimation, closeTitleAnimation, closeButtonAnimation);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(overlayAnimation);
            animatorSet.play(titleAnimation).after(COMPLEX_ANIMATION_START);

            // With steps of 400 ms: the overlay runs from 0, the title from 400, the first block
            // from 800, the second block from 1200 and the notices from 1600. The set therefore
            // ends at about 2000 ms, when the 400 ms notice fade finishes.
            long time = COMPLEX_ANIMATION_START + COMPLEX_ANIMATION_START;

            animatorSet.play(firstBlockAnimation).after(time);
            animatorSet.play(secondBlockAnimation).after(time += COMPLEX_ANIMATION_START);
            animatorSet.play(noticeAnimationSet).after(time += COMPLEX_ANIMATION_START);

            // Clipping is restored and clicks are enabled only at the end, so no answer can be
            // chosen while pieces are still moving.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    putBackClipping();
                    setActions();
                }
            });
            animatorSet.start();
        }
        else
        {
            // This puts every animated property at its end value and then runs the same steps as
            // the animation's end listener.
            mOverlay.setAlpha(1);

            mTitle.setRotation(0);
            mTitle.setTranslationY(0);

            mFirstBlock.setRotation(0);
            mFirstBlock.setTranslationY(0);

            mSecondBlock.setRotation(0);
            mSecondBlock.setTranslationY(0);

            mDoNotAsk.setAlpha(1);

            mCloseTitle.setAlpha(1);
            mCloseButton.setAlpha(1);

            putBackClipping();
            setActions();
        }
    }

    public static void startActivity(Context context)
    {
        // Nothing is shown unless the manager is initialized. The next background interstitial is
        // disabled before the activity starts.
        if (EasyRateManager.get(context).checkInit())
        {
            EasyRateManager.get(context).rateHelper.disableNextBackgroundInterstitial();

            Intent i = new Intent(context, EasyRateActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
            // context that is not an Activity. The same hold animation is used for both the
            // entering and exiting transition.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int animRes = R.anim.easy_hold;
            context.startActivity(i, ActivityOptions.makeCustomAnimation(context, animRes, animRes).toBundle());
        }
    }

    /**
     * The null checks let this run even if onCreate had not yet found the views.
     */
    private void unsetActions()
    {
        if (mFirstBlock != null)
            mFirstBlock.setOnClickListener(null);

        if (mSecondBlock != null)
            mSecondBlock.setOnClickListener(null);

        if (mDoNotAsk != null)
            mDoNotAsk.setOnClickListener(null);

        if (mCloseButton != null)
            mCloseButton.setOnClickListener(null);
    }

    private void updateEasyRateManager(@IdRes int pResId)
    {
        EasyRateManager easyRateManager = EasyRateManager.get(this);
        // When the manager is not initialized, no answer is recorded and asking is not changed.
        if (easyRateManager.checkInit())
        {
            EasyRateHelper rateHelper = easyRateManager.getRateHelper();

            @EasyRateAnswer int answer;

            // The first block opens the Play Store and keeps asking allowed. The second block
            // sends a support mail and stops asking. "Do not ask" stops asking. Close keeps
            // asking. Any other id counts as "later" and leaves asking unchanged.
            if (pResId == R.id.easy_rate_first_block)
            {
                rateHelper.disableNextBackgroundInterstitial();
                AppsUtil.launchPlayStore(this, getPackageName());

                easyRateManager.stopAsking(false);
                answer = ANSWER_YES;
            }
            else if (pResId == R.id.easy_rate_second_block)
            {
                rateHelper.disableNextBackgroundInterstitial();
                rateHelper.sendSupportMail(this);

                easyRateManager.stopAsking(true);
                answer = ANSWER_NO;
            }
            else if (pResId == R.id.easy_rate_do_not_ask)
            {
                easyRateManager.stopAsking(true);
                answer = ANSWER_NEVER;
            }
            else if (pResId == R.id.easy_rate_close_button)
            {
                easyRateManager.stopAsking(false);
                answer = ANSWER_LATER;
            }
            else
            {
                answer = ANSWER_LATER;
            }

            rateHelper.tag(this, answer);
        }
    }

    @Override
    @SuppressLint("ObjectAnimatorBinding")
    public void finish()
    {
        // The guard makes repeated calls do nothing, so the fade and onRateActivityFinished each
        // happen once.
        if (mClosing)
            return;
        mClosing = true;
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(mRoot, "alpha", 1f, 0f);
        fadeAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Click handlers are removed as soon as the fade starts, so a tap during the fade
                // cannot record a second answer.
                unsetActions();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The manager is notified before the real finish, and only after the fade has
                // completed.
                EasyRateManager.get(EasyRateActivity.this).onRateActivityFinished();

                EasyRateActivity.super.finish();
            }
        });
        fadeAnimator.start();
    }

    @Override
    public void onBackPressed() {
        if (mClosing)
            return;
        // The default back handling calls finish(), which starts the fade. The answer below is
        // recorded while that fade runs, so a back press counts as close: the answer is "later"
        // and asking is kept.
        super.onBackPressed();

        updateEasyRateManager(R.id.easy_rate_close_button);
    }

    @Override
    public void onClick(View v) {
        // The answer is recorded before the prompt starts closing, and finish() then removes the
        // click handlers.
        updateEasyRateManager(v.getId());
        finish();
    }
}
