/*
 * Adds to Spoilable a link to the SwitchSpan that toggles this span's spoiler.
 */
package com.quabezo.ui.widget.span;

public interface SpoilableClickableSpan extends Spoilable {
    SpoilerSpan.SwitchSpan getSpoilerSwitchSpan();

    void setSpoilerSwitchSpan(SpoilerSpan.SwitchSpan spoilerSwitchSpan);
}
