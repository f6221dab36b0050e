/*
 * Lets a span be told whether a spoiler currently hides it.
 */
package com.quabezo.ui.widget.span;

public interface Spoilable {

    void setHiddenBySpoiler(boolean hidden);
}
