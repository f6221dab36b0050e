/*
 * Declares one callback, onBackPressed, which returns a boolean to its caller.
 */
package app.ui.pager;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
