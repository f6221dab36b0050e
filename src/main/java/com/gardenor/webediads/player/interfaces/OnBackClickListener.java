/*
 * Called on a back click, with no data passed along.
 */
package com.gardenor.webediads.player.interfaces;

public interface OnBackClickListener {
    void onBackClicked();
}
