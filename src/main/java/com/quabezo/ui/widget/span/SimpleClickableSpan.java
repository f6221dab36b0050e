/*
 * Base for clickable spans whose updateDrawState does nothing, so the text keeps its normal look
 * with no link color or underline.
 */
package com.quabezo.ui.widget.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

import androidx.annotation.NonNull;

public abstract class SimpleClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {}
}
