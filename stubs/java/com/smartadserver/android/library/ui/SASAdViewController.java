// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.ui;

import com.smartadserver.android.library.controller.mraid.SASMRAIDVideoController;

public class SASAdViewController {
    public SASMRAIDVideoController mMRAIDVideoController;
}
