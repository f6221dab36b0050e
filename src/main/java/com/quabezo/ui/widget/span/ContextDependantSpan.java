package com.quabezo.ui.widget.span;

import android.app.Activity;

/**
 * A span that needs an activity to draw or act. It is given one when its text is shown, and null
 * when the text is recycled, so the span never outlives the screen it points at.
 */
public interface ContextDependantSpan {
    void setContext(Activity context);
}
