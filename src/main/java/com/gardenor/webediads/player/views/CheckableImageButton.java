/*
 * Image button that holds its own checked flag and flips it on every click, mirroring the flag
 * into the selected state so state-based drawables follow it. toggle is the single place the flag
 * changes. setChecked calls toggle only when the value differs, so the OnCheckedChangeListener
 * fires once per real change, whether it comes from a click or from code.
 */
package com.gardenor.webediads.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

public class CheckableImageButton extends AppCompatImageButton implements Checkable, View.OnClickListener {

    private boolean isChecked = false;

    public CheckableImageButton(Context context) {
        super(context);
        // Registering itself as click listener is what makes clicks toggle; a click listener set
        // later by other code replaces it, and clicks then stop toggling.
        setOnClickListener(this);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    @Override
    public void setChecked(boolean checked) {
        if (isChecked != checked) {
            toggle();
        }
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }


    @Override
    public void toggle() {
        isChecked = !isChecked;
        refreshDrawableState();
        // The listener below is called only after both the drawable state and the selected state
        // reflect the new value.
        setSelected(isChecked);
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageButton button, boolean checked);
    }

}
