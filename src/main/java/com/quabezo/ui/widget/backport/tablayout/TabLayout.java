package com.quabezo.ui.widget.backport.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab bar: Material's TabLayout. Placed inside a ViewPager in a layout, it sets itself
 * up with that pager.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
