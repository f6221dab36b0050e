package com.gardenor.core.coordinator.delegates;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.RestrictTo;
import androidx.drawerlayout.widget.DrawerLayout;

import com.gardenor.core.coordinator.R;
import com.gardenor.core.navigation.views.EasyNavigationView;

/**
 * Adds drawer handling on top of the activity delegate; the coordinator sits inside a
 * DrawerLayout.
 */
@RestrictTo(LIBRARY_GROUP)
public class EasyCoordinatorDrawerActivityDelegate extends EasyCoordinatorActivityDelegate {
    private EasyNavigationView mEasyNavigationView;
    private DrawerLayout mDrawerLayout;

    /**
     * Add an easyNavigationView to the current layout.
     *
     * @param easyNavigationView The Navigation view you want to add.
     * @param layoutParams       Specific layoutParams
     */
    public void addNavigationView(View easyNavigationView, DrawerLayout.LayoutParams layoutParams) {
        // Params are set before adding, so DrawerLayout sees the gravity that marks the view as a
        // drawer.
        easyNavigationView.setLayoutParams(layoutParams);
        // Appended as the last child, after the content already in the drawer layout.
        mDrawerLayout.addView(easyNavigationView, mDrawerLayout.getChildCount());
    }

    /**
     * Add an easyNavigationView to the current layout on the right side
     *
     * @param easyNavigationView The Navigation view you want to add.
     */
    public void addRightNavigationView(View easyNavigationView) {
        // END gravity means the right edge in left-to-right layouts and the left edge in
        // right-to-left ones.
        DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, Gravity.END);
        easyNavigationView.setLayoutParams(layoutParams);
        addNavigationView(easyNavigationView, layoutParams);
    }

    /**
     * Gets the easyDrawerLayout
     *
     * @return Easy drawerLayout
     */
    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Gets the easyNavigationView
     *
     * @return Easy navigationView
     */
    public EasyNavigationView getEasyNavigationView() {
        return mEasyNavigationView;
    }

    /**
     * Gets the content layout id, always <code>easy_coordinator_drawer</code>
     *
     * @return the easy layout id
     */
    @Override
    public int getLayoutId() {
        // Ignores both the activity's getLayoutId and the toolbar params.
        return R.layout.easy_coordinator_drawer;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The parent sets the content view first, so the lookups below search the drawer layout.
        super.onCreate(savedInstanceState);
        mDrawerLayout = mEasyToolBarActivity.findViewById(R.id.easy_drawer_layout);
        // Null if the layout has no easy_navigation_view.
        mEasyNavigationView = mEasyToolBarActivity.findViewById(R.id.easy_navigation_view);
    }
}
