// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.ui;

public class SASCloseButton {
    public void updateCountDownValue(boolean force) {}
}
