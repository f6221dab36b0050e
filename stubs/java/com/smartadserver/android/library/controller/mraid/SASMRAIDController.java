// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.controller.mraid;

public class SASMRAIDController {
    private boolean useCustomClose;
    private boolean expandUseCustomClose;

    public boolean isUseCustomClose() { return useCustomClose; }
    public void setExpandUseCustomCloseProperty(boolean b) { expandUseCustomClose = b; }
}
