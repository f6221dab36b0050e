// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.controller.mraid;

public class SASMRAIDVideoController {
    public void releasePlayer() {}
}
