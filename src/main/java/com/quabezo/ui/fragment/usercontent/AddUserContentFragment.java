/*
 * Base for screens where the user writes text for a Game, with a character counter, a send button
 * and a smiley panel that takes the place of the soft keyboard. A global layout listener works out
 * soft keyboard visibility from the window's visible frame. Each visibility change closes the
 * smiley panel if needed and runs any deferred pendingAction, which is how opening the panel waits
 * for the soft keyboard to go away. Smiley keys come from a child SmileyKeyboardFragment as
 * EventBus events and are spliced into the text at the selection. Subclasses supply the layout,
 * limits, labels, content setup and send().
 */
package com.quabezo.ui.fragment.usercontent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.quabezo.R;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.events.api.ErrorEvent;
import com.quabezo.ui.fragment.AbstractFragment;
import com.quabezo.ui.fragment.dialog.LevelErrorDialogFragment;
import com.quabezo.ui.fragment.dialog.usercontent.NeedsTextDialogFragment;
import com.quabezo.ui.fragment.usercontent.SmileyKeyboardFragment.KeyboardEvent;
import com.gardenor.util.view.ViewUtil;

import app.util.ViewUtils;

import app.ui.pager.OnBackPressedListener;

import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class AddUserContentFragment extends AbstractFragment implements OnBackPressedListener {
    protected TextView sendButton;
    protected EditText textInput;
    protected View progressBar;
    protected ViewGroup contentContainer;
    protected View smileyButton;
    protected View smileyKeyboard;
    /**
     * Full height of the content container from its first layout, used to shrink it while the
     * smiley panel is shown.
     */
    protected int contentHeight;
    protected boolean smileyOpen;
    protected boolean softKeyboardVisible;
    /**
     * One-shot action run at the next soft keyboard visibility change, then cleared.
     */
    protected Runnable pendingAction;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Stores the game under the "bean" key that getGame reads back.
     */
    protected static Bundle createArguments(Game game) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("bean", game);
        return arguments;
    }

    /**
     * The same Rect is passed on every layout pass and overwritten, so no new object is made per
     * layout.
     */
    private void onKeyboardLayoutChanged(Rect visibleDisplayRect, int softKeyboardThreshold) {
        boolean wasSoftKeyboardVisible = softKeyboardVisible;

        View rootView = textInput.getRootView();
        rootView.getWindowVisibleDisplayFrame(visibleDisplayRect);

        // The keyboard counts as visible when the gap below the visible frame exceeds the
        // threshold: root bottom 1920 and visible bottom 1100 leave a gap of 820, so visible for
        // any threshold under 820.
        softKeyboardVisible = rootView.getBottom() - visibleDisplayRect.bottom > softKeyboardThreshold;
        // Notifies only on a change, since global layout fires for many layout passes that do not
        // move the keyboard.
        if (softKeyboardVisible != wasSoftKeyboardVisible) {
            onKeyboardVisibilityChanged(softKeyboardVisible);
        }
    }

    protected void validateAndSend() {
        if (textInput.getText() != null && textInput.getText().length() >= getMaxLength()) {
            send();
        } else {
            // The dialog text comes from the subclass through getMinLengthMessageRes.
            NeedsTextDialogFragment.newInstance(getMinLengthMessageRes()).show(getChildFragmentManager(), null);
        }
    }

    @StringRes
    protected abstract int getMinLengthMessageRes();

    protected Game getGame() {
        // Expects arguments built with createArguments; without arguments this call throws.
        return getArguments().getParcelable("bean");
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Layouts may use either progress bar id; a layout with neither leaves progressBar null,
        // which onError checks.
        progressBar = view.findViewById(R.id.progress_bar);
        if (progressBar == null) {
            progressBar = view.findViewById(R.id.progress_bar_fs);
        }
        this.textInput = view.findViewById(R.id.text);
        final TextView remainingChars = view.findViewById(R.id.remaining_chars);
        if (remainingChars != null) {
            int length = TextUtils.isEmpty(textInput.getText()) ? 0 : textInput.getText().length();
            int remaining = getMaxLength() - length;
            remainingChars.setText(getResources()
                    .getQuantityString(R.plurals.remaining_chars, remaining, remaining));
            // The counter starts hidden when the text already uses the whole limit.
            remainingChars.setAlpha(remaining > 0 ? 1.0f : 0.0f);
        }
        textInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (remainingChars != null) {
                    int length = TextUtils.isEmpty(s) ? 0 : s.length();
                    int remaining = getMaxLength() - length;
                    boolean hidden = remainingChars.getAlpha() != 1;
                    // The counter never shows less than one while it fades out
                    int displayedRemaining = Math.max(1, remaining);
                    remainingChars.setText(getResources()
                            .getQuantityString(R.plurals.remaining_chars, displayedRemaining, displayedRemaining));
                    // Animates only when crossing the limit: fade out when the limit is reached
                    // while shown, fade back in when room returns while hidden.
                    if (remaining <= 0 && !hidden || remaining > 0 && hidden) {
                        ObjectAnimator.ofFloat(remainingChars, "alpha",
                                remaining <= 0 ? 0.0f : 1.0f)
                                .start();
                    }
                }
            }
        });
        final Rect windowRect = new Rect();
        final int softKeyboardThreshold = getResources().getDimensionPixelOffset(R.dimen.soft_keyboard_threshold);
        // Kept in a field so onDestroyView can remove the same listener instance.
        keyboardLayoutListener = () -> onKeyboardLayoutChanged(windowRect, softKeyboardThreshold);
        textInput.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        contentContainer = view.findViewById(R.id.content);

        // Record the full content height once it is laid out
        if (savedInstanceState == null || contentHeight == 0) {
            contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call so the height is taken once, before the smiley
                    // panel resizes the container.
                    contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    contentHeight = contentContainer.getHeight();
                }
            });
        }
        smileyButton = view.findViewById(R.id.bt_smiley);
        updateSmileyButtonState();
        smileyButton.setOnClickListener(this::onSmileyButtonClicked);

        sendButton = view.findViewById(R.id.bt_send);
        sendButton.setText(getSendButtonLabelRes());
        sendButton.setOnClickListener(this::onSendButtonClicked);
        smileyKeyboard = view.findViewById(R.id.smiley_keyboard);

        // On recreation the fragment manager restores the child, so adding it again would create a
        // second panel.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.smiley_keyboard, new SmileyKeyboardFragment())
                    .commit();
        }
        return view;
    }

    private void onSmileyButtonClicked(View v) {
        // A tap on the smiley button closes the panel with animation and gives the soft keyboard
        // back.
        toggleSmileyKeyboard(false, true);
    }

    private void onSendButtonClicked(View v) {
        validateAndSend();
    }

    private void updateSmileyButtonState() {
        smileyButton.setActivated(smileyOpen);
    }

    protected void onKeyboardVisibilityChanged(boolean softKeyboardVisible) {
        if (softKeyboardVisible) {
            // The soft keyboard and the smiley panel never stay open together; the panel is closed
            // at once, without reopening the soft keyboard.
            if (smileyOpen) {
                toggleSmileyKeyboard(true, false);
            }
        }
        if (pendingAction != null) {
            // Cleared before running so an action that changes keyboard visibility again cannot
            // run twice.
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    protected void showSmileyKeyboard() {
        final int keyboardHeight = getResources().getDimensionPixelSize(R.dimen.smiley_keyboard_height);
        int duration = getResources().getInteger(R.integer.smiley_animation_duration);
        int delay = getResources().getInteger(R.integer.smiley_animation_alpha_delay);
        // Slides the panel back to its resting position; hiding moves it down by its own height.
        Animator heightAnimator = ObjectAnimator.ofFloat(smileyKeyboard, "translationY", 0);
        heightAnimator.setDuration(duration);
        Animator alphaAnimator = ObjectAnimator.ofFloat(smileyKeyboard, "alpha", 1);
        // With a duration of 300 and a delay of 100, the alpha fade runs 200 ms starting at 100
        // ms, so both animations end together.
        alphaAnimator.setDuration(duration - delay);
        alphaAnimator.setStartDelay(delay);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnimator, alphaAnimator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                smileyKeyboard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The container shrinks only once the panel is fully in place: a content height of
                // 1200 and panel height of 300 leave 900.
                ViewUtil.setHeight(contentContainer, contentHeight - keyboardHeight);
                updateSmileyButtonState();
            }
        });
        set.setInterpolator(new DecelerateInterpolator());
        set.setStartDelay(getResources().getInteger(R.integer.smiley_show_start_delay));
        set.start();
    }

    protected void toggleSmileyKeyboard(boolean fastAnimation, final boolean showKeyboard) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flipped before any animation, so updateSmileyButtonState at the end of an animation
        // reflects the new state.
        smileyOpen = !smileyOpen;
        if (smileyOpen) {
            if (softKeyboardVisible) {
                // The panel is shown only after the soft keyboard is reported hidden, when
                // onKeyboardVisibilityChanged runs this action.
                pendingAction = this::showSmileyKeyboard;
                inputMethodManager.toggleSoftInput(0, 0);
            } else {
                showSmileyKeyboard();
            }
        } else {
            if (fastAnimation) {
                // The fast path hides at once and never reopens the soft keyboard, whatever
                // showKeyboard says.
                hideSmileyKeyboard(false, false);
            } else {
                hideSmileyKeyboard(true, showKeyboard);
            }
        }
    }

    protected void hideSmileyKeyboard(final boolean animate, final boolean showKeyboard) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final int keyboardHeight = getResources().getDimensionPixelSize(R.dimen.smiley_keyboard_height);
        if (animate) {
            int duration = getResources().getInteger(R.integer.smiley_animation_duration);
            int delay = getResources().getInteger(R.integer.smiley_animation_alpha_delay);
            Animator heightAnimator = ObjectAnimator.ofFloat(smileyKeyboard, "translationY", keyboardHeight);
            heightAnimator.setDuration(duration);
            Animator alphaAnimator = ObjectAnimator.ofFloat(smileyKeyboard, "alpha", 0);
            alphaAnimator.setDuration(duration - delay);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(heightAnimator, alphaAnimator);
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The container regains full height at the start so the text area grows while
                    // the panel slides away.
                    ViewUtil.setHeight(contentContainer, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    smileyKeyboard.setVisibility(View.GONE);
                    updateSmileyButtonState();
                    if (showKeyboard) {
                        inputMethodManager.toggleSoftInput(0, 0);
                    }
                }
            });
            set.setInterpolator(new AccelerateInterpolator());
            set.start();
        } else {
            ViewUtil.setHeight(contentContainer, ViewGroup.LayoutParams.MATCH_PARENT);
            // Sets the same final state the animated branch reaches, so the next
            // showSmileyKeyboard starts from the hidden position.
            smileyKeyboard.setTranslationY(keyboardHeight);
            smileyKeyboard.setVisibility(View.GONE);
            smileyKeyboard.setAlpha(0);
            updateSmileyButtonState();
            if (showKeyboard) {
                inputMethodManager.toggleSoftInput(0, 0);
            }
        }
    }

    /**
     * With no thread mode this runs on the posting thread, unlike onSmileyKeyboardEvent, which
     * runs on the main thread.
     */
    @Subscribe
    public final void onError(ErrorEvent event) {
        //stops the progress animation
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        //case level error
        if (event.getError() != null && Objects.equals(event.getError().getType(), getString(R.string.quota_exceeded))) {
            LevelErrorDialogFragment.newInstance().show(getChildFragmentManager(), null);
        } else {
            //other error
            String errMessage = event.getError() != null ? event.getError().getMessage() : null;
            Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen goes to the background.
        ViewUtils.hideKeyboard(getActivity());
    }

    /**
     * Events come from SmileyKeyboardFragment's keys and are delivered only between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSmileyKeyboardEvent(KeyboardEvent event) {
        if (textInput != null) {
            int start = textInput.getSelectionStart();
            int end = textInput.getSelectionEnd();
            int newIndex = 0;
            SpannableStringBuilder builder = SpannableStringBuilder.valueOf(textInput.getText());
            if (event.getType() == KeyboardEvent.TYPE_BACKSPACE) {
                newIndex = start;
                // A collapsed cursor deletes one character before it: "abc" with the cursor at 2
                // becomes "ac" with the cursor at 1. A selected range is deleted and the cursor
                // stays at its start.
                if (start > 0 && !TextUtils.isEmpty(textInput.getText())) {
                    if (start == end) {
                        builder.replace(start - 1, start, "");
                        newIndex = start - 1;
                    } else if (end > start) {
                        builder.replace(start, end, "");
                    }
                }
            } else {
                // Space events carry no code, so a literal space is used; smiley events insert
                // their code.
                String text = event.getType() == KeyboardEvent.TYPE_SPACE ? " " : event.getCode();
                // The cursor lands after the inserted text: selecting 1..3 in "abcd" and inserting
                // ":)" gives "a:)d" with the cursor at 3.
                newIndex = start + text.length();
                if (start == end) {
                    builder.insert(start, text);
                } else {
                    builder.replace(start, end, text);
                }
            }
            // Replacing the whole text also fires the TextWatcher, so the counter follows keyboard
            // edits too.
            textInput.setText(builder, TextView.BufferType.SPANNABLE);
            textInput.setSelection(newIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop so events reach only a started fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (textInput != null && keyboardLayoutListener != null) {
            // Removes the keyboard listener so it no longer fires for a destroyed view.
            textInput.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = null;
        super.onDestroyView();
    }

    protected abstract void setupContent();

    protected abstract void send();

    /**
     * The layout must contain text, content, bt_smiley, bt_send and smiley_keyboard, which are
     * used without null checks; remaining_chars and the progress bars are optional.
     */
    protected abstract @LayoutRes
    int getLayoutId();

    /**
     * Used both for the remaining-characters counter and for the length check in validateAndSend.
     */
    protected abstract int getMaxLength();

    protected abstract @StringRes
    int getSendButtonLabelRes();

    @Override
    public boolean onBackPressed() {
        // Back first closes an open smiley panel and is consumed; otherwise it is left to the
        // host.
        if (smileyOpen) {
            toggleSmileyKeyboard(false, false);
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Subclasses fill their content after onCreateView has assigned all view fields.
        setupContent();
    }
}
