/*
 * Vertical LinearLayout that adds its own label TextView as the first child and ties it to the one
 * EditText child added later. The label shows the hint above the field whenever the field has text
 * or focus. The EditText's own hint is cleared while the label shows and restored once it hides.
 * Text changes and focus changes both go through updateLabelState, which animates the label
 * sliding and scaling between the field's text size and its own. In layout-editor preview mode no
 * label is created and no EditText is tracked.
 */
package com.quabezo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import com.gardenor.util.compat.CompatUtil;
import com.gardenor.util.view.font.FontTextView;

import app.styles.ResourceIds;

public class FloatLabelLayout extends LinearLayout {

    private EditText mEditText;
    private TextView mLabel;
    private CharSequence mHint;

    private Interpolator mInterpolator;

    public FloatLabelLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("InlinedApi")
    public FloatLabelLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);

        if (!isInEditMode()) {
            // Styleable entries are read by index: 0 hint, 1 bottom padding, 2 left, 3 right, 4
            // top, 5 label theme style and 6 text appearance, so their order in the styleable must
            // not change.
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.FloatLabelLayout);

            // Defaults are 3dp for horizontal padding and 4dp for vertical padding.
            int labelLeftPadding = a.getDimensionPixelSize(2, dpToPx(3));
            int labelTopPadding = a.getDimensionPixelSize(4, dpToPx(4));
            int labelRightPadding = a.getDimensionPixelSize(3, dpToPx(3));
            int labelBottomPadding = a.getDimensionPixelSize(1, dpToPx(4));

            mHint = a.getText(0);
            int labelStyle = a.getResourceId(5, 0);
            // Resource id 0 means no style was given; otherwise the context is wrapped in a
            // ContextThemeWrapper so that style acts as the label's theme.
            if (labelStyle == 0) {
                mLabel = new FontTextView(context);
            } else {
                mLabel = new FontTextView(new ContextThemeWrapper(context, labelStyle));
            }

            mLabel.setPadding(labelLeftPadding, labelTopPadding, labelRightPadding, labelBottomPadding);
            // The label starts hidden; the first updateLabelState call from setEditText decides
            // its real initial state.
            mLabel.setVisibility(INVISIBLE);
            mLabel.setText(mHint);
            // Pivoting at the top-left corner keeps the label's left edge aligned with the field
            // while it scales.
            mLabel.setPivotX(0);
            mLabel.setPivotY(0);

            int textAppearanceId =
                    a.getResourceId(6,
                            android.R.style.TextAppearance_Small);
            CompatUtil.setTextAppearance(mLabel, textAppearanceId);

            // Add the label to this view
            addView(mLabel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Recycled only after every attribute has been read.
            a.recycle();
            mInterpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
        }
    }

    @Override
    public final void addView(@NonNull View child, int index, ViewGroup.LayoutParams params) {
        if (!isInEditMode() && child instanceof EditText) {
            setEditText((EditText) child);
        }

        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public TextView getLabel() {
        return mLabel;
    }

    /**
     * The label text changes at once, but the EditText shows mHint as its hint only the next time
     * the label hides.
     */
    public void setHint(CharSequence hint) {
        mHint = hint;
        mLabel.setText(hint);
    }

    private int dpToPx(float dp) {
        // The cast truncates: 3dp at density 1.5 is 4.5px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Hide the 'label' TextView, with optional animation
     */
    private void hideLabel(boolean animate) {
        if (animate) {
            // Ratio of field text size to label size; an 18px field and a 12px label give 1.5, so
            // the label grows toward the field's text as it slides down.
            float scale = mEditText.getTextSize() / mLabel.getTextSize();

            mLabel.setScaleX(1);
            mLabel.setScaleY(1);
            mLabel.setTranslationY(0f);

            // Slides down by its own height over 150ms, and only at the end hides the label and
            // restores the field's hint, so the two never show at once.
            ViewCompat.animate(mLabel)
                    .translationY(mLabel.getHeight())
                    .setDuration(150)
                    .scaleX(scale)
                    .scaleY(scale)
                    .setListener(new ViewPropertyAnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(View view) {
                            mLabel.setVisibility(INVISIBLE);
                            mEditText.setHint(mHint);
                        }
                    }).setInterpolator(mInterpolator).start();
        } else {
            // If we're here then there is no animation. We can simplify the work
            mLabel.setVisibility(INVISIBLE);
            mEditText.setHint(mHint);
        }
    }

    private void onFocusChanged(View view, boolean gainFocus) {
        // Update the label state, animating if necessary
        updateLabelState(true);
    }

    private void showLabel(boolean animate) {
        if (animate) {
            mLabel.setVisibility(View.VISIBLE);
            // Starts from the hidden end position (shifted down and scaled to the field text) so
            // the animation mirrors hideLabel.
            mLabel.setTranslationY(mLabel.getHeight());

            float scale = mEditText.getTextSize() / mLabel.getTextSize();
            mLabel.setScaleX(scale);
            mLabel.setScaleY(scale);

            ViewCompat.animate(mLabel)
                    .translationY(0f)
                    .scaleY(1f)
                    .scaleX(1f)
                    .setDuration(150)
                    .setListener(null)
                    .setInterpolator(mInterpolator).start();
        } else {
            mLabel.setVisibility(View.VISIBLE);
        }

        // Cleared at once, even while animating, so the field's hint does not overlap the rising
        // label.
        mEditText.setHint(null);
    }

    /**
     * Updates the visibility of the label, with optional animation.
     */
    private void updateLabelState(boolean animate) {
        final boolean hasText = !TextUtils.isEmpty(mEditText.getText());
        // Focus alone counts as activated, which lets a ColorStateList on the label change color
        // while the field is focused.
        final boolean changeActivated = mEditText.isFocused();

        mLabel.setActivated(changeActivated);

        if (hasText || changeActivated) {
            // We should be showing the label so do so if it isn't already
            if (mLabel.getVisibility() != VISIBLE) {
                showLabel(animate);
            }
        } else {
            // We should not be showing the label so hide it
            if (mLabel.getVisibility() == VISIBLE) {
                hideLabel(animate);
            }
        }
    }

    private void setEditText(EditText editText) {
        // If we already have an EditText, throw an exception
        if (mEditText != null) {
            // Thrown from addView, so the second EditText is never attached.
            throw new IllegalArgumentException("We already have an EditText, can only have one");
        }
        mEditText = editText;
        // Add a TextWatcher so that we know when the text input has changed
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLabelState(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Add focus listener to the EditText so that we can notify the label that it is activated.
        // Allows the use of a ColorStateList for the text color on the label
        mEditText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

        // If we do not have a valid hint, try and retrieve it from the EditText
        if (TextUtils.isEmpty(mHint)) {
            // With no hint from attributes or setHint, the EditText's own hint becomes the label
            // text.
            setHint(mEditText.getHint());
        }
        // The initial state is applied without animation, so a field inflated with text shows its
        // label right away.
        updateLabelState(false);
    }
}
