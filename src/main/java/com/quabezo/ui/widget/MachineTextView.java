/*
 * Shows one machine as a badge: the background is tinted with the machine's resolved colour and
 * the text is its alias, or its name when the alias is empty.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.core.graphics.ColorUtils;

import com.quabezo.R;
import com.quabezo.models.api.config.Machine;
import com.gardenor.util.view.font.FontTextView;

public class MachineTextView extends FontTextView {

    public MachineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MachineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMachine(Machine machine) {
        applyMachine(machine, true);
    }

    /**
     * isModal false lowers the colour's alpha to an integer resource value; setMachine always
     * passes true. mutate() gives this view its own drawable state, so the MULTIPLY tint does not
     * spread to other views sharing the background.
     */
    public void applyMachine(Machine machine, boolean isModal) {
        Drawable background = getBackground();

        int color = machine.resolveColor(getContext());

        if (!isModal) {
            color = ColorUtils.setAlphaComponent(color, getContext().getResources().getInteger(R.integer.machine_unselected_alpha));
        }

        background.mutate()
                .setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);

        setBackground(background);
        setText(!TextUtils.isEmpty(machine.getAlias()) ? machine.getAlias() : machine.getName());
    }
}
